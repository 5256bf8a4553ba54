/*
 * Routes network broadcasts for two command codes. match accepts only command 65535 or 65536.
 * onBroadcast sends 65535 to channel-event handling and 65536 to acknowledgement handling. For
 * channel events on channel type 0, subcommand 1 posts a NetworkDidConnectEvent through the
 * NotificationCenter singleton, while subcommands 2 and 3 call an overridable refresh hook that
 * does nothing here.
 */
package com.tencent.qt.sns;

import com.tencent.qt.base.net.BroadcastHandler;
import com.tencent.qt.base.net.ChannelBroadcast;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.notification.NotificationCenter;
import com.tencent.qt.sns.base.push.NetworkDidConnectEvent;

public class ChannelEventDispatcher implements BroadcastHandler {
	@Override
	public boolean match(int command, int subcmd, int channelType) {
		switch (command) {
			// channel event / ack broadcast commands
			case 65535:
			case 65536:
				return true;
			default:
				break;
			}
		return false;
	}

	@Override
	public void onBroadcast(Message msg) {
		switch (msg.command) {
			case 65535: {
				handleChannelEvent(msg);
			} break;
			case 65536: {
				handleAck(msg);
			} break;
		}		
	}

	private void handleAck(Message msg) {
		if (msg.subcmd == 1) {
		}
	}

	private void handleChannelEvent(Message msg) {
		// The cast assumes every 65535 message is a ChannelBroadcast; any other Message type
		// throws ClassCastException here.
		ChannelBroadcast broadcast = (ChannelBroadcast) msg;
		// Comparing with '\0' is a comparison with 0, so broadcasts for any nonzero channel type
		// return without effect.
		if (broadcast.getChannelType() != '\0') {
			return;
		}
		switch (msg.subcmd) {
			// network connected
			case 1: {
				postNetworkConnected();
			}
			break;
			case 2:
			case 3:
			onChannelRefresh();
			break;
		}
	}
	protected void postNetworkConnected() {
		NetworkDidConnectEvent event = new NetworkDidConnectEvent();
		NotificationCenter.getInstance().post(event);
	}
	protected void onChannelRefresh() {
	}
}
