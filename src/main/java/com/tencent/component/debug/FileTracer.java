/*
 * Each trace that passes the level mask becomes one text line: the time to the millisecond, a
 * one-letter level, the thread name in brackets, the tag and the message, then the stack trace
 * when a throwable is given. The file is opened, appended to and closed on every call, so a new
 * day moves output to a new file without extra state. trace is synchronized, which also keeps the
 * shared date formatter to one thread at a time.
 */
package com.tencent.component.debug;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends traces whose level is in its trace level to the config's work file of the moment.
 */
public class FileTracer implements TraceLevel
{
    private static final String TAG = "FileTracer";

    private final FileTracerConfig config;

    /**
     * Bit mask of TraceLevel values. It is volatile, so a level set from another thread is seen by
     * the next trace without taking the lock.
     */
    private volatile int traceLevel = ALL;

    /**
     * SimpleDateFormat holds mutable state, so it is only used inside the synchronized trace.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    public FileTracer(FileTracerConfig config)
    {
        this.config = config;
    }

    public FileTracerConfig getConfig()
    {
        return config;
    }

    public void setTraceLevel(int traceLevel)
    {
        this.traceLevel = traceLevel;
    }

    public synchronized void trace(int level, Thread thread, long time, String tag, String message, Throwable t)
    {
        // A level with no bit in common with the mask is dropped: WARN (8) against ERROR|ASSERT
        // (48) gives 0.
        if ((level & traceLevel) == 0)
        {
            return;
        }
        File file = config.getWorkFile(time);
        File dir = file.getParentFile();
        // The folder is made on first need; if it cannot be made, the trace is lost and only a
        // logcat warning is left.
        if (dir != null && !dir.exists() && !dir.mkdirs())
        {
            Log.w(TAG, "cannot create " + dir);
            return;
        }
        StringBuilder line = new StringBuilder();
        line.append(timeFormat.format(new Date(time))).append(' ')
                .append(levelName(level)).append(" [").append(thread.getName()).append("] ")
                .append(tag).append(": ").append(message).append('\n');
        if (t != null)
        {
            line.append(Log.getStackTraceString(t)).append('\n');
        }
        Writer writer = null;
        try
        {
            // true opens the file for appending, so earlier traces of the day stay.
            writer = new FileWriter(file, true);
            writer.write(line.toString());
        }
        catch (IOException e)
        {
            Log.w(TAG, "cannot write " + file, e);
        }
        finally
        {
            if (writer != null)
            {
                try
                {
                    writer.close();
                }
                catch (IOException e)
                {
                    // nothing more to do
                }
            }
        }
    }

    /**
     * Picks the highest level bit set, so WARN|ERROR prints as E; a value with none of the known
     * bits prints as V.
     */
    private static String levelName(int level)
    {
        if ((level & ASSERT) != 0)
        {
            return "A";
        }
        if ((level & ERROR) != 0)
        {
            return "E";
        }
        if ((level & WARN) != 0)
        {
            return "W";
        }
        if ((level & INFO) != 0)
        {
            return "I";
        }
        if ((level & DEBUG) != 0)
        {
            return "D";
        }
        return "V";
    }
}
