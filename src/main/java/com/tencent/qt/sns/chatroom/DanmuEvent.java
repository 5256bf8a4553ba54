/*
 * Mutable public holder that pairs a text with a count.
 */
package com.tencent.qt.sns.chatroom;

public class DanmuEvent {
    public int count;
    public String text;
    public DanmuEvent(String text, int count){
        this.count = count;
        this.text = text;
    }
}
