/*
 * Writes logs through TLog only when the static debugEnabled flag is set, which starts out false.
 */
package com.tencent.qtcf.grabzone;

import com.tencent.common.log.TLog;

public class CfGrabZoneConfig {

    private static boolean debugEnabled = false;

    public static void log(String tag, String message) {
        if (debugEnabled) {
            TLog.i(tag, message);
        }
    }
}
