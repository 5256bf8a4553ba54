/*
 * Sends QT login and logout requests to the service proxy using the uuid, token and openId stored
 * by init, and reports the server's replies to one listener. init must run first, because login
 * and logout refuse to send while uuid or token is null or empty. Both return only whether
 * NetworkEngine accepted the request, not whether the server agreed; the result comes through
 * loginHandler or logoutHandler. Timeouts are only logged, so the listener hears nothing for them.
 */
package com.tencent.qt.sns.login.loginservice;

import android.text.TextUtils;

import com.tencent.common.beacon.BeaconHelper;
import com.tencent.common.log.TLog;
import com.tencent.common.pb.wire.WireHelper;
import com.tencent.qt.alg.util.CollectionUtils;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.net.MessageHandler;
import com.tencent.qt.base.net.NetworkEngine;
import com.tencent.qt.base.net.Request;
import com.tencent.qt.base.protocol.serviceproxy.QTLoginReq;
import com.tencent.qt.base.protocol.serviceproxy.QTLoginRsp;
import com.tencent.qt.base.protocol.serviceproxy.QTLogoutReq;
import com.tencent.qt.base.protocol.serviceproxy.QTLogoutRsp;
import com.tencent.qt.base.protocol.serviceproxy.serviceproxy_cmd_types;
import com.tencent.qt.base.protocol.serviceproxy.serviceproxy_subcmd;

public class ProxyAuthorizer {
	private static ProxyAuthorizer instance = null;
	private String openId;
	private String uuid;
	private byte[] token;
	private ServiceProxyLoginListener listener;

	/**
	 * match accepts every message. The reported code starts as the message header result and is
	 * replaced by the decoded body's result and errMsg. If decoding throws or yields null, the
	 * header result goes to the listener with a null message.
	 */
	private MessageHandler loginHandler = new MessageHandler() {
		@Override
		public boolean match(int type, int main_cmd, int sub_cmd) {
			return true;
		}

		@Override
		public void onMessage(Request request, Message msg) {
			int result = msg.result;
			String errMsg = null;
			try {
				QTLoginRsp logoutRsp = WireHelper.wire().parseFrom(msg.payload,
						QTLoginRsp.class);
				if (logoutRsp != null) {
					result = logoutRsp.result;
					errMsg = logoutRsp.errMsg;
				}
			} catch (Exception e) {
				TLog.i("login.ProxyAuthorizer", "", e);
			}
			if (ProxyAuthorizer.this.listener != null)
				ProxyAuthorizer.this.listener.onLoginResult(result, errMsg);
		}

		@Override
		public void onTimeout(Request request) {
			TLog.e("login.ProxyAuthorizer", "onTimeout:" + request);
		}
	};

	/**
	 * Unlike loginHandler, this handler calls the listener only when the body decodes; a null or
	 * failed decode gives no callback.
	 */
	private MessageHandler logoutHandler = new MessageHandler() {
		@Override
		public boolean match(int type, int main_cmd, int sub_cmd) {
			return true;
		}

		@Override
		public void onMessage(Request request, Message msg) {
			try {
				QTLogoutRsp rspData = WireHelper.wire().parseFrom(msg.payload,
						QTLogoutRsp.class);
				if ((rspData != null) && (ProxyAuthorizer.this.listener != null))
					ProxyAuthorizer.this.listener.onLogoutResult(
							rspData.result, rspData.errMsg);
			} catch (Exception e) {
				TLog.printStackTrace(e);
			}
		}

		@Override
		public void onTimeout(Request request) {
			TLog.e("login.ProxyAuthorizer", "logout timeout:" + request);
		}
	};

	/**
	 * The token array is stored by reference, so later changes to the caller's array show up in
	 * later requests.
	 */
	public void init(String uuid, byte[] token, String openId) {
		TLog.i("login.ProxyAuthorizer", "init with:uuid=" + uuid);
		this.uuid = uuid;
		this.token = token;
		this.openId = openId;
	}

	public void setListener(ServiceProxyLoginListener listener) {
		this.listener = listener;
	}

	/**
	 * Only uuid and token are checked here; openId is not.
	 */
	public boolean login() {
		boolean sent = false;
		if (TextUtils.isEmpty(this.uuid))
			TLog.e("login.ProxyAuthorizer", "ProxyAuthorizer.login failed as uuid is invalid");
		else if (CollectionUtils.isBytesEmpty(this.token))
			TLog.e("login.ProxyAuthorizer", "ProxyAuthorizer.login failed as token is invalid");
		else {
			QTLoginReq.Builder builder = new QTLoginReq.Builder();
			builder.openid(okio.ByteString.encodeUtf8(openId));
			builder.uuid(okio.ByteString.encodeUtf8(uuid));
			builder.qt_token(okio.ByteString.of(token, 0, token.length));
			String machineCode = BeaconHelper.getQimei();
			builder.machine_code(okio.ByteString.encodeUtf8(machineCode));
			byte[] sByte = builder.build().toByteArray();

			// The token travels both inside the encoded body and as the signature argument, and a
			// return of -1 means the request was not sent.
			sent = NetworkEngine.shareEngine().sendRequestWithSignature(
					4,
					serviceproxy_cmd_types.CMD_SERVICEPROXY.getValue(),
					serviceproxy_subcmd.SUBCMD_SERVICEPROXY_QTLOGIN_EXT.getValue(),
					sByte, null, null, this.loginHandler, null, 20000, token) != -1L;

		}
		return sent;
	}

	public boolean logout() {
		boolean ret = true;
		if ((this.uuid == null) || (this.token == null)
				|| (this.uuid.length() == 0) || (this.token.length == 0)) {
			TLog.e("login.ProxyAuthorizer", "logout failed:uuid=" + this.uuid
					+ " token is null = " + (this.token == null));
			ret = false;
		} else {
			QTLogoutReq.Builder builder = new QTLogoutReq.Builder();
			builder.openid(okio.ByteString.encodeUtf8(this.openId));
			builder.uuid(okio.ByteString.encodeUtf8(this.uuid));
			builder.qt_token(okio.ByteString.of(this.token, 0, this.token.length));
			builder.machine_code(okio.ByteString.encodeUtf8(BeaconHelper.getQimei()));
			byte[] sByte = builder.build().toByteArray();
			// Unlike login, logout goes through plain sendRequest without a signature.
			ret = NetworkEngine.shareEngine().sendRequest(
					serviceproxy_cmd_types.CMD_SERVICEPROXY.getValue(),
					serviceproxy_subcmd.SUBCMD_SERVICEPROXY_QTLOGOUT.getValue(),
					sByte, this.logoutHandler) != -1L;
		}
		return ret;
	}

	/**
	 * code is the decoded server result, or, for login, the message header result when the body
	 * can't be decoded.
	 */
	public static interface ServiceProxyLoginListener {
		void onLoginResult(int code, String message);

		void onLogoutResult(int code, String message);
	}
}
