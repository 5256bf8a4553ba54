// Stand-in for the ad SDK piece com.tencent.ads.utility.SLog: the ad code's log, written to
// android.util.Log under the tag "AdSDK" unless a caller names its own tag.
package com.tencent.ads.utility;

import android.util.Log;

public class SLog {
    private static final String TAG = "AdSDK";

    /** Debug mode makes Utils3.logError throw; the stand-in never runs in it. */
    public static boolean isDebugMode() {
        return false;
    }

    public static void a(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void a(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void verbose(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
