/*
 * Plain event type carrying a single public user name.
 */
package com.tencent.qt.sns.activity.main.contacts;

public class UserEditEvent {
    public String userName;
}
