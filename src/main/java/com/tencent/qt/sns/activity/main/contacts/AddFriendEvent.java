/*
 * Empty marker event; AddFriendActivity reloads recommendations on its next resume after one.
 */
package com.tencent.qt.sns.activity.main.contacts;

public class AddFriendEvent {

}
