/*
 * Runs background work on one shared thread pool whose queue is a priority queue, so waiting tasks
 * leave it highest priority first. Tasks reach the pool wrapped in PrioritizedRunnable. Delayed
 * tasks wait on the main looper's handler, then enter the pool at normal priority. executeSerially
 * passes tasks through a SerialExecutor that hands them to the same pool one at a time, in
 * submission order.
 */
package com.tencent.common.thread;

import android.os.Process;
import android.support.annotation.NonNull;

import com.tencent.common.util.IdGenerator;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskConsumer {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile TaskConsumer instance;
    private Executor threadPool;
    private Executor serialExecutor;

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

    public static ThreadFactory newThreadFactory(final String name, final int priority) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(@NonNull Runnable r) {
                // Process.setThreadPriority acts on the calling thread, so the priority is set
                // inside run, on the new thread itself.
                return new Thread(r, name + "#" + IdGenerator.nextId()) {
                    @Override
                    public void run() {
                        Process.setThreadPriority(priority);
                        super.run();
                    }
                };
            }
        };
    }

    public TaskConsumer() {
        // Example: 4 CPUs give 4 core and 8 maximum threads, and 2 CPUs give 3 and 5.
        // ThreadPoolExecutor adds threads beyond the core count only when a queue offer fails, and
        // an unbounded PriorityBlockingQueue never refuses one.
        int cpuNum = Runtime.getRuntime().availableProcessors();
        int coreNum = Math.min(cpuNum + 1, 4);
        int maxNum = Math.min(cpuNum + coreNum, 8);
        TimeUnit timeUnit = TimeUnit.SECONDS;
        // PriorityBlockingQueue orders its elements by compareTo, so every task must be
        // Comparable. That is why every submission is wrapped in PrioritizedRunnable.
        BlockingQueue<Runnable> workQueue = new PriorityBlockingQueue<>();
        threadPool = new ThreadPoolExecutor(coreNum, maxNum, 1, timeUnit, workQueue, newThreadFactory("Consumer", Process.THREAD_PRIORITY_BACKGROUND));

        serialExecutor = new SerialExecutor(threadPool);
    }

    public void execute(final Runnable runnable) {
        executeDelayed(runnable, 0);
    }

    /**
     * A positive delay is timed on the main looper, so the task holds no pool thread while it
     * waits. A delay of zero or less submits it at once.
     */
    public void executeDelayed(final Runnable runnable, long delay) {
        if (delay > 0) {
            MainLooper.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    executeWithPriority(runnable, PrioritizedRunnable.PRIORITY_NORMAL);
                }
            }, delay);
        } else {
            executeWithPriority(runnable, PrioritizedRunnable.PRIORITY_NORMAL);
        }
    }

    /**
     * Runs with the lowest priority.
     */
    public void executeLowPriority(Runnable runnable) {
        executeWithPriority(runnable, PrioritizedRunnable.PRIORITY_LOWEST);
    }

    public void executeSerially(Runnable runnable) {
        serialExecutor.execute(runnable);
    }

    public void executeWithPriority(Runnable runnable, int priority) {
        threadPool.execute(new PrioritizedRunnable(runnable, priority));
    }

    /**
     * Chains tasks so each starts only after the previous one finishes. The deque holds waiting
     * tasks, and active is the one currently handed to the pool.
     */
    private static class SerialExecutor implements Executor {

        private final ArrayDeque<PrioritizedRunnable> tasks;

        private PrioritizedRunnable active;

        private Executor executor;

        public SerialExecutor(Executor executor) {
            if (executor == null) {
                throw new IllegalArgumentException("executor null !");
            }
            this.executor = executor;
            tasks = new ArrayDeque<>();
        }

        @Override
        public synchronized void execute(final Runnable runnable) {
            // The wrapper calls scheduleNext in finally, so a task that throws still releases the
            // next one.
            tasks.offer(new PrioritizedRunnable(runnable, PrioritizedRunnable.PRIORITY_NORMAL) {
                @Override
                public void run() {
                    try {
                        super.run();
                    } finally {
                        scheduleNext();
                    }
                }
            });

            // Starts the chain only when nothing is running. Otherwise the running task's finally
            // block picks this one up.
            if (active == null) {
                scheduleNext();
            }
        }

        /**
         * active becomes null once the deque is empty, which lets the next execute call restart
         * the chain.
         */
        protected synchronized void scheduleNext() {
            if ((active = tasks.poll()) != null) {
                executor.execute(active);
            }
        }
    }

    private static class PrioritizedRunnable implements Comparable, Runnable {
        private static final int PRIORITY_LOWEST = 0;
        public static final int PRIORITY_NORMAL = 2;

        private Runnable runnable;
        // a higher value runs earlier
        private int priority;

        public PrioritizedRunnable(Runnable runnable, int priority) {
            this.runnable = runnable;
            this.priority = priority;
        }

        @Override
        public void run() {
            runnable.run();
        }

        @Override
        public int compareTo(Object another) {
            return comparePriority((PrioritizedRunnable) another);
        }

        /**
         * Reverses the natural order: priority 2 against 0 gives -2, so a normal task sorts ahead
         * of a lowest-priority one.
         */
        public int comparePriority(PrioritizedRunnable another) {
            return another.priority - priority;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;

            PrioritizedRunnable that = (PrioritizedRunnable) o;

            return priority == that.priority && (runnable != null ? runnable.equals(that.runnable) : that.runnable == null);

        }

        @Override
        public int hashCode() {
            int result = runnable != null ? runnable.hashCode() : 0;
            result = 31 * result + priority;
            return result;
        }
    }
}
