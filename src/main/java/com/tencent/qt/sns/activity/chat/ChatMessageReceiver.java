/*
 * Handles custom push messages: type "6" raises the chat new-message notification, other types do
 * nothing, and any exception is caught and printed.
 */
package com.tencent.qt.sns.activity.chat;

import com.tencent.qtcf.xgpush.CFOfflineMessageReceiver;

public class ChatMessageReceiver extends CFOfflineMessageReceiver {

	@Override
	protected void onCustomMessage(String msgType, String msgContent) {
		try {
			if ("6".equals(msgType)) {
				ChatNotification.getInstance().notifyNewMessage(this.getContext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
