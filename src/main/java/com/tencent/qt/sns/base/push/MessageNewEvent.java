package com.tencent.qt.sns.base.push;

/**
 * Describes new messages of one msgType, with the title and short content for the notification.
 */
public class MessageNewEvent {
	/**消息类型**/
	public int msgType;
	/**新消息条数**/
	public int msgCount;
	/**标题**/
	public String title;
	/**简短的通知内容*/
	public String content;
}
