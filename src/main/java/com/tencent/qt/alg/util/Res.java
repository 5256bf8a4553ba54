/*
 * Looks up generated resource classes by name through reflection and reads drawable resource ids
 * from them. init must run first, because loadClass builds every class name from the stored
 * context's package name and getResourceId reads the class loadClasses found.
 */
package com.tencent.qt.alg.util;

import android.content.Context;

import java.lang.reflect.Field;

/**
 * 资源文件访问
 */
public final class Res {
	private static Context context;
	private static Class rootClassAlt;
	private static Class rootClass;
	private static Class drawableClass; // R.drawable
	private static Class layoutClass; // R.layout
	private static Class stringClass; // R.string
	private static Class arrayClass; // R.array
	private static Class rootClassExtra;
	private static Class styleClass; // R.style

	public static void init(Context context) {
		Res.context = context;
		loadClasses();
	}

	/**
	 * 动态加载Java资源文件类
	 */
	private static void loadClasses() {
		drawableClass = loadClass(".R$drawable");
		layoutClass = loadClass(".R$layout");
		rootClass = loadClass("");
		rootClassAlt = loadClass("");
		styleClass = loadClass(".R$style");
		stringClass = loadClass(".R$string");
		rootClassExtra = loadClass("");
		arrayClass = loadClass(".R$array");
	}

	private static Class loadClass(String className) {
		Class clazz = null;
		try {

			// Builds a name such as the package name followed by ".R$drawable"; a class that is
			// not found leaves the field null, with no error.
			clazz = Class.forName(context.getPackageName() + className);
		} catch (ClassNotFoundException e) {

		}
		return clazz;
	}


	/**
	 * 
	 * @param resName 资源名
	 * @return the resource value for R.drawable
	 */
	public static int getResourceId(String resName) {
		int value = -1;
		try {
			Field f = drawableClass.getField(resName);
			// The field is static, so the object passed to getInt is ignored. Any failure,
			// including a missing field or init never having run, prints the stack trace and
			// returns -1.
			value = f.getInt(resName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	
}
