/*
 * Sends each trace record to a file tracer and to the shared logcat tracer, each gated by its own
 * volatile switch, all three of which start enabled. The constructor builds the file tracer from
 * the given config and registers this object with LogConfig as a preference listener. When the
 * file trace level key changes, or the key is null, the new level is read from LogConfig and
 * applied to the file tracer. getLogDir chooses a logs directory, while the work-file lookups go
 * through the file tracer's config.
 */
package com.tencent.component.utils.log;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.component.ComponentContext;
import com.tencent.component.debug.FileTracer;
import com.tencent.component.debug.FileTracerConfig;
import com.tencent.component.debug.LogcatTracer;
import com.tencent.component.debug.TraceLevel;
import com.tencent.component.utils.FileUtil;

import java.io.File;

public class AppTracer implements SharedPreferences.OnSharedPreferenceChangeListener, TraceLevel
{
    private volatile boolean traceEnabled = true;

    private volatile boolean fileTraceEnabled = true;

    private volatile boolean logcatTraceEnabled = true;

    private FileTracer fileTracer;

    /**
     * Returns the external "logs" directory when available, otherwise the "logs" directory under the app's files dir.
     */
    public static File getLogDir()
    {
        String state = null;
        File externalDir = null;
        // External storage is preferred only when it is mounted and yields a non-empty path;
        // otherwise externalDir stays null and the internal files dir is used.
        if (FileUtil.isExternalStorageMounted())
        {
            state = FileUtil.getExternalDirectory(ComponentContext.getContext(), "logs", true);
            if (!TextUtils.isEmpty(state))
            {
                try
                {
                    externalDir = new File(state);
                }
                catch (Exception e)
                {

                }
            }
        }
        File logDir = null;
        try
        {
            // Exceptions are swallowed here, so the method can return null if the internal
            // fallback also fails.
            logDir = externalDir != null ? externalDir : new File(ComponentContext.getContext().getFilesDir(), "logs");
        }
        catch (Exception e)
        {

        }
        return logDir;
    }

    public AppTracer(FileTracerConfig config)
    {
        fileTracer = new FileTracer(config);
        // Registration happens after fileTracer is set, because a preference change handled by
        // onSharedPreferenceChanged calls fileTracer directly.
        LogConfig.getInstance().addListener(this);
    }

    public void writeTrace(int level, String tag, String message, Throwable t)
    {
        if (isTraceEnabled())
        {
            if (isFileTraceEnabled() && fileTracer != null)
            {
                // Thread and time are read separately for each sink, so the file and logcat
                // timestamps of one call may differ slightly.
                fileTracer.trace(level, Thread.currentThread(), System.currentTimeMillis(), tag, message, t);
            }

            if (isLogcatTraceEnabled())
            {
                LogcatTracer.INSTANCE.trace(level, Thread.currentThread(), System.currentTimeMillis(), tag, message, t);
            }
        }
    }

    public final boolean isTraceEnabled()
    {
        return traceEnabled;
    }

    public final boolean isFileTraceEnabled()
    {
        return fileTraceEnabled;
    }

    public final boolean isLogcatTraceEnabled()
    {
        return logcatTraceEnabled;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPrefs, String key)
    {
        // A null key is treated like the level key, so the level is reloaded.
        if ("debug.file.tracelevel".equals(key) || key == null)
        {
            int newFileTraceLevel = LogConfig.getInstance().getFileTraceLevel();
            // The change is logged before the new level is applied.
            writeTrace(16, "WnsTracer", "File Trace Level Changed = " + newFileTraceLevel, null);
            fileTracer.setTraceLevel(newFileTraceLevel);
        }
    }

    public File getCurrentLogFile()
    {
        // Resolves the work file for the current time; getLogFile does the same for any given
        // timestamp.
        return fileTracer.getConfig().getWorkFile(System.currentTimeMillis());
    }

    public File getLogFile(long timestamp)
    {
        return fileTracer.getConfig().getWorkFile(timestamp);
    }
}
