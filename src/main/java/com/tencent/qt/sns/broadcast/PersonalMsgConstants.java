/*
 * Exposes the chat-room notify business type value, which BroadcastCenter routes to listener type
 * 4.
 */
package com.tencent.qt.sns.broadcast;

import com.tencent.qt.base.protocol.chat.BusinessType;

public class PersonalMsgConstants {
	final static public int CHAT_ROOM_MSG_TYPE = BusinessType.BUSINESS_TYPE_CF_APP_CHAT_ROOM_MSG_NOTIFY.getValue();
}
