package com.handmark.pulltorefresh.thread;

/**
 * The app's main-thread handler, {@link com.tencent.common.thread.MainLooper}, under this package.
 */
public class MainLooper extends com.tencent.common.thread.MainLooper {

    private MainLooper() {
    }
}
