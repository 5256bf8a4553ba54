/*
 * Searches for a user by numeric id and reports the matching UUIDs to a single listener.
 * searchUserId sends the request with this object as its handler. onMessage passes the search
 * reply to handleSearchResponse, which filters the returned profiles and calls onSearchResult,
 * while onTimeout calls onSearchTimeout. The listener should be set before the request is sent,
 * because results that arrive while it is null are not delivered.
 */
package com.tencent.qt.sns.profile;

import com.squareup.wire.Wire;
import com.tencent.common.log.TLog;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.net.MessageHandler;
import com.tencent.qt.base.net.NetworkEngine;
import com.tencent.qt.base.net.Request;
import com.tencent.qt.base.protocol.member.SEARCH_TYPE;
import com.tencent.qt.base.protocol.member.SearchUserInfo;
import com.tencent.qt.base.protocol.member.SearchUserInfoReq;
import com.tencent.qt.base.protocol.member.SearchUserInfoRsp;
import com.tencent.qt.base.protocol.member.UserProfileInfoBase;
import com.tencent.qt.base.protocol.member.profilesvr_game_cycle_cmd_types;
import com.tencent.qt.base.protocol.member.profilesvr_game_cycle_subcmd_types;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okio.ByteString;

public class SearchAccountProfile implements MessageHandler {
	private OnSearchProfileListener listener;

	public void setListener(OnSearchProfileListener listener) {
		this.listener = listener;
	}

	/**
	 * The id is sent as its decimal text in UTF-8; for example, 12345 becomes the bytes of
	 * "12345". Returns the request id that the engine gives back.
	 */
	public int searchUserId(long userId) {
		SearchUserInfoReq.Builder builder = new SearchUserInfoReq.Builder();
		builder.search_type(SEARCH_TYPE.SEARCH_USER_ID.getValue());// 注意此处需要是SEARCH_TYPE.SEARCH_USER_ID搜索类型
		builder.key_value(ByteString.encodeUtf8(String.format("%d", userId)));
		int clientType = 15;
		builder.client_type(clientType);

		int requestId = NetworkEngine.shareEngine().sendRequest(profilesvr_game_cycle_cmd_types.CMD_GAME_CYCLE_BASE.getValue(),
				profilesvr_game_cycle_subcmd_types.SUBCMD_SEARCH_USER_PROFILE.getValue(), builder.build().toByteArray(), this);
		return requestId;
	}

	@Override
	public boolean match(int command, int subcmd, int seqno) {
		return true;
	}

	@Override
	public void onMessage(Request request, Message message) {
		if (profilesvr_game_cycle_cmd_types.CMD_GAME_CYCLE_BASE.getValue() == message.command) {
			if (profilesvr_game_cycle_subcmd_types.SUBCMD_SEARCH_USER_PROFILE.getValue() == message.subcmd) {
				handleSearchResponse(message);
			}
		}
	}

	/**
	 * On result 0 the listener gets the UUID list, which may be empty. On any other result it gets
	 * the code and a null list. If parsing throws IOException, the error is only logged and the
	 * listener is not called. The return value is true in every case.
	 */
	public boolean handleSearchResponse(Message message) {
		try {
			SearchUserInfoRsp respond = QTWire.getWire().parseFrom(message.payload, SearchUserInfoRsp.class);
			int resultCode = Wire.get(respond.result, SearchUserInfoRsp.DEFAULT_RESULT).intValue();
			if (resultCode == 0) {
				// A missing list becomes the protocol default, so the loop never iterates over
				// null.
				List<SearchUserInfo> searchInfoList = Wire.get(respond.user_info_list, SearchUserInfoRsp.DEFAULT_USER_INFO_LIST);
				List<String> searchResultUUIDList = new ArrayList<String>();
				for (SearchUserInfo eachInfo : searchInfoList) {
					UserProfileInfoBase baseInfo = eachInfo.base_user_profile;
					// Only profiles whose can_be_searched value is 0 or 2 are kept; a missing
					// value uses the protocol default.
					if (Wire.get(baseInfo.can_be_searched, UserProfileInfoBase.DEFAULT_CAN_BE_SEARCHED).intValue() == 2 || Wire.get(baseInfo.can_be_searched, UserProfileInfoBase.DEFAULT_CAN_BE_SEARCHED).intValue() == 0) {
						searchResultUUIDList.add(Wire.get(baseInfo.uuid, UserProfileInfoBase.DEFAULT_UUID).utf8());
					}
				}
				if (listener != null) {
					listener.onSearchResult(resultCode, searchResultUUIDList);
				}
			} else {
				if (listener != null) {
					Wire.get(respond.failed_msg, SearchUserInfoRsp.DEFAULT_FAILED_MSG).utf8();
					listener.onSearchResult(resultCode, null);
				}
			}
		} catch (IOException ex) {
			TLog.printStackTrace(ex);
		}
		return true;
	}

	@Override
	public void onTimeout(Request request) {
		if (listener != null) {
			listener.onSearchTimeout();
		}
	}

	public interface OnSearchProfileListener {
		public void onSearchResult(int resultCode, List<String> searchResultUUIDList);

		public void onSearchTimeout();
	}
}
