/*
 * Sends group chat requests to the chat manager service and reports each outcome to one listener.
 * The delete, append and modify methods each build a request carrying the current session id and
 * the target chat session id, send it with this object as handler and return the engine's result.
 * Replies come back through onMessage, which picks a parser by subcommand. Each parser decodes the
 * payload and calls the matching listener method, passing -1 and null when the payload cannot be
 * decoded.
 */
package com.tencent.qt.sns.profile;

import com.squareup.wire.Wire;
import com.tencent.common.log.TLog;
import com.tencent.common.util.ByteStringUtils;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.net.MessageHandler;
import com.tencent.qt.base.net.NetworkEngine;
import com.tencent.qt.base.net.Request;
import com.tencent.qt.base.protocol.chat.chatmgrsvr.AppendChatMemberReq;
import com.tencent.qt.base.protocol.chat.chatmgrsvr.AppendChatMemberResp;
import com.tencent.qt.base.protocol.chat.chatmgrsvr.DeleteChatMemberReq;
import com.tencent.qt.base.protocol.chat.chatmgrsvr.DeleteChatSessionResp;
import com.tencent.qt.base.protocol.chat.chatmgrsvr.ModifyChatSessionReq;
import com.tencent.qt.base.protocol.chat.chatmgrsvr.ModifyChatSessionResp;
import com.tencent.qt.base.protocol.chat.chatmgrsvr.chatmgrsvr_cmd_types;
import com.tencent.qt.base.protocol.chat.chatmgrsvr.chatmgrsvr_subcmd_types;
import com.tencent.qt.base.protocol.chat.datasvr.ChatMemberInfo;
import com.tencent.qt.sns.datacenter.DataCenter;
import com.tencent.qt.sns.db.user.User;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okio.ByteString;

/**
 * 群会话操作相关
 */
public class GroupSessionProfile implements MessageHandler {
	/**
	 * One member to add or remove; userId is always encoded into the request, while a null nick
	 * just leaves that member's group nickname unset.
	 */
	public static class UserInfo {
		String userId;
		String nick;
		
		public UserInfo(String userId, String nick) {
			this.userId = userId;
			this.nick = nick;
		}
	}
	
	public interface OnGroupProfileListener {
		/**
		 * 添加群成员回调
		 * @param chatSessionId 群ID
		 * @param result 结果
		 */
		void onAppendChatMember(int result, String chatSessionId,String errorMsg);
		
		/**
		 * 删除群成员回调
		 * @param chatSessionId 群ID
		 * @param result 结果
		 */
		void onDeleteChatMember(int result, String chatSessionId);
		
		/**
		 * 修改群名称回调
		 * @param chatSessionId 群ID
		 * @param result 结果
		 */
		void onModifyChatSession(int result, String chatSessionId);
	}
	
	/**
	 * Single receiver for all three callbacks; with no listener set, replies are still parsed and
	 * then dropped.
	 */
	OnGroupProfileListener listener;
	
	public void setListener(OnGroupProfileListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Member entries are built from userIds in list order, and an empty list still sends a request
	 * with no members. The sender's nickname comes from DataCenter.getUserFromNet for the current
	 * session id, and an empty string is sent when that returns null.
	 */
	public int deleteChatMembers(List<UserInfo> userIds, String chatSessionId) {
		DeleteChatMemberReq.Builder builder = new DeleteChatMemberReq.Builder();
		builder.user_id(AuthorizeSession.getInstance().getSessionId());
		User user =  DataCenter.getInstance().getUserFromNet(AuthorizeSession.getInstance().getSessionId(), null);
		builder.nick_name(ByteString.encodeUtf8(user == null ? "" : user.name));
		builder.chat_session_id(chatSessionId);
		
		List<ChatMemberInfo> mi =  new ArrayList<ChatMemberInfo>();
		for (UserInfo userId : userIds) {
			ChatMemberInfo.Builder b = new ChatMemberInfo.Builder();
			b.user_id(ByteString.encodeUtf8(userId.userId));
			
			if(userId.nick != null) {
				b.group_user_nick(ByteStringUtils.encodeUtf8(userId.nick));
			}
			
			mi.add(b.build());
		}
		builder.members_list(mi);
		
		byte[] body = builder.build().toByteArray();
		return NetworkEngine.shareEngine().sendRequest(chatmgrsvr_cmd_types.CMD_CHATMGRSVR.getValue(), chatmgrsvr_subcmd_types.SUBMCD_DELETE_CHAT_MEMBER.getValue(), body, this);
	}
	
	/**
	 * Builds the same request fields as deleteChatMembers but sends them under the append
	 * subcommand, so the reply is handled by onAppendChatMemberResponse.
	 */
	public int appendChatMembers(List<UserInfo> userIds, String chatSessionId) {
		AppendChatMemberReq.Builder builder = new AppendChatMemberReq.Builder();
		builder.user_id(AuthorizeSession.getInstance().getSessionId());
		User user =  DataCenter.getInstance().getUserFromNet(AuthorizeSession.getInstance().getSessionId(), null);
		builder.nick_name(ByteString.encodeUtf8(user == null ? "" : user.name));
		builder.chat_session_id(chatSessionId);
		
		List<ChatMemberInfo> mi =  new ArrayList<ChatMemberInfo>();
		for (UserInfo info : userIds) {
			ChatMemberInfo.Builder b = new ChatMemberInfo.Builder();
			b.user_id(ByteString.encodeUtf8(info.userId));
			
			if(info.nick != null) {
				b.group_user_nick(ByteStringUtils.encodeUtf8(info.nick));
			}
			
			mi.add(b.build());
		}
		builder.members_list(mi);
		
		byte[] body = builder.build().toByteArray();
		return NetworkEngine.shareEngine().sendRequest(chatmgrsvr_cmd_types.CMD_CHATMGRSVR.getValue(), chatmgrsvr_subcmd_types.SUBMCD_APPEND_CHAT_MEMBER.getValue(), body, this);
	}
	
	/**
	 * 添加群成员，带LBS数据
	 * @param userIds 用户列表
	 * @param chatSessionId 群ID
	 * @param lbsInfo LBS信息
	 */
	public int appendChatMembersWithLbs(List<UserInfo> userIds, String chatSessionId,String lbsInfo)
	{
		// Stays -1 when any exception is thrown while building or sending, so callers get -1
		// instead of an exception.
		int len = -1;
		
		try {
			AppendChatMemberReq.Builder builder = new AppendChatMemberReq.Builder();
			builder.user_id(AuthorizeSession.getInstance().getSessionId());
			User user =  DataCenter.getInstance().getUserFromNet(AuthorizeSession.getInstance().getSessionId(), null);
			builder.nick_name(ByteString.encodeUtf8(user == null ? "" : user.name));
			builder.chat_session_id(chatSessionId);
			// This lbs_info field is the only difference from appendChatMembers; the reply comes
			// back under the same subcommand and reaches the same callback.
			builder.lbs_info(ByteString.encodeUtf8(lbsInfo));
			
			List<ChatMemberInfo> mi =  new ArrayList<ChatMemberInfo>();
			for (UserInfo info : userIds) {
				ChatMemberInfo.Builder b = new ChatMemberInfo.Builder();
				b.user_id(ByteString.encodeUtf8(info.userId));
				
				if(info.nick != null) {
					b.group_user_nick(ByteStringUtils.encodeUtf8(info.nick));
				}
				
				mi.add(b.build());
			}
			
			builder.members_list(mi);
			
			byte[] body = builder.build().toByteArray();
			len = NetworkEngine.shareEngine().sendRequest(chatmgrsvr_cmd_types.CMD_CHATMGRSVR.getValue(), chatmgrsvr_subcmd_types.SUBMCD_APPEND_CHAT_MEMBER.getValue(), body, this);
			
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		
		
		return len;
	}
	
	/**
	 * userNickName is optional and set only when non-null, while chatSessionName is always encoded
	 * and sent. Unlike the member requests, no sender nickname is looked up.
	 */
	public int modifyChatSession(String chatSessionName, String chatSessionId,String userNickName) {
		ModifyChatSessionReq.Builder builder = new ModifyChatSessionReq.Builder();
		builder.user_id(AuthorizeSession.getInstance().getSessionId());
		builder.chat_session_id(chatSessionId);
		builder.session_name(ByteString.encodeUtf8(chatSessionName));
		
		if(userNickName != null)
		{
			builder.user_nick_name(ByteString.encodeUtf8(userNickName));
		}
		
		byte[] body = builder.build().toByteArray();
		return NetworkEngine.shareEngine().sendRequest(chatmgrsvr_cmd_types.CMD_CHATMGRSVR.getValue(), chatmgrsvr_subcmd_types.SUBMCD_MODIFY_CHAT_SESSION.getValue(), body, this);
	}

	/**
	 * Returns false for every input.
	 */
	@Override
	public boolean match(int cmd, int subCmd, int context) {
		return false;
	}

	@Override
	public void onMessage(Request request, Message response) {
		// Messages whose command or subcommand match none of the three requests are ignored.
		if (chatmgrsvr_cmd_types.CMD_CHATMGRSVR.getValue() == response.command && chatmgrsvr_subcmd_types.SUBMCD_APPEND_CHAT_MEMBER.getValue() == response.subcmd) {
			onAppendChatMemberResponse(response);
		} else if (chatmgrsvr_cmd_types.CMD_CHATMGRSVR.getValue() == response.command && chatmgrsvr_subcmd_types.SUBMCD_DELETE_CHAT_MEMBER.getValue() == response.subcmd) {
			onDeleteChatMemberResponse(response);
		} else if (chatmgrsvr_cmd_types.CMD_CHATMGRSVR.getValue() == response.command && chatmgrsvr_subcmd_types.SUBMCD_MODIFY_CHAT_SESSION.getValue() == response.subcmd) {
			onModifyChatSessionResponse(response);
		}
	}

	/**
	 * Timeouts produce no callback, so a listener waiting for a reply hears nothing if none
	 * arrives.
	 */
	@Override
	public void onTimeout(Request request) {
	}
	
	/**
	 * Decodes the reply with the DeleteChatSessionResp type and reports its result; the chat
	 * session id is passed only when the result is 0, and null otherwise.
	 */
	private void onDeleteChatMemberResponse(Message response) {
		try {
			DeleteChatSessionResp resp = QTWire.getWire().parseFrom(response.payload, DeleteChatSessionResp.class);
			int result = Wire.get(resp.result, DeleteChatSessionResp.DEFAULT_RESULT);
			String chatSessionId = null;
			if (result == 0) {
				chatSessionId = Wire.get(resp.chat_session_id, "");
			}
			
			if (listener != null) {
				listener.onDeleteChatMember(result, chatSessionId);
			}
		}
		catch (IOException e) {
			TLog.printStackTrace(e);
			
			if (listener != null) {
				listener.onDeleteChatMember(-1, null);
			}
		}
	}
	
	/**
	 * On success the listener gets the session id and a null error message. On failure it gets a
	 * null id and the reply's error text, or the default message when the reply carries none,
	 * decoded as UTF-8.
	 */
	private void onAppendChatMemberResponse(Message response) {
		try {
			AppendChatMemberResp resp = QTWire.getWire().parseFrom(response.payload, AppendChatMemberResp.class);
			int result = Wire.get(resp.result, AppendChatMemberResp.DEFAULT_RESULT);
			String chatSessionId = null;
			ByteString errorMsg = null;
			if (result == 0) {
				chatSessionId = Wire.get(resp.chat_session_id, "");
			}else{
				errorMsg = Wire.get(resp.error_msg, AppendChatMemberResp.DEFAULT_ERROR_MSG);
			}
			
			if (listener != null) {
				listener.onAppendChatMember(result, chatSessionId,errorMsg!= null ?errorMsg.utf8() :null);
			}
		}
		catch (IOException e) {
			TLog.printStackTrace(e);
			
			// A payload that cannot be decoded is reported as -1 with a null id and a null
			// message.
			if (listener != null) {
				listener.onAppendChatMember(-1, null,null);
			}
		}
	}
	
	/**
	 * Follows the delete handler's pattern: the chat session id is passed only when the result is
	 * 0, and -1 with null when decoding fails.
	 */
	private void onModifyChatSessionResponse(Message response) {
		try {
			ModifyChatSessionResp resp = QTWire.getWire().parseFrom(response.payload, ModifyChatSessionResp.class);
			int result = Wire.get(resp.result, ModifyChatSessionResp.DEFAULT_RESULT);
			String chatSessionId = null;
			if (result == 0) {
				chatSessionId = Wire.get(resp.chat_session_id, "");
			}
			
			if (listener != null) {
				listener.onModifyChatSession(result, chatSessionId);
			}
		}
		catch (IOException e) {
			TLog.printStackTrace(e);
			
			if (listener != null) {
				listener.onModifyChatSession(-1, null);
			}
		}
	}
}
