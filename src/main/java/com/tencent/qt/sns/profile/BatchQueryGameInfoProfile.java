/*
 * Implements the message-handler contract with no effect: match always returns false, and the
 * message and timeout callbacks do nothing.
 */
package com.tencent.qt.sns.profile;

import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.net.MessageHandler;
import com.tencent.qt.base.net.Request;

public class BatchQueryGameInfoProfile implements MessageHandler {
	@Override
	public boolean match(int cmd, int subcmd, int seqno) {
		return false;
	}

	@Override
	public void onMessage(Request request, Message response) {
	}

	@Override
	public void onTimeout(Request request) {
	}
	
}
