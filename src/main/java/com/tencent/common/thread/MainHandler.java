package com.tencent.common.thread;

import android.os.Handler;

/**
 * The main-thread handler ({@link MainLooper}) under this name.
 */
public class MainHandler {

    public static Handler getInstance() {
        return MainLooper.getInstance();
    }
}
