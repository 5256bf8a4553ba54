/*
 * Callback that receives one event object per onEvent call.
 */
package com.tencent.common.notification;

public interface Subscriber<T> {
    void onEvent(T arg);
}
