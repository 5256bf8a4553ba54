/*
 * Static logging helpers for the patch code. Each method passes its tag and message unchanged to
 * the matching TLog level, and exception also passes the throwable.
 */
package cn.dalderel.nuwa.ex;

import com.tencent.common.log.TLog;

/**
 * The patch module's log, written through the app's {@link TLog}.
 */
public class PatchLogger {

    public static void info(String tag, String msg) {
        TLog.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        TLog.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        TLog.e(tag, msg);
    }

    public static void exception(String tag, String msg, Throwable t) {
        TLog.logException(tag, msg, t);
    }

    public static void debug(String tag, String msg) {
        TLog.d(tag, msg);
    }
}
