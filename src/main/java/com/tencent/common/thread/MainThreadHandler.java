package com.tencent.common.thread;

import android.os.Handler;

/**
 * The main-thread handler ({@link MainLooper}) under the name get().
 */
public class MainThreadHandler {

    public static Handler get() {
        return MainLooper.getInstance();
    }
}
