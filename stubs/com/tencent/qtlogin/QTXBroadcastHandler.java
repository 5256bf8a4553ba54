// Stand-in for the QT sign-in library's QTXBroadcastHandler (com.tencent.qtlogin), which is not in
// the first commit: turns NetworkEngine's channel events for the login proxy channel (type 0) and
// its network notice into QTXAuthorizeManager calls. A failed connect or an unreachable network
// ends a running association; a lost connection is re-checked (reconnecting while bound).
package com.tencent.qtlogin;

import com.tencent.qt.base.net.BroadcastHandler;
import com.tencent.qt.base.net.ChannelBroadcast;
import com.tencent.qt.base.net.Message;

public class QTXBroadcastHandler implements BroadcastHandler {

	private static final int PROXY_CHANNEL = 0;

	private final QTXAuthorizeManager manager;

	public QTXBroadcastHandler(QTXAuthorizeManager manager) {
		this.manager = manager;
	}

	@Override
	public boolean match(int command, int subcmd, int clientType) {
		return command == ChannelBroadcast.COMMAND || command == ChannelBroadcast.COMMAND_NETWORK;
	}

	@Override
	public void onBroadcast(Message message) {
		if (message.command == ChannelBroadcast.COMMAND_NETWORK && message.subcmd == 1) {
			manager.onNetworkUnavailable();
			return;
		}
		if (!(message instanceof ChannelBroadcast) || ((ChannelBroadcast) message).getChannelType() != PROXY_CHANNEL) {
			return;
		}
		switch (message.subcmd) {
			case ChannelBroadcast.SUBCMD_CONNECT_FAILED:
				manager.onNetworkUnavailable();
				break;
			case ChannelBroadcast.SUBCMD_DISCONNECTED:
				manager.postNetworkRecheck();
				break;
			default:
				break;
		}
	}
}
