/*
 * Sends a request for a chest's gift CD key over NetworkEngine and reports the outcome to one
 * listener. requestCdKey splits the chest key, wraps a GetCDKEYFromChestReq inside a
 * CollectClipProto, and passes this object as the handler. The reply comes back through onMessage,
 * which checks command and subcommand before handleResponse parses it. Every outcome, including a
 * parse failure or a timeout, ends in one onResult call with a result code, and cdKey and giftName
 * are non-null only on the success path.
 */
package com.tencent.qtcf.grabzone.zonecontent;

import com.squareup.wire.Wire;
import com.tencent.common.log.TLog;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.net.MessageHandler;
import com.tencent.qt.base.net.NetworkEngine;
import com.tencent.qt.base.net.Request;
import com.tencent.qt.base.protocol.cf.personplay.ChestKey;
import com.tencent.qt.base.protocol.cf.personplay.CollectClipProto;
import com.tencent.qt.base.protocol.cf.personplay.GetCDKEYFromChestReq;
import com.tencent.qt.base.protocol.cf.personplay.GetCDKEYFromChestRsp;
import com.tencent.qt.base.protocol.cf.personplay.UserKey;
import com.tencent.qt.base.protocol.cf.personplay.grabland_personplay_cmd_type;
import com.tencent.qt.base.protocol.cf.personplay.grabland_personplay_subcmd_type;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.profile.QTWire;
import com.tencent.qtcf.grabzone.datastructure.ChestInfo;

import java.io.IOException;

public class BoxGetCDKeyProfile implements MessageHandler{
	
	/**
	 * Receives every result; each callback site checks it for null, so outcomes are dropped when
	 * no listener is set.
	 */
	OnBoxGetCDKeyProfileListener	 listener;
	
	public void setListener(OnBoxGetCDKeyProfileListener listener) {
		this.listener = listener;
	}
	
	/**
	 * 获取礼包CDKey
	 * 
	 * @param chestKey 宝箱key，格式为 chestListKey&chestSubKey
	 * @param giftAreaId 所在游戏的区id
	 * @param chestType 宝箱类型
	 * 
	 * @return 请求序号，未发送时返回-1
	 */
	public int requestCdKey(String chestKey, int giftAreaId, int chestType) {
		int sequence = -1;
		if (null == chestKey) {
			return sequence;
		}
		String sessionId = AuthorizeSession.getInstance().getSessionId();
		// Area id 0 and the fixed game id go into every request, with the current session id as
		// uuid.
		UserKey userKey = buildUserKey(sessionId, 0, 2104833);
		// Only keys containing '&' are sent, and String.split drops trailing empty parts: "L&S"
		// gives ["L","S"] and is sent, "L&" gives ["L"] and returns -1, and for "L&S&X" only the
		// first two parts are used.
		if (chestKey.contains("&")) {
			String[] info = chestKey.split("&");
			if (info.length >= 2) {
				// The caller's chestType is converted by ChestInfo.toProtoChestType before it goes
				// on the wire.
				int valChestType = ChestInfo.toProtoChestType(chestType);
				GetCDKEYFromChestReq.Builder chestRequestBuilder = new GetCDKEYFromChestReq.Builder();
				chestRequestBuilder.user_key(userKey)
						.chest_key(buildChestKey(info[0], info[1])).gift_area_id(giftAreaId)
						.chest_type(valChestType);
				CollectClipProto.Builder collectClipProtoBuilder = new CollectClipProto.Builder();
				collectClipProtoBuilder.get_cdkey_from_chest_req(chestRequestBuilder.build());
				// The sequence is whatever sendRequest returns, and this instance receives the
				// reply or the timeout.
				sequence = NetworkEngine.shareEngine().sendRequest(
						grabland_personplay_cmd_type.CMD_GRABLAND_PERSONPLAY.getValue(),
						grabland_personplay_subcmd_type.SUBCMD_GET_CDKEY_FROM_CHEST.getValue(),
						collectClipProtoBuilder.build().toByteArray(), this);
			}
		}

		return sequence;
	}
	
	private UserKey buildUserKey(String sessionId, int areaId, int gameId) {
		UserKey.Builder userKeyBuilder = new UserKey.Builder();
		userKeyBuilder.area_id(areaId);
		userKeyBuilder.game_id(gameId);
		userKeyBuilder.uuid(sessionId);
		return userKeyBuilder.build();
	}
	
	private ChestKey buildChestKey(String chestListKey, String chestSubKey) {
		ChestKey.Builder chestKeyBuilder = new ChestKey.Builder();
		chestKeyBuilder.chest_list_key(chestListKey);
		chestKeyBuilder.chest_sub_key(chestSubKey);
		return chestKeyBuilder.build();
	}

	@Override
	public boolean match(int cmd, int subCmd, int resultCode) {
		// Returns false for any arguments; the response is filtered in onMessage instead.
		return false;
	}

	@Override
	public void onMessage(Request request, Message message) {
		if (grabland_personplay_cmd_type.CMD_GRABLAND_PERSONPLAY.getValue() == message.command
				&& grabland_personplay_subcmd_type.SUBCMD_GET_CDKEY_FROM_CHEST.getValue() == message.subcmd) {
			handleResponse(message);
		}
		
	}

	private void handleResponse(Message message) {
		
		try {
			// 仅用于保留对 IOException 的捕获
			if (false) {
				throw new IOException();
			}
			CollectClipProto res = QTWire.getWire().parseFrom(message.payload, CollectClipProto.class);
			int result = Wire.get(res.result, CollectClipProto.DEFAULT_RESULT);
			Wire.get(res.echo_buf, CollectClipProto.DEFAULT_ECHO_BUF).utf8();
			// Result codes other than 0 and 51 end here with a null key and name, while 51
			// continues down the success path and reaches the listener unchanged if a gift name is
			// present.
			if (result != 0 && result != 51) {
				if (listener != null) {
					listener.onResult(result, null, null);
				}
				return;
			}
			
			GetCDKEYFromChestRsp rsp = Wire.get(res.get_cdkey_from_chest_rsp, null);
			String cdKey = null;
			String giftName = null;
			if (rsp != null) {
				cdKey = Wire.get(rsp.cdkey, null);
				giftName = Wire.get(rsp.gift_name, null);
			}
			
			// A missing gift name replaces the result with 255 even when the server said 0 or 51
			// and sent a cdKey; for example, result 0 with no get_cdkey_from_chest_rsp gives
			// onResult(255, null, null).
			if (giftName == null) {
				result = 255;
			}
			if (listener != null) {
				listener.onResult(result, cdKey, giftName);
			}
			
		} catch (IOException e) {
			// A payload that fails to parse is logged and reported as 254.
			TLog.logException(e);
			if (listener != null) {
				listener.onResult(254, null, null);
			}
		}
		
	}

	@Override
	public void onTimeout(Request request) {
		if (listener != null) {
			// A timeout is reported as 253 with no key or name.
			listener.onResult(253, null, null);
		}
	}
	
	
	public interface OnBoxGetCDKeyProfileListener {
		void onResult(int result, String cdKey, String giftName);
	}

}
