package com.tencent.common.util;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out increasing ids, unique within the process.
 */
public class IdGenerator {

    private static final AtomicInteger next = new AtomicInteger();

    public static int nextId() {
        return next.incrementAndGet();
    }
}
