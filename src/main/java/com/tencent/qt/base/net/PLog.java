package com.tencent.qt.base.net;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Log of the protocol engine. {@link NetworkEngine#enableLogging} turns it on with a level
 * (0 verbose, 1 debug, 2 info, 3 warn, 4 error); {@link NetworkEngine#traceLogging} also writes
 * the lines to a trace file in a folder.
 */
public class PLog {

    private static final String TAG = "NetworkEngine";

    /** Which lines go to the trace file: all of them, or only info and above (offline). */
    public enum TraceMode {
        all,
        offline
    }

    /**
     * How the trace file is kept: flexible starts a new file for each day; fixed keeps one file
     * and starts it over once it passes {@link #FIXED_MAX_BYTES}.
     */
    public enum StoreMode {
        flexible,
        fixed
    }

    static final long FIXED_MAX_BYTES = 2 * 1024 * 1024;

    private static boolean enabled;
    private static int level = 2;
    private static TraceMode traceMode;
    private static StoreMode storeMode;
    private static String traceDir;
    private static Writer traceWriter;
    private static File traceFile;

    static synchronized void enable(boolean enable, int logLevel) {
        enabled = enable;
        level = logLevel;
    }

    static synchronized void trace(TraceMode mode, StoreMode store, String dir) {
        traceMode = mode;
        storeMode = store;
        traceDir = dir;
        closeTrace();
    }

    static void v(String msg) {
        log(0, msg, null);
    }

    static void d(String msg) {
        log(1, msg, null);
    }

    static void i(String msg) {
        log(2, msg, null);
    }

    static void w(String msg) {
        log(3, msg, null);
    }

    static void e(String msg, Throwable t) {
        log(4, msg, t);
    }

    private static synchronized void log(int lineLevel, String msg, Throwable t) {
        if (!enabled || lineLevel < level) {
            return;
        }
        switch (lineLevel) {
            case 0: Log.v(TAG, msg, t); break;
            case 1: Log.d(TAG, msg, t); break;
            case 2: Log.i(TAG, msg, t); break;
            case 3: Log.w(TAG, msg, t); break;
            default: Log.e(TAG, msg, t); break;
        }
        if (traceDir == null || (traceMode == TraceMode.offline && lineLevel < 2)) {
            return;
        }
        try {
            Writer writer = openTrace();
            if (writer != null) {
                writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
                        + " " + lineLevel + " " + msg + (t != null ? " " + Log.getStackTraceString(t) : "") + "\n");
                writer.flush();
            }
        } catch (IOException ignored) {
            closeTrace();
        }
    }

    private static Writer openTrace() throws IOException {
        String name = storeMode == StoreMode.flexible
                ? "network-" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + ".log"
                : "network.log";
        File file = new File(traceDir, name);
        if (traceWriter != null && file.equals(traceFile)
                && !(storeMode == StoreMode.fixed && file.length() > FIXED_MAX_BYTES)) {
            return traceWriter;
        }
        closeTrace();
        File dir = new File(traceDir);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        boolean append = !(storeMode == StoreMode.fixed && file.length() > FIXED_MAX_BYTES);
        traceFile = file;
        traceWriter = new FileWriter(file, append);
        return traceWriter;
    }

    private static void closeTrace() {
        if (traceWriter != null) {
            try {
                traceWriter.close();
            } catch (IOException ignored) {
            }
        }
        traceWriter = null;
        traceFile = null;
    }
}
