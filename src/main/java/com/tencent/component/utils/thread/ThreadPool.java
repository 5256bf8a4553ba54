package com.tencent.component.utils.thread;

import android.os.Handler;
import android.os.Looper;

/**
 * Task helpers of the component module.
 */
public class ThreadPool {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Runs the task on the main thread after the delay in milliseconds. */
    public static void runDelayed(Runnable task, long delayMillis) {
        mainHandler.postDelayed(task, delayMillis);
    }
}
