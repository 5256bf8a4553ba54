/*
 * Creates threads named from a prefix and a counter, each of which sets its own Android process
 * priority when it starts running.
 */
package com.tencent.component.utils.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class PriorityThreadFactory implements ThreadFactory
{
    private final String namePrefix;

    private final AtomicInteger threadNumber = new AtomicInteger();

    private final int priority;

    public PriorityThreadFactory(String name, int priority)
    {
        this.namePrefix = name;
        this.priority = priority;
    }

    @Override
    public Thread newThread(Runnable r)
    {
        // Numbering starts at zero, so prefix "io" gives "io-0", then "io-1".
        return new Thread(r, namePrefix + "-" + threadNumber.getAndIncrement())
        {
            @Override
            public void run()
            {
                // Set inside run because setThreadPriority(int) affects the calling thread, which
                // here is the new thread itself.
                android.os.Process.setThreadPriority(PriorityThreadFactory.this.priority);
                super.run();
            }
        };
    }
}
