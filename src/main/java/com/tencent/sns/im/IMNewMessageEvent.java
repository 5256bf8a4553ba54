/*
 * Event object carrying a message count in its only field.
 */
package com.tencent.sns.im;

/**
 * IM消息事件
 */
public class IMNewMessageEvent {

	public int messageCount;
}
