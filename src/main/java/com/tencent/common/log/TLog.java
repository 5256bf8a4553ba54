package com.tencent.common.log;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.IllegalFormatException;
import java.util.Locale;

/**
 * The app's log. Each line goes to logcat and, after {@link #init} with file logging on, to a
 * daily file "&lt;prefix&gt;_yyyyMMdd.log" in the log folder. A message with arguments is a
 * {@link String#format} pattern; a Throwable as the only argument is logged with its stack.
 */
public class TLog {

    private static final int VERBOSE = Log.VERBOSE;
    private static final int DEBUG = Log.DEBUG;
    private static final int INFO = Log.INFO;
    private static final int WARN = Log.WARN;
    private static final int ERROR = Log.ERROR;

    private static final String DEFAULT_TAG = "TLog";

    private static boolean writeFile;
    private static String logDir;
    private static String prefix = "log";
    private static Writer writer;
    private static String writerDay;

    public static synchronized void init(Context context, boolean logToFile, String dir, String filePrefix) {
        writeFile = logToFile && dir != null;
        logDir = dir;
        if (filePrefix != null) {
            prefix = filePrefix;
        }
        closeWriter();
    }

    public static void v(String tag, String msg, Object... args) {
        print(VERBOSE, tag, msg, args);
    }

    public static void d(String tag, String msg, Object... args) {
        print(DEBUG, tag, msg, args);
    }

    public static void i(String tag, String msg, Object... args) {
        print(INFO, tag, msg, args);
    }

    public static void w(String tag, String msg, Object... args) {
        print(WARN, tag, msg, args);
    }

    public static void e(String tag, String msg, Object... args) {
        print(ERROR, tag, msg, args);
    }

    public static void verbose(String tag, String msg, Object... args) {
        print(VERBOSE, tag, msg, args);
    }

    public static void debug(String tag, String msg, Object... args) {
        print(DEBUG, tag, msg, args);
    }

    public static void info(String tag, String msg, Object... args) {
        print(INFO, tag, msg, args);
    }

    public static void warn(String tag, String msg, Object... args) {
        print(WARN, tag, msg, args);
    }

    public static void error(String tag, String msg, Object... args) {
        print(ERROR, tag, msg, args);
    }

    public static void log(String tag, String msg, Object... args) {
        print(DEBUG, tag, msg, args);
    }

    public static void trace(String tag, String msg, Object... args) {
        print(VERBOSE, tag, msg, args);
    }

    public static void logFormat(String tag, String format, Object... args) {
        print(DEBUG, tag, format, args);
    }

    public static void logf(String tag, String format, Object... args) {
        print(DEBUG, tag, format, args);
    }

    public static void infoFormat(String tag, String format, Object... args) {
        print(INFO, tag, format, args);
    }

    public static void printStackTrace(Throwable e) {
        print(ERROR, DEFAULT_TAG, String.valueOf(e), e);
    }

    public static void printException(Throwable e) {
        printStackTrace(e);
    }

    public static void logException(Throwable e) {
        printStackTrace(e);
    }

    public static void logThrowable(Throwable e) {
        printStackTrace(e);
    }

    public static void logException(String tag, String msg, Throwable e) {
        print(ERROR, tag, msg, e);
    }

    private static void print(int level, String tag, String msg, Object... args) {
        Throwable throwable = null;
        String text = msg;
        if (args != null && args.length > 0) {
            if (args.length == 1 && args[0] instanceof Throwable) {
                throwable = (Throwable) args[0];
            } else if (msg != null) {
                try {
                    text = String.format(Locale.US, msg, args);
                } catch (IllegalFormatException e) {
                    StringBuilder builder = new StringBuilder(msg);
                    for (Object arg : args) {
                        builder.append(' ').append(arg);
                    }
                    text = builder.toString();
                }
            }
        }
        if (tag == null) {
            tag = DEFAULT_TAG;
        }
        if (text == null) {
            text = "null";
        }
        if (throwable != null) {
            text = text + '\n' + Log.getStackTraceString(throwable);
        }
        Log.println(level, tag, text);
        if (writeFile) {
            writeLine(level, tag, text);
        }
    }

    private static synchronized void writeLine(int level, String tag, String text) {
        Date now = new Date();
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(now);
        try {
            if (writer == null || !day.equals(writerDay)) {
                closeWriter();
                File dir = new File(logDir);
                if (!dir.exists() && !dir.mkdirs()) {
                    return;
                }
                writer = new FileWriter(new File(dir, prefix + "_" + day + ".log"), true);
                writerDay = day;
            }
            writer.write(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now) + " "
                    + "??VDIWEA".charAt(level) + "/" + tag + ": " + text + "\n");
            writer.flush();
        } catch (IOException e) {
            closeWriter();
            writeFile = false;
            Log.w(DEFAULT_TAG, "log file disabled: " + e);
        }
    }

    private static void closeWriter() {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException ignored) {
            }
        }
        writer = null;
        writerDay = null;
    }
}
