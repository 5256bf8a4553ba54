/*
 * Copies an object's public fields to and from a private SharedPreferences file, using each
 * field's name as its key. The field's type name picks the matching put or get call, and fields of
 * other types are skipped. Both methods share this mapping, so a bean saved by saveFields reads
 * back through loadFields. Missing keys give an empty string, -1 or false.
 */
package com.tencent.qt.base.share.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Field;

/**
 * SharedPreferenceUtil
 */
public final class SharedPreferenceUtil {
	/**
	 * @Description: 注入实体类属性作为SharedPreference的key和value
	 */
	public static void saveFields(Context context, String fileName, Object item) {
		SharedPreferences pre = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pre.edit();
		// getFields returns public fields only, including inherited and static ones.
		Field[] fs = item.getClass().getFields();
		for (int i = 0; i < fs.length; i++) {
			fs[i].setAccessible(true);
			// Type strings look like "class java.lang.String" or "long", so one suffix test
			// matches both the boxed and the primitive form.
			String type = fs[i].getType().toString();
			try {
				if (type.endsWith("String")) {
					editor.putString(fs[i].getName(), (String) fs[i].get(item));
				} else if (type.endsWith("int") || type.endsWith("Integer")) {
					// A null boxed value throws NullPointerException when unboxed; the exception
					// is printed and that key is left out of the edit.
					editor.putInt(fs[i].getName(), (Integer) fs[i].get(item));
				} else if (type.endsWith("long") || type.endsWith("Long")) {
					editor.putLong(fs[i].getName(), (Long) fs[i].get(item));
				} else if (type.endsWith("float") || type.endsWith("Float")) {
					editor.putFloat(fs[i].getName(), (Float) fs[i].get(item));
				} else if (type.endsWith("boolean") || type.endsWith("Boolean")) {
					editor.putBoolean(fs[i].getName(), (Boolean) fs[i].get(item));
				}
			} catch (ClassCastException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		// All the edits from the loop are written together and synchronously here.
		editor.commit();
	}

	/**
	 * @Description: 注入SharedPreference的key和value到实体类属性中
	 */
	public static void loadFields(Context context, String fileName, Object item) {
		SharedPreferences pre = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		Field[] fs = item.getClass().getFields();
		for (int i = 0; i < fs.length; i++) {
			fs[i].setAccessible(true);
			String type = fs[i].getType().toString();
			try {
				if (type.endsWith("String")) {
					// A missing key overwrites the field with the default, so a string field's
					// initial value gives way to "".
					fs[i].set(item, pre.getString(fs[i].getName(), ""));
				} else if (type.endsWith("int") || type.endsWith("Integer")) {
					fs[i].set(item, pre.getInt(fs[i].getName(), -1));
				} else if (type.endsWith("long") || type.endsWith("Long")) {
					// For a QQZoneTokenBean with no saved file, expireTime becomes -1 and both
					// strings become "".
					fs[i].set(item, pre.getLong(fs[i].getName(), -1));
				} else if (type.endsWith("float") || type.endsWith("Float")) {
					fs[i].set(item, pre.getFloat(fs[i].getName(), -1));
				} else if (type.endsWith("boolean") || type.endsWith("Boolean")) {
					fs[i].set(item, pre.getBoolean(fs[i].getName(), false));
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}

}
