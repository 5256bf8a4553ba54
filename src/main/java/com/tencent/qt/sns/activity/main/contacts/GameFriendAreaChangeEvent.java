/*
 * Plain event type carrying a single public area id.
 */
package com.tencent.qt.sns.activity.main.contacts;

public class GameFriendAreaChangeEvent {
    public int areaId;
}
