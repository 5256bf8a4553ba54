package com.tencent.common.thread;

import android.os.Handler;
import android.os.Looper;

/**
 * The handler of the main thread, shared by the whole app.
 */
public class MainLooper extends Handler {

    private static final MainLooper instance = new MainLooper();

    protected MainLooper() {
        super(Looper.getMainLooper());
    }

    public static MainLooper getInstance() {
        return instance;
    }

    public static Handler getHandler() {
        return instance;
    }

    /**
     * Runs the task at once when called on the main thread, else posts it there.
     */
    public static void runOnUiThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            instance.post(task);
        }
    }

    public void runOnMainThread(Runnable task) {
        runOnUiThread(task);
    }
}
