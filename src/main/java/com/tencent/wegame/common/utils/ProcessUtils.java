package com.tencent.wegame.common.utils;

import android.content.Context;

/**
 * Process helpers of the common module.
 */
public class ProcessUtils {

    /** The name of the process this code runs in. */
    public static String GetCurrentProcessName(Context context) {
        return DeviceUtils.currentProcessName(context).processName;
    }
}
