// Stand-in for the QT sign-in library's LogoutResponseHandler (com.tencent.qtlogin), which is not in
// the first commit: tells QTXAuthorizeManager's logout sender how its logout request ended.
package com.tencent.qtlogin;

import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.net.MessageHandler;
import com.tencent.qt.base.net.Request;

public class LogoutResponseHandler implements MessageHandler {

	private final QTXAuthorizeManager.LogoutSender sender;

	public LogoutResponseHandler(QTXAuthorizeManager.LogoutSender sender) {
		this.sender = sender;
	}

	@Override
	public void onMessage(Request request, Message response) {
		sender.onLogoutResponse(response.result == 0);
	}

	@Override
	public void onTimeout(Request request) {
		sender.onLogoutSendFailed();
	}

	@Override
	public boolean match(int command, int subcmd, int clientType) {
		return true;
	}
}
