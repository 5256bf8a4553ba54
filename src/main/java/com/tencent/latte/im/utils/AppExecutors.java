/*
 * Process-wide holder of executors, created on the first getInstance call through a nested holder
 * class. It provides one single-thread executor for disk work, three fixed pools of three threads
 * each, and one executor that posts to the main looper. Only the disk executor has a getter in
 * this class.
 */
package com.tencent.latte.im.utils;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AppExecutors {

    private final Executor diskIO;//唯一线程
    private final Executor networkIO;//自定义线程池
    private final Executor backgroundIO;//自定义线程池
    private final Executor workerIO;//自定义线程池

    private final Executor mainExecutor;//UI线程


    public static AppExecutors getInstance() {
        return InstanceHolder.instance;
    }

    private AppExecutors(Executor diskIO, Executor networkIO, Executor backgroundIO, Executor workerIO, Executor mainExecutor) {
        this.diskIO = diskIO;
        this.networkIO = networkIO;
        this.backgroundIO = backgroundIO;
        this.workerIO = workerIO;
        this.mainExecutor = mainExecutor;
    }

    private AppExecutors() {
        this(Executors.newSingleThreadExecutor(), Executors.newFixedThreadPool(3), Executors.newFixedThreadPool(3),
                Executors.newFixedThreadPool(3), new MainThreadExecutor());
    }

    public Executor getDiskIO() {
        return diskIO;
    }

    private static class MainThreadExecutor implements Executor {
        private Handler mainHandler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(@NonNull Runnable command) {
            // post always queues the runnable on the main looper, so it runs later, never inline,
            // even when execute is called from the main thread.
            mainHandler.post(command);
        }
    }


    /**
     * JVM class initialization builds the instance once, on first access, with no explicit
     * locking.
     */
    private static class InstanceHolder {
        public static AppExecutors instance = new AppExecutors();
    }


}
