/*
 * Sends each trace to logcat under its tag, with the thread name in brackets before the message
 * and any stack trace on the lines after it; it keeps no level mask of its own.
 */
package com.tencent.component.debug;

import android.util.Log;

/**
 * Writes traces to logcat, at the logcat priority of their level.
 */
public class LogcatTracer implements TraceLevel
{
    public static final LogcatTracer INSTANCE = new LogcatTracer();

    private LogcatTracer()
    {
    }

    public void trace(int level, Thread thread, long time, String tag, String message, Throwable t)
    {
        String text = t == null ? message : message + '\n' + Log.getStackTraceString(t);
        Log.println(priorityOf(level), tag, "[" + thread.getName() + "] " + text);
    }

    /**
     * Maps the highest bit set in level to the matching logcat priority, or VERBOSE when no known
     * bit is set.
     */
    private static int priorityOf(int level)
    {
        if ((level & ASSERT) != 0)
        {
            return Log.ASSERT;
        }
        if ((level & ERROR) != 0)
        {
            return Log.ERROR;
        }
        if ((level & WARN) != 0)
        {
            return Log.WARN;
        }
        if ((level & INFO) != 0)
        {
            return Log.INFO;
        }
        if ((level & DEBUG) != 0)
        {
            return Log.DEBUG;
        }
        return Log.VERBOSE;
    }
}
