package com.tencent.component.utils;

import android.os.Build;

/**
 * Facts about the platform the app runs on.
 */
public class PlatformUtil {

    /** The Android API level. */
    public static int version() {
        return Build.VERSION.SDK_INT;
    }
}
