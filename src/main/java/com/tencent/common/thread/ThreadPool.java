/*
 * One process-wide pool of four threads; tasks given while all four are busy wait in the
 * executor's queue.
 */
package com.tencent.common.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A shared pool of background threads.
 */
public class ThreadPool {

    private static final ThreadPool instance = new ThreadPool();

    /**
     * The thread name "ThreadPool" and the background priority are passed to TaskConsumer's
     * factory.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(4,
            TaskConsumer.newThreadFactory("ThreadPool", android.os.Process.THREAD_PRIORITY_BACKGROUND));

    public static ThreadPool getInstance() {
        return instance;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
