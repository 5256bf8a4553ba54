package com.tencent.wegame.common.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * Runs tasks of the common module: {@link #postLogic} on one background "logic" thread, in
 * order; {@link #post} on the main thread.
 */
public class TaskConsumer {

    private static volatile TaskConsumer instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Handler logicHandler;

    public static TaskConsumer getInstance() {
        if (instance == null) {
            synchronized (TaskConsumer.class) {
                if (instance == null) {
                    instance = new TaskConsumer();
                }
            }
        }
        return instance;
    }

    private TaskConsumer() {
        HandlerThread logicThread = new HandlerThread("TaskConsumer-logic");
        logicThread.start();
        logicHandler = new Handler(logicThread.getLooper());
    }

    public void post(Runnable task) {
        mainHandler.post(task);
    }

    public void postLogic(Runnable task) {
        logicHandler.post(task);
    }
}
