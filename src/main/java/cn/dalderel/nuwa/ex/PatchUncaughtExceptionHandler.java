/*
 * Handles an uncaught exception by logging it with the current patch version and install state,
 * then, unless the error matches one of the known categories checked in Util, records a crash
 * through the CrashProcessor and dumps recent logcat to a crash file. In every case it then kills
 * its own process. The default handler captured at construction is only written to the log here.
 */
package cn.dalderel.nuwa.ex;

import android.content.Context;

import cn.dalderel.nuwa.ex.util.FileUtil;
import cn.dalderel.nuwa.ex.util.ProcessUtil;
import cn.dalderel.nuwa.ex.util.Util;

import java.io.File;

public class PatchUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler systemHandler;

    private Context context;
    private final CrashProcessor crashProcessor;
    public PatchUncaughtExceptionHandler(Context context, CrashProcessor crashProcessor) {
        // Reads whatever handler was the default when this object is built, so construct it before
        // installing it as the default, or it would see itself.
        systemHandler = Thread.getDefaultUncaughtExceptionHandler();
        this.context = context;
        this.crashProcessor = crashProcessor;
    }

    @Override
    public void uncaughtException(final Thread thread, final Throwable e) {

        PatchLogger.exception("PatchUncaughtExceptionHandler",PatchManager.getInstance().getPatchVersion(context)+", isPatched:"+ PatchManager.getInstance().isInstalled() + " " + e.getMessage(), e);

        // Errors matching any of the three Util checks skip both crash recording and the logcat
        // dump, but the process is still killed below.
        if (!Util.isJobSchedulerCrash(e) && !Util.isOppoServiceIntentError(e) && !Util.isRetryableError(e)) {
            crashProcessor.detectCrash();
            dumpLogcat();
        } else {
            PatchLogger.warn("PatchUncaughtExceptionHandler", "known problem, not record");
        }

        PatchLogger.info("PatchUncaughtExceptionHandler","kill self, system exceptionhandler:"+systemHandler);
        // Nothing is rethrown and no other handler is called, so this kill is what ends the
        // process.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private void dumpLogcat() {
        File logcatFile;
        try {
            // Process names can contain a colon, such as "pkg:remote", which becomes "pkg_remote"
            // for the file name.
            String safeName = ProcessUtil.getProcessName(context ).replace(":", "_");
            logcatFile = FileUtil.getCrashLogFile(context, safeName);
            // Writes the last 1000 logcat lines with timestamps to the file; exec returns without
            // waiting for logcat to finish.
            Runtime.getRuntime().exec("logcat -v time -t 1000 -f " + logcatFile.getAbsolutePath());
            Thread.sleep(2000); // give logcat time to write the file
        } catch (Throwable t) {
            PatchLogger.exception("PatchUncaughtExceptionHandler", "patchuncaughtException", t);
        }
    }



}
