/*
 * Supplies the service proxy hello exchange for the network engine's HelloHelper interface.
 * getHello builds an encrypted HELLO request with the current time and the stored chat room hello,
 * and isHelloOK accepts a reply only when its body decodes with result 0.
 */
package com.tencent.qt.sns.login.loginservice;

import com.tencent.common.log.TLog;
import com.tencent.common.pb.wire.WireHelper;
import com.tencent.qt.base.net.HelloHelper;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.net.Request;
import com.tencent.qt.base.protocol.serviceproxy.ChatRoomHello;
import com.tencent.qt.base.protocol.serviceproxy.HelloReq;
import com.tencent.qt.base.protocol.serviceproxy.HelloRsp;
import com.tencent.qt.base.protocol.serviceproxy.serviceproxy_cmd_types;
import com.tencent.qt.base.protocol.serviceproxy.serviceproxy_subcmd;

public class ProxyHelper implements HelloHelper {

	private ChatRoomHello chatRoomHello;

	public Request getHello() {
		TLog.i("ProxyHelper", "Create hello req, " + this.chatRoomHello);
		HelloReq.Builder reqBuilder = new HelloReq.Builder();
		reqBuilder.chat_room_hello = this.chatRoomHello;
		// Seconds since the epoch, narrowed to int.
		reqBuilder.cur_time = ((int)(System.currentTimeMillis() / 1000L));
		byte[] reqData = reqBuilder.build().toByteArray();
		return Request.createEncryptRequest(
				serviceproxy_cmd_types.CMD_SERVICEPROXY.getValue(),
				serviceproxy_subcmd.SUBCMD_SERVICEPROXY_HELLO.getValue(),
				reqData, null, null, null);
	}

	public int getHelloInterval() {
		return 0;
	}

	/**
	 * Any failure returns false: a null decode, a nonzero result, or an exception while parsing.
	 * The last two are logged with the reply's sequence number.
	 */
	public boolean isHelloOK(Message resp) {
		boolean ret = true;
		try {
			HelloRsp rsp = WireHelper.wire().parseFrom(resp.payload,
					HelloRsp.class);
			if (rsp == null) {
				TLog.e("ProxyHelper", "server return error");
				ret = false;
			} else {
				int result = rsp.result;
				if (result != 0) {
					TLog.e("ProxyHelper", "hello rsp error, result ="
							+ result + ", seq:" + resp.sequenceNumber);
					ret = false;
				}
			}
		} catch (Exception e) {
			TLog.i("ProxyHelper", "hello rsp message error: " + e + ", seq:"
					+ resp.sequenceNumber, e);
			ret = false;
		}
		return ret;
	}

	/**
	 * Same value as the first argument of the signed login send in ProxyAuthorizer.
	 */
	public int getConnectType() {
		return 4;
	}
}
