package com.tencent.qt.alg.log;

import com.tencent.common.log.TLog;

/**
 * Writes a caught exception with its stack to the app's log.
 */
public class ExceptionLogger {

    public static void log(Throwable e) {
        TLog.printStackTrace(e);
    }
}
