/*
 * Callback that receives a topic string together with its posted value.
 */
package com.tencent.common.notification;

public interface TopicSubscriber<T> {
    void onEvent(String topic, T arg);
}
