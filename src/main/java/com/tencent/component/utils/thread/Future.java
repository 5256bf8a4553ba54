package com.tencent.component.utils.thread;

/**
 * A task whose result comes later, as reported to a {@link FutureListener}.
 */
public interface Future<T> {
}
