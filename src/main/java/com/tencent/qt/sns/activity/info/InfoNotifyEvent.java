package com.tencent.qt.sns.activity.info;

/**
 * Posted through the NotificationCenter when the news tab should show its notice again.
 * Only its type carries meaning to a receiver.
 */
public class InfoNotifyEvent {
}
