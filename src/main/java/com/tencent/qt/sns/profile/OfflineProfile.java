/*
 * Waits for the proxy logout reply and tells an optional OfflineListener that the user is logged
 * out. The listener is notified for a logout reply whether or not its payload parses, and also
 * when the request times out, so callers get the same signal however the request ends.
 */
package com.tencent.qt.sns.profile;

import com.squareup.wire.Wire;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.net.MessageHandler;
import com.tencent.qt.base.net.Request;
import com.tencent.qtcf.common2.ALog;
import com.tencent.qtcf.protocol.qtxproxy.SLogoutRsp;
import com.tencent.qtcf.protocol.qtxproxy.proxy_3101_subcmd;
import com.tencent.qtcf.protocol.qtxproxy.proxy_cmd;

public class OfflineProfile implements MessageHandler {
	private static final ALog.ALogger LOG = new ALog.ALogger("OfflineProfile");
	/**
	 * When null, the notification is skipped.
	 */
	OfflineListener listener;

	@Override
	public boolean match(int command, int subcmd, int seqno) {
		return false;
	}

	@Override
	public void onMessage(Request request, Message rsp) {
		if (rsp.command == proxy_cmd.CMD_PROXY.getValue()) {
			if (proxy_3101_subcmd.SUBCMD_PROXY_LOGOUT.getValue() == rsp.subcmd)
			{
				try {
					SLogoutRsp offlineRsp = QTWire.getWire().parseFrom(rsp.payload, SLogoutRsp.class);
					Wire.get(offlineRsp.result, SLogoutRsp.DEFAULT_RESULT).intValue();
				} catch (Exception e) {
					LOG.verbose("logout message exception: " + e);
				} finally {
					// Placed in finally so that a payload which fails to parse still notifies the
					// listener.
					notifyListener();
				}
			}
		}
	}

	private void notifyListener() {
		if (listener != null)
			listener.onLoggedOut();
	}

	@Override
	public void onTimeout(Request request) {
		LOG.verbose("logout message timeout");
		notifyListener();
	}

	public static abstract interface OfflineListener {
		public abstract void onLoggedOut();
	}

}
