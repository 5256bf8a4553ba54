/*
 * Creates a chat room for a grab land: builds a CreateGroupChatFromGrablandReq wrapped in
 * CollectClipProto, sends it through NetworkEngine with this object as handler, and turns the
 * reply into a stored conversation. The session name and the caller's listener live in fields
 * until onMessage or onTimeout reports back, so calling createChatRoom again before the reply
 * replaces both. The listener gets failure with a null id when the send is refused, times out, or
 * the reply carries a nonzero result.
 */
package com.tencent.qtcf.grabzone.chatgroup;

import android.text.TextUtils;

import com.squareup.wire.Wire;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.net.MessageHandler;
import com.tencent.qt.base.net.NetworkEngine;
import com.tencent.qt.base.net.Request;
import com.tencent.qt.base.protocol.cf.personplay.CollectClipProto;
import com.tencent.qt.base.protocol.cf.personplay.CreateGroupChatFromGrablandReq;
import com.tencent.qt.base.protocol.cf.personplay.CreateGroupChatFromGrablandRsp;
import com.tencent.qt.base.protocol.cf.personplay.UserKey;
import com.tencent.qt.base.protocol.cf.personplay.grabland_personplay_cmd_type;
import com.tencent.qt.base.protocol.cf.personplay.grabland_personplay_subcmd_type;
import com.tencent.qt.base.protocol.chat.chatmgrsvr.CreateChatSessionReq;
import com.tencent.qt.base.protocol.chat.chatmgrsvr.CreateChatSessionResp;
import com.tencent.qt.base.protocol.chat.datasvr.ChatMemberInfo;
import com.tencent.qt.base.protocol.gamecycle.SessionType;
import com.tencent.qt.sns.activity.chat.ChatManager;
import com.tencent.qt.sns.db.chat.Conversation;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.profile.QTWire;
import com.tencent.qtcf.grabzone.datastructure.CfUserInfo;

import java.util.ArrayList;
import java.util.List;

import okio.ByteString;

/**
 * 创建地图聊天室
 */
public class CreateChatRoomProfile implements MessageHandler {

	private String sessionName;
	private OnDataListener listener;

	public interface OnDataListener {
		public void onResult(boolean result, String strSessionId);
	}

	/**
	 * Example: a 20-character nickname keeps its first 17 characters and gains the 3-character
	 * suffix, giving 20, the limit buildSessionRequest also enforces.
	 */
	public void createChatRoom(final int grabMapId, String nickName, OnDataListener listener) {
		String sessionId = AuthorizeSession.getInstance().getSessionId();
		if (!TextUtils.isEmpty(nickName) && nickName.length() > 17) {
			nickName = nickName.substring(0, 17);
		}
		sessionName = nickName + "聊天室";
		this.listener = listener;
		CreateGroupChatFromGrablandReq.Builder clip = new CreateGroupChatFromGrablandReq.Builder();
		clip.user_key(buildUserKey(new CfUserInfo(sessionId)));
		clip.land_id(grabMapId);
		clip.create_chat_session_req(buildSessionRequest());
		CollectClipProto.Builder proto = new CollectClipProto.Builder();
		proto.create_group_chat_from_grabland_req(clip.build());
		byte[] protoByte = proto.build().toByteArray();

		// A negative return means the request was not sent, so failure is reported at once;
		// otherwise the result arrives through onMessage or onTimeout.
		if (NetworkEngine.shareEngine().sendRequest(grabland_personplay_cmd_type.CMD_GRABLAND_PERSONPLAY.getValue(), grabland_personplay_subcmd_type.SUBCMD_CREATE_GROUP_CHAT_FROM_GRABLAND.getValue(), protoByte, this) < 0) {
			if (this.listener != null) {
				this.listener.onResult(false, null);
			}
		}
	}

	private UserKey buildUserKey(CfUserInfo ui) {
		UserKey.Builder key = new UserKey.Builder();
		// The area id is the user info's userId narrowed to int; the game id is a fixed constant.
		key.area_id((int) ui.userId);
		key.game_id(2104833);
		key.uuid(ui.userName);
		return key.build();
	}

	private CreateChatSessionReq buildSessionRequest() {
		List<String> users;
		users = new ArrayList<String>();
		AuthorizeSession authorizeSession = AuthorizeSession.getInstance();
		// The list starts empty, so the current session id is always added and is the only member.
		if (!users.contains(AuthorizeSession.getInstance().getSessionId())) {
			users.add(AuthorizeSession.getInstance().getSessionId());
		}
		if (sessionName.length() > 20) {
			sessionName = sessionName.substring(0, 20);
		}

		CreateChatSessionReq.Builder request = new CreateChatSessionReq.Builder();
		request.owner_id(authorizeSession.getSessionId());
		request.open_id(authorizeSession.getTgpOpenid());
		request.session_type(SessionType.SessLbsMultiUser.getValue());
		request.session_name(ByteString.encodeUtf8(sessionName));

		List<ChatMemberInfo> membersList = new ArrayList<ChatMemberInfo>();
		ChatMemberInfo.Builder member;
		for (String uuid : users) {
			member = new ChatMemberInfo.Builder();
			// The same uuid fills both user_id and open_id of each member entry.
			member.user_id(ByteString.encodeUtf8(uuid));
			member.open_id(ByteString.encodeUtf8(uuid));
			membersList.add(member.build());
		}
		request.members_list(membersList);
		return request.build();
	}

	private void handleResponse(Message msg) {
		String strSessionId = null;
		boolean success = false;
		try {
			CollectClipProto clip = QTWire.getWire().parseFrom(msg.payload, CollectClipProto.class);
			// An absent result field reads as the protocol default, which is then compared with 0.
			if (Wire.get(clip.result, CollectClipProto.DEFAULT_RESULT) == 0) {
				CreateGroupChatFromGrablandRsp rsp = clip.create_group_chat_from_grabland_rsp;
				if (rsp != null) {
					CreateChatSessionResp ccs = rsp.create_chat_session_rsp;
					if (ccs != null && Wire.get(ccs.result, CreateChatSessionResp.DEFAULT_RESULT) == 0) {
						String ownerId = Wire.get(ccs.owner_id, "");
						strSessionId = Wire.get(ccs.chat_session_id, "");
						Conversation conversion = new Conversation();
						conversion.session_id = strSessionId;
						conversion.owner_uuid = ownerId;
						conversion.setDstUuid(ownerId);
						conversion.session_name = sessionName;
						// On success the new session is stored as an LBS conversation owned by,
						// and addressed to, the owner id from the reply, under the requested name.
						ChatManager.getInstance().addLbsConversation(conversion);
						success = true;
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// Any failure during parsing or storing clears an id that may already be set, so the
			// listener never receives an id together with a failure.
			strSessionId = null;
		}

		if (listener != null) {
			listener.onResult(success, strSessionId);
		}
	}

	@Override
	public boolean match(int cmdType, int subCmdType, int msgType) {
		return false;
	}

	@Override
	public void onMessage(Request request, Message msg) {
		// Replies for other commands are ignored and leave the listener uncalled.
		if (grabland_personplay_cmd_type.CMD_GRABLAND_PERSONPLAY.getValue() == msg.command &&
				grabland_personplay_subcmd_type.SUBCMD_CREATE_GROUP_CHAT_FROM_GRABLAND.getValue() == msg.subcmd) {
			handleResponse(msg);
		}
	}

	@Override
	public void onTimeout(Request request) {
		if (listener != null) {
			listener.onResult(false, null);
		}
	}

}
