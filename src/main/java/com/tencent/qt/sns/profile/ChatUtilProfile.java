/*
 * Reports to the chat server the highest message sequence received in a chat session, and handles
 * the reply. updateGotMsgSeq sends the request with this object as the handler; onMessage then
 * parses the reply, logging and swallowing parse errors, and onTimeout does nothing.
 */
package com.tencent.qt.sns.profile;

import com.squareup.wire.Wire;
import com.tencent.common.log.TLog;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.net.MessageHandler;
import com.tencent.qt.base.net.NetworkEngine;
import com.tencent.qt.base.net.Request;
import com.tencent.qt.base.protocol.chat.UpdateGotMsgSeqReq;
import com.tencent.qt.base.protocol.chat.UpdateGotMsgSeqResp;
import com.tencent.qt.base.protocol.chat.chatsvr_cmd_types;
import com.tencent.qt.base.protocol.chat.chatsvr_subcmd_types;
import com.tencent.qt.base.protocol.member.SearchUserInfoRsp;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;

import java.io.IOException;

/**
 * 聊天消息序号同步
 * 
 * 
 */
public class ChatUtilProfile implements MessageHandler {

	/**
	 * 更新seq给chatsvr
	 * 
	 * @param chat_session_id
	 * @param got_msg_seq
	 * @return
	 */
	public int updateGotMsgSeq(String chat_session_id, long got_msg_seq) {
		UpdateGotMsgSeqReq.Builder builder = new UpdateGotMsgSeqReq.Builder();
		builder.user_id(AuthorizeSession.getInstance().getSessionId());
		builder.client_type(15);
		builder.chat_session_id(chat_session_id);
		// The sequence is narrowed to int, so values above 2147483647 wrap; for example 2147483648
		// is sent as -2147483648.
		builder.got_msg_seq((int) got_msg_seq);

		byte[] body = builder.build().toByteArray();
		return NetworkEngine
				.shareEngine()
				.sendRequest(
						chatsvr_cmd_types.CMD_CHATSVR.getValue(),
						chatsvr_subcmd_types.SUBMCD_UPDATE_GOT_MSG_SEQ
								.getValue(), body, this);
	}

	@Override
	public boolean match(int cmd, int subcmd, int seqno) {
		// Matches every message without checking the command.
		return true;
	}

	@Override
	public void onMessage(Request request, Message response) {
		// A reply that fails to parse is only logged; no caller is notified.
		try {
			UpdateGotMsgSeqResp rsp = QTWire.getWire().parseFrom(
					response.payload, UpdateGotMsgSeqResp.class);
			int result = Wire.get(rsp.result,
					SearchUserInfoRsp.DEFAULT_RESULT).intValue();
		} catch (IOException e) {
			TLog.printStackTrace(e);
		}
	}

	@Override
	public void onTimeout(Request request) {

	}
}
