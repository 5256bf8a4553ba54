/*
 * Loads clan "new friend" recommendations in pages of 20 and tracks how many are new since a count
 * saved per session. requestNextPage asks for the page at pageNo*20. The requesting flag blocks
 * overlapping sends until onMessage or onTimeout clears it. Each successful reply advances the
 * page, records the total, and replaces recommendList with that page's entries. saveTotalCount
 * stores the latest total in preferences, and later replies compare against it to set
 * remainingCount.
 */
package com.tencent.qt.sns.friendsrecommend;

import com.squareup.wire.Wire;
import com.tencent.common.log.TLog;
import com.tencent.qt.alg.util.PreferenceUtils;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.net.MessageHandler;
import com.tencent.qt.base.net.NetworkEngine;
import com.tencent.qt.base.net.Request;
import com.tencent.qt.base.protocol.member.friend_recommend.ClanUser;
import com.tencent.qt.base.protocol.member.friend_recommend.ClanUsers;
import com.tencent.qt.base.protocol.member.friend_recommend.GetClanNewFriendRecommendReq;
import com.tencent.qt.base.protocol.member.friend_recommend.GetClanNewFriendRecommendRes;
import com.tencent.qt.base.protocol.member.friend_recommend.friend_recommend_cmd_types;
import com.tencent.qt.base.protocol.member.friend_recommend.friend_recommend_subcmd_types;
import com.tencent.qt.sns.activity.info.Page;
import com.tencent.qt.sns.db.user.RecommendQQMessage;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.profile.QTWire;
import com.tencent.qtcf.step.CFContext;

import java.util.ArrayList;
import java.util.List;

public class GetClanNewFriendsRecProfile implements MessageHandler{
    private boolean requesting = false;
	public interface OnDataListener{
		void onDataReceived(int result, List<RecommendQQMessage> recommendList);
	} 
	private OnDataListener listener;
	private Page<RecommendQQMessage> page;
	private List<RecommendQQMessage> recommendList;
	private int remainingCount;
	
	public GetClanNewFriendsRecProfile(){
		page = new Page<RecommendQQMessage>();
		page.setPageSize(20);
		page.setPageNo(0);
		recommendList = new ArrayList<RecommendQQMessage>();
	}
	
	public void loadRecommendations(OnDataListener listener){
		this.listener = listener;
		requestNextPage();
	}
	
	/**
	 * For example, with a total of 45: after 2 pages, 45 > 40 so this is true; after 3 pages, 45 >
	 * 60 is false. The total is 0 before any reply, so this is false until the first success.
	 */
	public boolean hasMore(){
		return page.getTotalCount() > page.getPageNo()*page.getPageSize();
	}
	
	public void requestNextPage(){
	    // The flag is cleared only after the listener has been called, so calling requestNextPage
	    // from inside onDataReceived is ignored.
	    if(requesting)
	        return;
		GetClanNewFriendRecommendReq.Builder builder = new GetClanNewFriendRecommendReq.Builder();
		builder.uin(AuthorizeSession.getInstance().getUin());//uin
        builder.uuid(AuthorizeSession.getInstance().getSessionId());//uuid
        // Page 0 starts at index 0 and page 1 at index 20.
        builder.start_idx(page.getPageNo()*page.getPageSize());
        builder.req_num(page.getPageSize());
        byte[] msg = builder.build().toByteArray();
        NetworkEngine.shareEngine().sendRequest(friend_recommend_cmd_types.CMD_FRIEND_RECOMMEND.getValue(),
        		friend_recommend_subcmd_types.SUBCMD_GET_CLAN_NEW_FRIEND_RECOMMEND.getValue(),
                                                        msg, this);
        requesting = true;
	}
	
	private void handleResponse(Message msg){
		List<RecommendQQMessage> msgList = new ArrayList<RecommendQQMessage>();
		int result = -1;
		try {
			GetClanNewFriendRecommendRes response = QTWire.getWire().parseFrom(msg.payload, GetClanNewFriendRecommendRes.class);
			int ret = Wire.get(response.result, GetClanNewFriendRecommendRes.DEFAULT_RESULT);
			if(ret == 0){
			    int totalCount = Wire.get(response.total, GetClanNewFriendRecommendRes.DEFAULT_TOTAL);
				page.setPageNo(page.getPageNo()+1);
				page.setTotalCount(totalCount);
				for(ClanUsers friends:Wire.get(response.clan_users_list, GetClanNewFriendRecommendRes.DEFAULT_CLAN_USERS_LIST)){
					int area = friends.area;
					int clanId = friends.clan_id;
					String clanName = friends.clan_name;
					for(ClanUser user:friends.clan_users){
						RecommendQQMessage recommendMsg = new RecommendQQMessage();
						recommendMsg.areaId = area;
						recommendMsg.clanId = clanId;
						recommendMsg.clanName = clanName;
						recommendMsg.nickName = user.nick_name;
						recommendMsg.uin = user.user_uin;
						recommendMsg.uuid = user.uuid;
						recommendMsg.from = 2;
						msgList.add(recommendMsg);
					}
				}
				// The listener receives this same list object, so the next successful reply clears
				// and refills it; callers needing an earlier page must copy it.
				recommendList.clear();
				if(msgList.size() > 0){
					recommendList.addAll(msgList);
					// For example, a total of 30 with a saved count of 25 gives 5; a saved count
					// of 30 or more gives 0. This is left unchanged when the page is empty.
					int startCount = getSavedRecommendCount();
					if(totalCount > startCount){
						remainingCount = totalCount - startCount;
					}else{
						remainingCount = 0;
					}
				}
				result = 0;
			}
		} catch (Exception e) {
			TLog.printStackTrace(e);
		}
		// A failed or unparsable response reports -1 with a null list, as a timeout does.
		if(listener != null){
			listener.onDataReceived(result, result == 0 ? recommendList : null);
		}
	}
	
	public int getSavedRecommendCount(){
		// The preferences are opened with the session id, so each session keeps its own saved
		// count.
		PreferenceUtils utils = new PreferenceUtils(CFContext.getContext(), AuthorizeSession.getInstance().getSessionId());
		return utils.getInt("ClanNewFriendRecommendCount", 0);
	}
	
	private void saveRecommendCount(int totalCount){
		PreferenceUtils utils = new PreferenceUtils(CFContext.getContext(), AuthorizeSession.getInstance().getSessionId());
		utils.putInt("ClanNewFriendRecommendCount", totalCount);
	}

	/**
	 * Storing the current total makes it the baseline, so remainingCount becomes 0 on the next
	 * reply unless the total has grown.
	 */
	public void saveTotalCount() {
		if(page != null)
			saveRecommendCount(page.getTotalCount());
	}
	
	@Override
	public boolean match(int command, int subcmd, int type) {
		return false;
	}

	@Override
	public void onMessage(Request req, Message rsp) {
		if(friend_recommend_cmd_types.CMD_FRIEND_RECOMMEND.getValue() == rsp.command
				&& friend_recommend_subcmd_types.SUBCMD_GET_CLAN_NEW_FRIEND_RECOMMEND.getValue() == rsp.subcmd){
			handleResponse(rsp);
		}
		requesting = false;
	}

	@Override
	public void onTimeout(Request reg) {
		if(listener != null){
			listener.onDataReceived(-1,null);
		}
		requesting = false;
	}

}
