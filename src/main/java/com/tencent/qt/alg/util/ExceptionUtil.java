package com.tencent.qt.alg.util;

import com.tencent.common.log.TLog;

/**
 * Writes a caught exception with its stack to the app's log.
 */
public class ExceptionUtil {

    public static void print(Throwable e) {
        TLog.printStackTrace(e);
    }
}
