package com.tencent.qt.base.notification;

/**
 * The app's one notification center: {@link com.tencent.common.notification.NotificationCenter}
 * with the names its callers use (getInstance, defaultCenter and the short forms a and b).
 */
public class NotificationCenter extends com.tencent.common.notification.NotificationCenter {

    private static final NotificationCenter instance = new NotificationCenter();

    private NotificationCenter() {
    }

    public static NotificationCenter getInstance() {
        return instance;
    }

    public static NotificationCenter defaultCenter() {
        return instance;
    }

    public static NotificationCenter a() {
        return instance;
    }

    /** Same as {@link #publish}. */
    public void a(Object event) {
        publish(event);
    }

    /** Same as {@link #subscribe(Class, com.tencent.common.notification.Subscriber)}. */
    public <T> void a(Class<T> eventClass, com.tencent.common.notification.Subscriber<? super T> subscriber) {
        subscribe(eventClass, subscriber);
    }

    /** Same as {@link #unsubscribe(Class, com.tencent.common.notification.Subscriber)}. */
    public <T> void b(Class<T> eventClass, com.tencent.common.notification.Subscriber<? super T> subscriber) {
        unsubscribe(eventClass, subscriber);
    }
}
