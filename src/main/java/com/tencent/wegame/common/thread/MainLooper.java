package com.tencent.wegame.common.thread;

/**
 * The app's main-thread handler ({@link com.tencent.common.thread.MainLooper}) under this package.
 */
public class MainLooper extends com.tencent.common.thread.MainLooper {

    private static final MainLooper instance = new MainLooper();

    private MainLooper() {
    }

    public static MainLooper getInstance() {
        return instance;
    }
}
