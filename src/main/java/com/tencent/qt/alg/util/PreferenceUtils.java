/*
 * Wraps one named, private SharedPreferences file. The getters read from it, and each putter
 * writes one value through a single editor kept from construction, committing immediately.
 */
package com.tencent.qt.alg.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

/**
 *数据存储 
 */
public class PreferenceUtils {
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	@SuppressLint("CommitPrefEdits")
	public  PreferenceUtils(Context context,String  preferencesName) {
		preferences = context.getSharedPreferences(preferencesName,
				Context.MODE_PRIVATE);
		// The editor is created once and reused, which is why the lint warning about edits without
		// commit is suppressed on this constructor.
		editor = preferences.edit();
	}

	public void putString(String key, String value) {
		// commit writes synchronously on the calling thread; its success flag is discarded.
		editor.putString(key, value).commit();
	}

	public String getString(String key, String defaultValue) {
		return preferences.getString(key, defaultValue);
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		return preferences.getBoolean(key, defaultValue);
	}

	public void putBoolean(String key, boolean value) {
		editor.putBoolean(key, value).commit();
	}

	public void putInt(String key, int value) {
		editor.putInt(key, value).commit();
	}

	public int getInt(String key, int defaultValue) {
		return preferences.getInt(key, defaultValue);
	}

	public void putLong(String key, long value) {
		editor.putLong(key, value).commit();
	}

	public long getLong(String key, long defaultValue) {
		return preferences.getLong(key, defaultValue);
	}

}
