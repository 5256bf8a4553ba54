/*
 * Hands out process-wide ids from a thread-safe counter that starts at 0.
 */
package com.tencent.qt.base.share.utils;

import java.util.concurrent.atomic.AtomicInteger;

public final class AtomicIntegerUtil {
    private static final AtomicInteger counter = new AtomicInteger();

    public static int nextId() {
        // getAndIncrement returns the value before the increment, so successive calls give 0, 1,
        // 2.
        return counter.getAndIncrement();
    }

}
