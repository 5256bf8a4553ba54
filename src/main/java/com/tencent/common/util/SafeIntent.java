package com.tencent.common.util;

import android.content.Intent;
import android.net.Uri;

import com.tencent.common.log.TLog;

/**
 * Reads an intent's data and extras without letting a malformed intent (a bad parcel from
 * another app) crash the caller.
 */
public class SafeIntent {

    private static final String TAG = "SafeIntent";

    /** The intent's data, or null when there is none or it can't be read. */
    public static Uri getDataSafe(Intent intent) {
        if (intent == null) {
            return null;
        }
        try {
            return intent.getData();
        } catch (Exception e) {
            TLog.e(TAG, "getData failed", e);
            return null;
        }
    }

    public static Uri getData(Intent intent) {
        return getDataSafe(intent);
    }

    /** The boolean extra, or defaultValue when missing or unreadable. */
    public static boolean getBooleanExtraSafe(Intent intent, String name, boolean defaultValue) {
        if (intent == null) {
            return defaultValue;
        }
        try {
            return intent.getBooleanExtra(name, defaultValue);
        } catch (Exception e) {
            TLog.e(TAG, "getBooleanExtra " + name + " failed", e);
            return defaultValue;
        }
    }
}
