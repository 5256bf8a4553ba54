package com.tencent.wegame.common.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Background threads of the common module: {@link #execute} runs a task on a shared pool,
 * {@link #executeInSerialQueue} runs tasks one after another in submission order.
 */
public class ThreadManager {

    private static final ExecutorService pool = Executors.newCachedThreadPool(factory("ThreadManager-pool"));
    private static final ExecutorService serial = Executors.newSingleThreadExecutor(factory("ThreadManager-serial"));

    public static void execute(Runnable task) {
        pool.execute(task);
    }

    public static void executeInSerialQueue(Runnable task) {
        serial.execute(task);
    }

    private static ThreadFactory factory(final String name) {
        final AtomicInteger count = new AtomicInteger();
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        };
    }
}
