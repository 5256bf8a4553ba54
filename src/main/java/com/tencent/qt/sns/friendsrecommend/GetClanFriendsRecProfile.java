/*
 * Performs a single request for clan-based friend recommendations. requestClanFriends stores the
 * listener and sends the session's uin and session id with the wanted count, naming this object as
 * the handler. onMessage passes only replies with the matching command and subcommand to
 * handleResponse. handleResponse flattens each clan group into RecommendQQMessage entries and
 * reports them with result 0.
 */
package com.tencent.qt.sns.friendsrecommend;

import com.squareup.wire.Wire;
import com.tencent.common.log.TLog;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.net.MessageHandler;
import com.tencent.qt.base.net.NetworkEngine;
import com.tencent.qt.base.net.Request;
import com.tencent.qt.base.protocol.member.friend_recommend.ClanUser;
import com.tencent.qt.base.protocol.member.friend_recommend.ClanUsers;
import com.tencent.qt.base.protocol.member.friend_recommend.GetClanFriendRecommendReq;
import com.tencent.qt.base.protocol.member.friend_recommend.GetClanFriendRecommendRes;
import com.tencent.qt.base.protocol.member.friend_recommend.friend_recommend_cmd_types;
import com.tencent.qt.base.protocol.member.friend_recommend.friend_recommend_subcmd_types;
import com.tencent.qt.sns.db.user.RecommendQQMessage;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.profile.QTWire;

import java.util.ArrayList;
import java.util.List;

public class GetClanFriendsRecProfile implements MessageHandler{

	public interface OnDataListener{
		void onDataReceived(int result, List<RecommendQQMessage> recommendList);
	} 
	
	/**
	 * The listener field is overwritten on each call, so only the latest caller is notified.
	 * Returns whatever sendRequest returns.
	 */
	public int requestClanFriends(int num, OnDataListener listener){
		this.listener = listener;
		GetClanFriendRecommendReq.Builder builder = new GetClanFriendRecommendReq.Builder();
		builder.uin(AuthorizeSession.getInstance().getUin());//uin
        builder.uuid(AuthorizeSession.getInstance().getSessionId());//uuid
        builder.req_num(num);
        byte[] msg = builder.build().toByteArray();
        return NetworkEngine.shareEngine().sendRequest(friend_recommend_cmd_types.CMD_FRIEND_RECOMMEND.getValue(),
        												friend_recommend_subcmd_types.SUBCMD_GET_CLAN_FRIEND_RECOMMEND.getValue(),
                                                        msg, this);
	}
	
	private void handleResponse(Message msg){
		// A nonzero server result leaves this list empty. A parse exception is logged and keeps
		// any entries built before it. Either way the listener still receives result 0.
		List<RecommendQQMessage> recommendList = new ArrayList<RecommendQQMessage>();
		try {
			GetClanFriendRecommendRes response = QTWire.getWire().parseFrom(msg.payload, GetClanFriendRecommendRes.class);
			int ret = Wire.get(response.result, GetClanFriendRecommendRes.DEFAULT_RESULT);
			if(ret == 0){
				for(ClanUsers friends:Wire.get(response.clan_users_list, GetClanFriendRecommendRes.DEFAULT_CLAN_USERS_LIST)){
					int area = friends.area;
					int clanId = friends.clan_id;
					String clanName = friends.clan_name;
					for(ClanUser user:friends.clan_users){
						RecommendQQMessage msgObj = new RecommendQQMessage();
						msgObj.areaId = area;
						msgObj.clanId = clanId;
						msgObj.clanName = clanName;
						msgObj.nickName = user.nick_name;
						msgObj.uin = user.user_uin;
						msgObj.uuid = user.uuid;
						// Marks clan-sourced entries; the activity's adapter formats from value 2
						// as area name plus clan name.
						msgObj.from = 2;
						recommendList.add(msgObj);
					}
				}
			}
		} catch (Exception e) {
			TLog.printStackTrace(e);
		}
		if(listener != null){
			listener.onDataReceived(0, recommendList);
		}
	}
	
	private OnDataListener listener;
	@Override
	public boolean match(int command, int subcmd, int type) {
		return false;
	}

	@Override
	public void onMessage(Request req, Message rsp) {
		if(friend_recommend_cmd_types.CMD_FRIEND_RECOMMEND.getValue() == rsp.command
				&& friend_recommend_subcmd_types.SUBCMD_GET_CLAN_FRIEND_RECOMMEND.getValue() == rsp.subcmd){
			handleResponse(rsp);
		}
	}

	/**
	 * A timeout passes a null list, unlike the empty list sent after a failed reply.
	 */
	@Override
	public void onTimeout(Request reg) {
		if(listener != null){
			listener.onDataReceived(0,null);
		}
	}

}
