/*
 * Reads and writes booleans in the private preferences file named after the package plus
 * "_preferences", which each call looks up again through the given context.
 */
package com.tencent.qt.alg.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes values in the app's default preferences file.
 */
public class PrefsUtils {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply updates the in-memory values at once and writes to disk in the background, without
        // returning a result.
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
