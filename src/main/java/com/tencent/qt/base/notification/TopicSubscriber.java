package com.tencent.qt.base.notification;

/**
 * The topic subscriber of {@link NotificationCenter}; it is
 * {@link com.tencent.common.notification.TopicSubscriber} under this package.
 */
public interface TopicSubscriber<T> extends com.tencent.common.notification.TopicSubscriber<T> {
}
