package com.tencent.qt.base.notification;

/**
 * The subscriber that {@link NotificationCenter} hands events to; it is
 * {@link com.tencent.common.notification.Subscriber} under this package.
 */
public interface Subscriber<T> extends com.tencent.common.notification.Subscriber<T> {
}
