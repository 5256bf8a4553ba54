package com.tencent.qt.base.notification;

/**
 * The app's one notification center: {@link com.tencent.common.notification.NotificationCenter}
 * with the names its callers use (getInstance and defaultCenter).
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
}
