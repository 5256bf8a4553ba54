/*
 * Asks the auth server for the proxy addresses of an account and reports the outcome to one
 * listener. startQuery builds a ServiceProxyListReq from the account name, the Beacon QIMEI as
 * machine code and an account type taken from the current session. It sends the request through
 * the shared NetworkEngine with messageHandler as its callback. The handler decodes the
 * ServiceProxyListRsp, pairs each IP with the port at the same index and passes the list to
 * notifyAddresses, while failures go to notifyError. While no listener is set, results and errors
 * are dropped.
 */
package com.tencent.qt.sns.login.loginservice;

import com.tencent.common.beacon.BeaconHelper;
import com.tencent.common.log.TLog;
import com.tencent.common.network.IPAddressUtils;
import com.tencent.common.pb.wire.WireHelper;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.net.MessageHandler;
import com.tencent.qt.base.net.NetworkEngine;
import com.tencent.qt.base.net.Request;
import com.tencent.qt.base.protocol.authsvr.AccountType;
import com.tencent.qt.base.protocol.authsvr.ServiceProxyListReq;
import com.tencent.qt.base.protocol.authsvr.ServiceProxyListRsp;
import com.tencent.qt.base.protocol.authsvr.authsvr_cmd_types;
import com.tencent.qt.base.protocol.authsvr.authsvr_subcmd_types;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qtcf.system.CFApplication;

import java.util.ArrayList;
import java.util.List;

public class HostsQuerier {
	private static String TAG = "login.HostsQuerier";
	/**
	 * Single receiver for results and errors; setListener replaces it, and it may stay null.
	 */
	private OnQueryResultListener listener;

	public interface OnQueryResultListener {
		void onResult(ArrayList<NetworkAddress> hosts);

		void onError(int errorCoe);
	}

	public void setListener(
			OnQueryResultListener onQueryResultListener) {
		this.listener = onQueryResultListener;
	}

	private MessageHandler messageHandler = new MessageHandler() {

		@Override
		public boolean match(int type, int main_cmd, int sub_cmd) {
			return false;
		}

		@Override
		public void onTimeout(Request request) {
			TLog.e(TAG, "hostQurier Timeout");
			notifyError(-3);
		}

		@Override
		public void onMessage(Request request, Message msg) {
			try {
				// A thrown exception or a nonzero result reaches the listener as an error here; a
				// null parse just logs and returns.
				ServiceProxyListRsp rsp = WireHelper.wire().parseFrom(msg.payload, ServiceProxyListRsp.class);
				if (rsp == null) {
					TLog.e(TAG, "ServiceProxyListRsp decode fail");
					return;
				}
				int result = rsp.result;
				if (result != 0) {
					String errmsg = "";
					if (rsp.errmsg != null) {
						errmsg = rsp.errmsg.toString();
					}
					TLog.e(TAG, "ServiceProxyListRsp error: " + "code="
							+ result + "errorMsg=" + errmsg);
					notifyError(result);
					return;
				}
				List<Integer> listServerIp = rsp.iplist;
				List<Integer> listServerPort = rsp.portlist;
				int servIpsCount = listServerIp.size();
				int servPortsCount = listServerPort.size();
				ArrayList<NetworkAddress> list = new ArrayList<NetworkAddress>();
				// The IP list decides how many addresses are built, and ports past the IP count
				// are ignored. For example, 3 IPs with ports [9000] give ports 9000, 8000 and
				// 8000.
				for (int i = 0; i < servIpsCount; i++) {
					Integer servIp = listServerIp.get(i);
					// default port when the server sent fewer ports than ips
					int port = 8000;
					if (i < servPortsCount) {
						port = listServerPort.get(i);
					}
					String ipAddr = IPAddressUtils.ipToString(servIp.intValue());
					TLog.v(TAG, "ip = " + ipAddr + " port = " + port);
					list.add(new NetworkAddress(ipAddr, port));
				}
				notifyAddresses(list);
			} catch (Exception e) {
				TLog.e(TAG, "host query rsp message error: " + e);
				notifyError(-2);
			}
		}
	};

	public void startQuery(String account) {
		TLog.v(TAG, "start query host address, account:" + account);
		ServiceProxyListReq.Builder builder = new ServiceProxyListReq.Builder();
		builder.client_type(0xf);

		String mcode = BeaconHelper.getQimei();

		builder.mcode(okio.ByteString.encodeUtf8(mcode));
		builder.account_name(okio.ByteString.encodeUtf8(account));

		// Defaults to the WeChat code type and switches to QQ only when the session reports the QQ
		// value. The cast requires the application session to be an AuthorizeSession, otherwise a
		// ClassCastException is thrown.
		int accountType = AccountType.AccountType_WeChatCode.getValue();
		if(((AuthorizeSession)CFApplication.getInstance().getSession()).getAccountType() == AccountType.AccountType_QQ.getValue()) {
			accountType = AccountType.AccountType_QQ.getValue();
		}
		builder.account_type(accountType);

		TLog.d(TAG, "type:" + accountType + ", mcode:" + builder.mcode);
		// Only -1 is treated as a failed send; any other return value leaves the outcome to
		// messageHandler.
		long ret = NetworkEngine.shareEngine().sendRequest(
				2,
				authsvr_cmd_types.CMD_AUTHSVR.getValue(),
				authsvr_subcmd_types.SUBCMD_SERVICEPROXY_LIST.getValue(),
				builder.build().toByteArray(), this.messageHandler);

		// -3 means the engine returned -1 for the send, or the request timed out.
		if (ret == -1L)
			notifyError(-3);
	}

	/**
	 * Besides -3, the listener can receive -2 for an exception while handling the reply, or the
	 * server's own nonzero result code.
	 */
	private void notifyError(int error) {
		if (this.listener != null)
			this.listener.onError(error);
	}

	private void notifyAddresses(ArrayList<NetworkAddress> servers) {
		if (this.listener != null)
			this.listener.onResult(servers);
	}
}
