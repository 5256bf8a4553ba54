/*
 * Runs a Runnable in the background. On API 11 and later it goes to AsyncTask's shared thread
 * pool, so several tasks may run in parallel. On older versions each call starts a new thread.
 */
package com.tencent.qt.sns.utils;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Process;

public class TaskUtil {
    public static void execute(Runnable runnable) {
        if (Build.VERSION.SDK_INT >= 11) {
            executeOnAsyncTask(runnable);
        } else {
            executeInThread(runnable);
        }
    }

    private static void executeInThread(Runnable runnable) {
        final Runnable r = runnable;
        new Thread(r) {
            @Override
            public void run() {
                // Drops the new thread to background priority before super.run() calls the wrapped
                // runnable.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                super.run();
            }
        }.start();
    }

    @TargetApi(11)
    private static void executeOnAsyncTask(Runnable runnable) {
        final Runnable r =  runnable;
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                r.run();
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
