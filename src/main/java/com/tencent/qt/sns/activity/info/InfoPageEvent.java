package com.tencent.qt.sns.activity.info;

/**
 * Posted through the NotificationCenter when the news pages should be rebuilt. Only its type
 * carries meaning to a receiver.
 */
public class InfoPageEvent {
}
