/*
 * Resolves the current process's name through ActivityManager and caches it together with a flag
 * saying whether it is the app's main process. isMainProcess reports false until a getProcessName
 * call has found a matching process entry.
 */
package cn.dalderel.nuwa.ex.util;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import java.util.List;

/**
 * Get process information
 */
public class ProcessUtil {

    /**
     * Both fields are static, unsynchronized, and set together only when a matching process entry
     * is found.
     */
    private static String processName = null;
    private static boolean mainProcess;


    public static boolean isMainProcess() {
        return mainProcess;
    }

    /**
     * The current process name
     *
     * @return the current process id if not found correspond process info
     */
    public static String getProcessName(Context context) {

        if (processName != null) {
            return processName;
        }
        long start = System.currentTimeMillis();
        int processId = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        if (processInfos != null) {
            for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                if (info.pid == processId) {
                    long duration = System.currentTimeMillis() - start;
                    Log.i("ProcessUtil", "get proc name takes:" + duration);
                    processName = info.processName;
                    // The main process is the one named exactly like the package, so
                    // "com.example.app" is main and "com.example.app:push" is not.
                    mainProcess = processName.equals(context.getPackageName());
                    return processName;
                }
            }
        }

        // the pid fallback is not cached
        return "" + processId;
    }

    public static void killCurrentProcess() {
        // Sends the kill to this process's own pid, so the call normally does not return.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
