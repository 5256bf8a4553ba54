package com.tencent.qt.sns.discover;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes single strings in a named private preferences file.
 */
class SharedPreferencesUtils {

    static void putString(Context context, String spName, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        sp.edit().putString(key, value).apply();
    }

    /**
     * Null when nothing was stored under the key.
     */
    static String getString(Context context, String spName, String key) {
        SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        return sp.getString(key, null);
    }
}
