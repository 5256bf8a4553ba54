/*
 * Runs a Runnable off the calling thread. On API 11 and later it uses the shared AsyncTask thread
 * pool, so tasks may run in parallel. On older versions it starts a new thread lowered to
 * background priority.
 */
package com.tencent.qt.sns.utils;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

public class CTaskUtil {
    public static void execute(final Runnable runnable) {
        if (Build.VERSION.SDK_INT >= 11) {
            executeOnAsyncTask(runnable);
        } else {
            executeOnThread(runnable);
        }
    }

    private static void executeOnThread(final Runnable runnable) {
        new Thread(runnable) {
            @Override
            public void run() {
                // Set inside run, so the lower priority applies to the new thread and not to the
                // caller.
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                super.run();
            }
        }.start();
    }


    @TargetApi(11)
    private static void executeOnAsyncTask(final Runnable runnable) {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                runnable.run();
                return null;
            }
        };

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }
}
