/*
 * Wraps the follow feature's network calls and a small stored read flag for the current account.
 * Each public query builds a Wire request from the logged-in uin or session id. It sends the
 * request through the shared NetworkEngine with a one-off MessageHandler and reports the parsed
 * outcome to a caller-supplied listener. The boolean each query returns only says whether the
 * engine accepted the send. The read-flag methods need initKeyValue first, and queryFollowUpdates
 * keeps a paging cursor in instance fields that its response handler advances, so successive pages
 * depend on calls made in order on the same instance.
 */
package com.tencent.qt.sns.activity.user.hero;

import android.text.TextUtils;

import com.squareup.wire.Wire;
import com.tencent.common.log.TLog;
import com.tencent.common.util.ByteStringUtils;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.net.MessageHandler;
import com.tencent.qt.base.net.NetworkEngine;
import com.tencent.qt.base.net.Request;
import com.tencent.qt.base.protocol.member.herotime.follow.CMD_PHONE_BIZ_DEF;
import com.tencent.qt.base.protocol.member.herotime.follow.CfFireTimeFollowListReq;
import com.tencent.qt.base.protocol.member.herotime.follow.CfFireTimeFollowListRsp;
import com.tencent.qt.base.protocol.member.herotime.follow.CfFireTimeRecommendListReq;
import com.tencent.qt.base.protocol.member.herotime.follow.CfFireTimeRecommendListRsp;
import com.tencent.qt.base.protocol.member.herotime.follow.Feeds;
import com.tencent.qt.base.protocol.member.herotime.follow.FollowInfo;
import com.tencent.qt.base.protocol.member.herotime.follow.FollowedNum;
import com.tencent.qt.base.protocol.member.herotime.follow.GetFollowedNumReq;
import com.tencent.qt.base.protocol.member.herotime.follow.GetFollowedNumRsp;
import com.tencent.qt.base.protocol.member.herotime.follow.InterestedPeople;
import com.tencent.qt.base.protocol.member.herotime.follow.IsFeedsUpdateReq;
import com.tencent.qt.base.protocol.member.herotime.follow.IsFeedsUpdateRsp;
import com.tencent.qt.base.protocol.member.herotime.follow.IsFollowReq;
import com.tencent.qt.base.protocol.member.herotime.follow.IsFollowRsp;
import com.tencent.qt.base.protocol.member.herotime.follow.UserFeedsInfo;
import com.tencent.qt.base.protocol.member.herotime.follow.UserFollowReq;
import com.tencent.qt.base.protocol.member.herotime.follow.UserFollowRsp;
import com.tencent.qt.base.protocol.member.herotime.follow.UserUnFollowReq;
import com.tencent.qt.base.protocol.member.herotime.follow.UserUnFollowRsp;
import com.tencent.qt.base.protocol.member.herotime.follow.UsersFeedsUpdate;
import com.tencent.qt.base.protocol.member.herotime.follow.VideoInfo;
import com.tencent.qt.base.protocol.member.herotime.follow.follow_feeds_svr_cmd;
import com.tencent.qt.base.protocol.member.herotime.follow.follow_feeds_svr_subcmd;
import com.tencent.qt.base.protocol.member.herotime.follow.follow_flag;
import com.tencent.qt.base.protocol.member.herotime.follow.follow_source;
import com.tencent.qt.base.protocol.member.herotime.follow.lol_app_subcmd_types;
import com.tencent.qt.base.protocol.member.herotime.follow.user_follow_svr_cmd;
import com.tencent.qt.base.protocol.member.herotime.follow.user_follow_svr_result;
import com.tencent.qt.base.protocol.member.herotime.follow.user_follow_svr_subcmd;
import com.tencent.qt.sns.db.user.HeroVideo;
import com.tencent.qt.sns.db.user.KeyValue;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.profile.AccountProfile;
import com.tencent.qt.sns.profile.QTWire;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okio.ByteString;

public class FollowDataLoader  {
	private static final String PRE_TAG = "FollowDataLoader";
	/**
	 * Sent as game_id in every request this class builds.
	 */
	private static final int GAME_ID = 2104833;

	/**
	 * Persistent record holding the read flag under a key that includes the current uin, so each
	 * account keeps its own flag; stays null until initKeyValue runs.
	 */
	private KeyValue keyValue;
	/**
	 * Paging cursor for queryFollowUpdates: reset to 0 for a first page and, after each page, set
	 * to the sortOrder of that page's last user.
	 */
	private int timestamp = 0 ; // 时间戳  ，首次从0获取
	/**
	 * Sent back on the next page request; kept unchanged when a response omits last_access_time.
	 */
	private int lastAccessTime = 0;  //参数的服务器返回
	/**
	 * Cached copy of the flag last read by loadReadStatus; saveReadStatus does not update it.
	 */
	private boolean readStatus = false;

	/**
	 * Looks up the record for the current uin and builds a new one in memory when none is found;
	 * this method itself never calls KeyValue.save.
	 */
	public void initKeyValue(){
		keyValue = KeyValue.getByKey("follow-read-status:" + AuthorizeSession.getInstance().getUin());
		if(keyValue == null ){
			keyValue = new KeyValue("follow-read-status:" + AuthorizeSession.getInstance().getUin());
		}
	}

	/**
	 * Returns the stored flag once initKeyValue has run; otherwise returns the cached field, which
	 * is false until a load succeeds.
	 */
	public boolean loadReadStatus(){
		if( keyValue != null){
			readStatus = keyValue.getBooleanValue();
		}
		TLog.i(PRE_TAG,"read info:" + readStatus);
		return readStatus;
	}

	/**
	 * Writes the flag into the record and persists it; does nothing when initKeyValue has not been
	 * called.
	 */
	public void saveReadStatus( boolean isReed ){
		if( keyValue != null ){
			keyValue.setBooleanValue(isReed);
			TLog.i(PRE_TAG,"set read info:" + readStatus);
			KeyValue.save(keyValue);
		}
	}

	/**
	 * Single listener slot shared by all queryReadStatus calls: a later call replaces it, so a
	 * reply to an earlier call is delivered to the newest listener.
	 */
	FollowReadStatusListener readStatusListener = null;
	/**
	 * Asks the feed server whether the current user's followed feeds have updates, sending the uin
	 * as a decimal string in UTF-8 bytes. Returns true when the engine accepted the send, not when
	 * an answer arrived.
	 */
	public boolean queryReadStatus( FollowReadStatusListener lister ){
		this.readStatusListener = lister;
		IsFeedsUpdateReq.Builder builder = new IsFeedsUpdateReq.Builder();
		builder.user_id(ByteStringUtils.encodeUtf8(String.valueOf(AuthorizeSession.getInstance().getUin())));
		builder.game_id(GAME_ID);
		builder.source(0);
		return NetworkEngine.shareEngine().sendRequest(follow_feeds_svr_cmd.CMD_FOLLOW_FEEDS_SVR.getValue(),
				follow_feeds_svr_subcmd.SUBCMD_IS_FEEDS_UPDATE.getValue(),
				builder.build().toByteArray(),
				readStatusHandler) != -1;
	}

	/**
	 * Reused for every queryReadStatus call; matches only on command and subcommand, ignoring the
	 * sequence number, so any reply of this type is handled the same way.
	 */
	MessageHandler readStatusHandler = new MessageHandler() {
		@Override
		public boolean match(int cmd, int subCmd, int seqNo) {
			return cmd == follow_feeds_svr_cmd.CMD_FOLLOW_FEEDS_SVR.getValue()
					&& subCmd == follow_feeds_svr_subcmd.SUBCMD_IS_FEEDS_UPDATE.getValue();
		}

		@Override
		public void onMessage(Request request, Message message) {
			// Messages with another command pair are ignored without calling the listener.
			boolean bMatch = match(message.command, message.subcmd, message.sequenceNumber);
			try {
				if (bMatch) {
					IsFeedsUpdateRsp rsp = QTWire.getWire().parseFrom(message.payload, IsFeedsUpdateRsp.class);
					int result = Wire.get(rsp.result, IsFeedsUpdateRsp.DEFAULT_RESULT);
					if(result == 0 ){
						int isUpdate = Wire.get(rsp.is_update, IsFeedsUpdateRsp.DEFAULT_IS_UPDATE);
						// Only is_update == 1 counts as updated; any other value, such as 2, gives
						// false.
						boolean status = isUpdate == 1;
						TLog.i(PRE_TAG,"query read status:" + status);

						if(readStatusListener != null){
							readStatusListener.onReadStatus(status);
						}
					}else{
						TLog.e(PRE_TAG,"query read status fail:" + result);
					}
				}
			}catch(Exception e ){
				// Parse and listener exceptions are swallowed with no log and no callback, as are
				// nonzero results and timeouts, so callers cannot rely on getting a callback.
				;
			}
		}

		// Timeout is only logged; the read-status listener gets no call.
		public void onTimeout(Request request) {
			TLog.e(PRE_TAG, "query read status timeout");
		}
	};



	/**
	 * Fetches recommended users to follow, identified by uin and session id, with area_id 0 and
	 * clienttype 15. The listener gets onRecommendList(true, list) on success, (false, null) for
	 * an empty list, an error result or an exception, and onTimeout on timeout.
	 */
	public boolean queryRecommendList( FollowDataListener listener ){
		CfFireTimeRecommendListReq.Builder builder = new CfFireTimeRecommendListReq.Builder();
		builder.uin(AuthorizeSession.getInstance().getUin());
		builder.uuid(AuthorizeSession.getInstance().getSessionId());

		builder.area_id(0);
		builder.game_id(GAME_ID);
		builder.clienttype(15);
		builder.source(0);
		return  NetworkEngine.shareEngine().sendRequest(CMD_PHONE_BIZ_DEF.CMD_PHONE_BIZ.getValue(),
				lol_app_subcmd_types.SUBCMD_CFAPP_FIRE_TIME_AGGREGATION_RECOMMEND.getValue(),
				builder.build().toByteArray(),   new MessageHandler() {
					@Override
					public boolean match(int cmd, int subCmd, int seqNo) {
						return cmd == CMD_PHONE_BIZ_DEF.CMD_PHONE_BIZ.getValue()
								&& subCmd == lol_app_subcmd_types.SUBCMD_CFAPP_FIRE_TIME_AGGREGATION_RECOMMEND.getValue();
					}

					@Override
					public void onMessage(Request request, Message message) {
						boolean bMatch = match(message.command, message.subcmd, message.sequenceNumber);
						if (bMatch) {
							try {
								CfFireTimeRecommendListRsp rsp = QTWire.getWire().parseFrom(message.payload, CfFireTimeRecommendListRsp.class);
								int result = Wire.get(rsp.result, CfFireTimeRecommendListRsp.DEFAULT_RESULT);
								TLog.i(PRE_TAG,"recommend list result:" + result );
								if(result == 0 ){
									// An empty or absent list is reported as failure, which also
									// guards the get(0) below.
									if( rsp.interestpeoplelist == null || rsp.interestpeoplelist.size() == 0 ){
										if(listener != null){
											listener.onRecommendList(false, null);
										}
										return;
									}

									TLog.i(PRE_TAG,"recommend list size:" + rsp.interestpeoplelist.size());

									List<FollowUserInfo> followAndVideoInfoBeanList = new ArrayList<>();

									for( InterestedPeople people : rsp.interestpeoplelist ){
										FollowUserInfo userInfo = new FollowUserInfo();
										// uin is a signed 32-bit value widened to long with its
										// high bits masked off, so negative values read as
										// unsigned: -1 becomes 4294967295.
										userInfo.userId = Wire.get(people.uin,InterestedPeople.DEFAULT_UIN) & 0xffffffffL;
										userInfo.openId = Wire.get(people.uuid, InterestedPeople.DEFAULT_UUID).utf8();

										userInfo.nickname = Wire.get(people.nickname, InterestedPeople.DEFAULT_NICKNAME).utf8();

										userInfo.avatarUrl = Wire.get(people.url, InterestedPeople.DEFAULT_URL).utf8();

										userInfo.openId =  Wire.get(people.uuid, InterestedPeople.DEFAULT_UUID).utf8();
										int urltime = Wire.get(people.urltimestamp, 0);
										// A stored avatar needs both a non-empty url and a nonzero
										// urltimestamp; otherwise a built-in default head chosen
										// from the openId is used. A stored url gets "/0"
										// appended, so "abc" becomes "abc/0".
										if( TextUtils.isEmpty(userInfo.avatarUrl) || urltime == 0  )
											userInfo.avatarUrl = AccountProfile.defaultHeadAssetUrl(AccountProfile.headIndexForUuid(userInfo.openId));
										else
											userInfo.avatarUrl += "/0";

										userInfo.fansCount = people.funsnum ;

										// Recommended users are marked as not followed without
										// asking the server.
										userInfo.followState = follow_flag.UN_FOLLOWED.getValue();
										followAndVideoInfoBeanList.add(userInfo);
									}

									// Only the first entry is marked as the start of a section.
									followAndVideoInfoBeanList.get(0).sectionHead  = true;

									if(listener != null ){
										listener.onRecommendList(true,followAndVideoInfoBeanList);
									}
									return;
								}else{
									TLog.e(PRE_TAG,"query recommend list fail:" + result );
								}
							}catch(Exception e ){
								e.printStackTrace();
							}
							// Reached after a nonzero result or any exception while parsing or
							// mapping; both end as (false, null).
							if(listener != null ){
								listener.onRecommendList(false, null);
							}
						}
					}

					// Timeout is reported through onTimeout rather than onRecommendList.
					public void onTimeout(Request request) {
						TLog.e(PRE_TAG, "query recommend list timeout");
						TLog.e(PRE_TAG, "query recommend list timeout");
						if(listener != null ){
							listener.onTimeout(  );
						}
					}
				}) != -1;
	}


	/**
	 * Follows the given uin on behalf of the current user. The followFlag in the callback is the
	 * relationship after the call: FOLLOWED on success, UN_FOLLOWED on failure or timeout.
	 */
	public boolean followUser( long uin, FollowOperateListener listener ){
		UserFollowReq.Builder builder = new UserFollowReq.Builder();
		builder.game_id(GAME_ID);
		builder.user_id(ByteStringUtils.encodeUtf8(String.valueOf(AuthorizeSession.getInstance().getUin())));
		builder.follow_user_id(ByteStringUtils.encodeUtf8(String.valueOf(uin)));
		builder.source(follow_source.SOURCE_MOBILE_CLIENT_ANDROID.getValue());
		return  NetworkEngine.shareEngine().sendRequest(
				user_follow_svr_cmd.CMD_USER_FOLLOW_SVR.getValue(),
				user_follow_svr_subcmd.SUBCMD_FOLLOW.getValue(),
				builder.build().toByteArray(),   new MessageHandler() {
					@Override
					public boolean match(int cmd, int subCmd, int seqNo) {
						return cmd == user_follow_svr_cmd.CMD_USER_FOLLOW_SVR.getValue()
								&& subCmd == user_follow_svr_subcmd.SUBCMD_FOLLOW.getValue();
					}

					@Override
					public void onMessage(Request request, Message message) {
						boolean bMatch = match(message.command, message.subcmd, message.sequenceNumber);
						try {
							if (bMatch) {
								UserFollowRsp rsp = QTWire.getWire().parseFrom(message.payload, UserFollowRsp.class);
								// A response without a result field defaults to RET_FAIL, so it is
								// treated as a failure rather than a success.
								int result = Wire.get(rsp.result, user_follow_svr_result.RET_FAIL.getValue());
								TLog.i(PRE_TAG,"follow somebody result:" + result);
								if(result == 0 ){
									if(listener != null)
										listener.onOperateResult(true,follow_flag.FOLLOWED.getValue(),"");
								}else{
									if(listener != null){
										// The server's message is passed on when non-empty; a
										// missing or empty one is replaced by a fixed fallback
										// text.
										String msg = Wire.get(rsp.err_msg, UserFollowRsp.DEFAULT_ERR_MSG).utf8();
										if(TextUtils.isEmpty(msg))
											msg = "操作失败";
										listener.onOperateResult(false,follow_flag.UN_FOLLOWED.getValue(),msg);
									}
								}
							}
						}catch(Exception e ){
							// Exceptions are swallowed, so a malformed reply produces no callback
							// at all.
							;
						}
					}

					// The timeout callback carries a fixed network-error message.
					public void onTimeout(Request request) {
						TLog.e(PRE_TAG, "follow somebody timeout");
						TLog.e(PRE_TAG, "follow somebody timeout");
						if(listener != null ){
							listener.onOperateResult(false,follow_flag.UN_FOLLOWED.getValue(),"请求超时，请检查网络");
						}
					}
				}) != -1;
	}

	/**
	 * Counterpart of followUser for unfollowing: success reports UN_FOLLOWED, while failure and
	 * timeout report FOLLOWED as the unchanged state.
	 */
	public boolean unfollowUser( long uin, FollowOperateListener listener ){
		UserUnFollowReq.Builder builder = new UserUnFollowReq.Builder();
		builder.game_id(GAME_ID);
		builder.user_id(ByteStringUtils.encodeUtf8(String.valueOf(AuthorizeSession.getInstance().getUin())));
		builder.unfollow_user_id(ByteStringUtils.encodeUtf8(String.valueOf(uin)));
		builder.source(follow_source.SOURCE_MOBILE_CLIENT_ANDROID.getValue());
		return  NetworkEngine.shareEngine().sendRequest(user_follow_svr_cmd.CMD_USER_FOLLOW_SVR.getValue(),
				user_follow_svr_subcmd.SUBCMD_UNFOLLOW.getValue(),
				builder.build().toByteArray(),   new MessageHandler() {
					@Override
					public boolean match(int cmd, int subCmd, int seqNo) {
						return cmd == user_follow_svr_cmd.CMD_USER_FOLLOW_SVR.getValue()
							&& subCmd == user_follow_svr_subcmd.SUBCMD_UNFOLLOW.getValue();
					}

					@Override
					public void onMessage(Request request, Message message) {
						boolean bMatch = match(message.command, message.subcmd, message.sequenceNumber);
						try {
							if (bMatch) {
								UserUnFollowRsp rsp = QTWire.getWire().parseFrom(message.payload, UserUnFollowRsp.class);
								int result = Wire.get(rsp.result, user_follow_svr_result.RET_FAIL.getValue());
								TLog.i(PRE_TAG,"cancel follow result:" + result);
								if(result == 0 ){
									if(listener != null)
										listener.onOperateResult(true,follow_flag.UN_FOLLOWED.getValue(),"");
								}else{
									if(listener != null){
										String msg = "操作失败";
										// Only a null err_msg falls back to the fixed text; an
										// empty one is passed through as an empty string.
										if(rsp.err_msg != null)
											msg = rsp.err_msg.utf8();
										listener.onOperateResult(false,follow_flag.FOLLOWED.getValue(),msg);
									}
								}
							}
						}catch(Exception e ){
							// As in followUser, exceptions end with no callback.
							;
						}
					}

					public void onTimeout(Request request) {
						TLog.e(PRE_TAG, "cancel timeout");
						TLog.e(PRE_TAG, "cancel timeout");
						if(listener != null ){
							listener.onOperateResult(false,follow_flag.FOLLOWED.getValue(),"请求超时，请检查网络");
						}
					}
				}) != -1;
	}


	//查询关注数
	public boolean queryFollowerCounts( List<ByteString> uinList, FollowerCountListener listener){
		// Asks for the follower count of each id in uinList, which the caller passes already
		// encoded as ByteStrings.
		GetFollowedNumReq.Builder builder = new GetFollowedNumReq.Builder();
		builder.game_id(GAME_ID);
		builder.source(0);
		builder.user_id_list(uinList);

		return  NetworkEngine.shareEngine().sendRequest(user_follow_svr_cmd.CMD_USER_FOLLOW_SVR.getValue(),
				user_follow_svr_subcmd.SUBCMD_GET_FOLLOWED_NUM.getValue(),
				builder.build().toByteArray(),   new MessageHandler() {
					@Override
					public boolean match(int cmd, int subCmd, int seqNo) {
						return cmd == user_follow_svr_cmd.CMD_USER_FOLLOW_SVR.getValue()
								&& subCmd == user_follow_svr_subcmd.SUBCMD_GET_FOLLOWED_NUM.getValue();
					}

					@Override
					public void onMessage(Request request, Message message) {
						boolean bMatch = match(message.command, message.subcmd, message.sequenceNumber);
						try {
							if (bMatch) {
								GetFollowedNumRsp rsp = QTWire.getWire().parseFrom(message.payload, GetFollowedNumRsp.class);

								int result = Wire.get(rsp.result, GetFollowedNumRsp.DEFAULT_RESULT);
								TLog.i(PRE_TAG,"query fans count result:" + result);
								if( result == 0 ){
									// An empty or absent list produces no callback, the same as an
									// error result, an exception or a timeout.
									if(rsp.followed_num_list != null && rsp.followed_num_list.size() > 0 ){
										// Keys are the user ids decoded as UTF-8; a repeated id
										// keeps the count of its last entry, so entries ("1", 5)
										// then ("1", 7) leave "1" mapped to 7.
										HashMap<String,Integer> newUinList = new HashMap<>();
										for (FollowedNum num : rsp.followed_num_list ){
											newUinList.put(num.user_id.utf8(),num.followed_num);
										}

										if(listener != null)
											listener.onFollowerCounts( newUinList );
									}
								}else{
									TLog.e(PRE_TAG,"query fans count result:" + result );
								}
							}
						}catch(Exception e ){
							;
						}
					}

					// Only logged; the listener is not notified.
					public void onTimeout(Request request) {
						TLog.e(PRE_TAG, "query follower counts timeout");
					}
				}) != -1;
	}

	//查询关注状态
	public boolean queryFollowStatus( long userId, FollowFlagListener listener){
		// Checks one pair: the current user as source and userId as destination, with flag 0 in
		// the request.
		IsFollowReq.Builder builder = new IsFollowReq.Builder();
		builder.source(0);
		builder.game_id(GAME_ID);
		FollowInfo info = new FollowInfo(ByteStringUtils.encodeUtf8(String.valueOf(AuthorizeSession.getInstance().getUin())),
				ByteStringUtils.encodeUtf8(String.valueOf(userId)), 0);
		List<FollowInfo> followInfos = new ArrayList<>();
		followInfos.add(info);
		builder.info_list(followInfos);

		return  NetworkEngine.shareEngine().sendRequest(user_follow_svr_cmd.CMD_USER_FOLLOW_SVR.getValue(),
				user_follow_svr_subcmd.SUBCMD_IS_FOLLOW.getValue(),
				builder.build().toByteArray(),   new MessageHandler() {
					@Override
					public boolean match(int cmd, int subCmd, int seqNo) {
						return cmd == user_follow_svr_cmd.CMD_USER_FOLLOW_SVR.getValue()
								&& subCmd == user_follow_svr_subcmd.SUBCMD_IS_FOLLOW.getValue();
					}

					@Override
					public void onMessage(Request request, Message message) {
						boolean bMatch = match(message.command, message.subcmd, message.sequenceNumber);
						try {
							if (bMatch) {
								IsFollowRsp rsp = QTWire.getWire().parseFrom(message.payload, IsFollowRsp.class);

								int result = Wire.get(rsp.result, IsFollowRsp.DEFAULT_RESULT);
								TLog.i(PRE_TAG,"query follow status result:" + result);
								if( result == 0 ){
									if(rsp.info_list != null && rsp.info_list.size() > 0 ){
										// Only the first entry is read, matching the single pair
										// sent.
										FollowInfo info = rsp.info_list.get(0);
										// The destination id is parsed back to a long from its
										// decimal string; a non-numeric value throws
										// NumberFormatException, which the catch below swallows,
										// so no callback is made.
										long uin = Long.valueOf(Wire.get(info.dst_user_id, UsersFeedsUpdate.DEFAULT_USER_ID).utf8());
										int followFlag = Wire.get(info.follow_flag, FollowInfo.DEFAULT_FOLLOW_FLAG);
										TLog.i(PRE_TAG,"uin:" + uin +", follow status:" + followFlag );
										if(listener != null)
											listener.onFollowStatus( uin, followFlag );
									}
								}
							}
						}catch(Exception e ){
							;
						}
					}

					// Timeout is only logged; the listener is not notified.
					public void onTimeout(Request request) {
						TLog.e(PRE_TAG, "query follow status timeout");
						TLog.e(PRE_TAG, "query follow status timeout");
					}
				}) != -1;
	}

	/**
	 * Loads one page of followed users with their recent feeds. With refreshAll false, both
	 * cursors go back to 0 and the first page is fetched; with refreshAll true, the request
	 * continues from the cursors the previous response left. Send the next page only after the
	 * previous response has arrived, since the handler updates the cursors.
	 */
	public boolean queryFollowUpdates(boolean refreshAll, FollowDataListener listener ){
		if(!refreshAll){
			timestamp = 0;
			lastAccessTime  = 0;
		}

		boolean sendOk = false;
		CfFireTimeFollowListReq.Builder builder = new CfFireTimeFollowListReq.Builder();
		builder.uuid(AuthorizeSession.getInstance().getSessionId());
		builder.uin(AuthorizeSession.getInstance().getUin());
		// timestamp is the last user's sortOrder from the previous page, or 0 on a first page.
		builder.timestamp(timestamp);

		builder.last_access_time(lastAccessTime);

		builder.game_id(GAME_ID);
		builder.source(0);
		// Asks for num 10 and feeds_num 2 per request; the handler maps every user and feed it
		// gets back, whatever their counts.
		builder.feeds_num(2);
		builder.num(10);
		builder.clienttype(15);

		builder.source(0);
		builder.herotimesource(2);
		TLog.i(PRE_TAG,"query follow update: ts:" + timestamp  );
		sendOk = NetworkEngine.shareEngine().sendRequest(CMD_PHONE_BIZ_DEF.CMD_PHONE_BIZ.getValue(),
						lol_app_subcmd_types.SUBCMD_CFAPP_FIRE_TIME_AGGREGATION_FOLLOW.getValue(),
						builder.build().toByteArray(),   new MessageHandler() {
							@Override
							public boolean match(int cmd, int subCmd, int seqNo) {
								return cmd == CMD_PHONE_BIZ_DEF.CMD_PHONE_BIZ.getValue()
										&& subCmd == lol_app_subcmd_types.SUBCMD_CFAPP_FIRE_TIME_AGGREGATION_FOLLOW.getValue();
							}

							@Override
							public void onMessage(Request request, Message message) {
								boolean bMatch = match(message.command, message.subcmd, message.sequenceNumber);
								if (bMatch) {
									try {
										CfFireTimeFollowListRsp rsp = QTWire.getWire().parseFrom(message.payload, CfFireTimeFollowListRsp.class);
										int result = Wire.get(rsp.result, CfFireTimeFollowListRsp.DEFAULT_RESULT);
										TLog.i(PRE_TAG,"query follow update result:" + result );
										if(result == 0 ){
											// A missing is_over defaults to 1. isOver is true only
											// for 0 and is passed to the listener as isLast, so
											// is_over 0 gives isLast true.
											int isFinish = ( Wire.get(rsp.is_over, 1));
											boolean isOver = (isFinish == 0);
											// Falls back to the current value, so a response
											// without the field keeps the cursor.
											lastAccessTime = Wire.get(rsp.last_access_time, lastAccessTime);
											TLog.i(PRE_TAG,"follow update rsp, over:" + isOver +  ", time:" + lastAccessTime );
											List<FollowUserInfo> followAndVideoInfoBeanList = new ArrayList<>();
											if(rsp.userfeedsinfolist != null && rsp.userfeedsinfolist.size() > 0 ){
												TLog.i(PRE_TAG,"user count:" + rsp.userfeedsinfolist.size() );
												for( int i = 0 ; i < rsp.userfeedsinfolist.size(); i++ ){
													FollowUserInfo userInfo = new FollowUserInfo();
													UserFeedsInfo userFeedsInfo = rsp.userfeedsinfolist.get(i);

													// Here uin arrives as a decimal string and is parsed
													// with Long.valueOf; a non-numeric value throws, and
													// the whole page is reported as failed.
													userInfo.userId = Long.valueOf(Wire.get(userFeedsInfo.uin, UserFeedsInfo.DEFAULT_UIN).utf8());
													// Every user in this list is one the current user
													// follows.
													userInfo.followState = follow_flag.FOLLOWED.getValue();
													userInfo.nickname = Wire.get(userFeedsInfo.nickname, UserFeedsInfo.DEFAULT_NICKNAME).utf8();

													userInfo.avatarUrl = Wire.get(userFeedsInfo.url, UserFeedsInfo.DEFAULT_URL).utf8();
													userInfo.openId =  Wire.get(userFeedsInfo.uuid, UserFeedsInfo.DEFAULT_UUID).utf8();
													int urltime = Wire.get(userFeedsInfo.urltimestamp, 0);
													if( TextUtils.isEmpty(userInfo.avatarUrl) || urltime == 0  )
														userInfo.avatarUrl = AccountProfile.defaultHeadAssetUrl(AccountProfile.headIndexForUuid(userInfo.openId));
													else
														userInfo.avatarUrl += "/0";

													userInfo.fansCount = Wire.get(userFeedsInfo.funsnum,UserFeedsInfo.DEFAULT_FUNSNUM) ;

													parseVideos(userInfo,userFeedsInfo);
													followAndVideoInfoBeanList.add(userInfo);

													// The next page starts from the last user's
													// sortOrder, which parseVideos sets from that user's
													// first feed; a last user with no feeds leaves
													// whatever sortOrder a new FollowUserInfo holds.
													if( i == rsp.userfeedsinfolist.size() -1 ){  //last one, get timestamp
														timestamp = userInfo.sortOrder;
													}
												}
												if(listener != null ){
													listener.onFollowUpdates(true,followAndVideoInfoBeanList,isOver);
												}
												return;
											}else{
												// An empty page is still a success and comes with an
												// empty, non-null list plus the server's isOver.
												if(listener != null ){
													listener.onFollowUpdates(true,followAndVideoInfoBeanList,isOver );
												}
												return;
											}
										}else{
											TLog.e(PRE_TAG,"query follow list fail:" + result );
										}
									}catch(Exception e ){
										e.printStackTrace();
									}
									// Reached after a nonzero result or an exception;
									// lastAccessTime may already hold the new value if the failure
									// came while mapping users.
									if(listener != null ){
										listener.onFollowUpdates(false, null, false );
									}
								}
							}

							// Timeout goes to onTimeout, and the cursors are left unchanged.
							public void onTimeout(Request request) {
								TLog.e(PRE_TAG, "query follow update timeout");
								if(listener != null ){
									listener.onTimeout(  );
								}
							}
						})   != -1;

		return sendOk;
	}

	/**
	 * Copies video feeds into userInfo.videos and sets sortOrder from the first feed's timestamp.
	 * Feeds without videoinfo are skipped, and videos stays null when no feed has one.
	 */
	private void parseVideos(FollowUserInfo userInfo, UserFeedsInfo userFeedsInfo ) {
		if( userFeedsInfo.feeds_list != null && userFeedsInfo.feeds_list.size() > 0 ){
			TLog.i(PRE_TAG,"uin:" + userInfo.userId + "video count:" +  userFeedsInfo.feeds_list.size());
			userInfo.sortOrder = userFeedsInfo.feeds_list.get(0).timestamp;  //第一条的时间戳
			TLog.i(PRE_TAG,"last timestamp:" + userInfo.sortOrder);

			for (int idx = 0; idx<  userFeedsInfo.feeds_list.size(); idx++  ){
				Feeds feeds = userFeedsInfo.feeds_list.get(idx);
				if( feeds.videoinfo != null ){
					HeroVideo.Item item = new HeroVideo.Item();
					// vid, url and game_mode are decoded without defaults, and game_time and
					// share_time are read through intValue, so each must be present; an exception
					// here propagates to onMessage and fails the whole page.
					item.vid = feeds.videoinfo.vid.utf8();
					item.setUrlPreffix( feeds.videoinfo.url.utf8());
					item.game_mode = feeds.videoinfo.game_mode.utf8() ;

					item.game_time =  feeds.videoinfo.game_time.intValue() ;
					item.share_time =  feeds.videoinfo.share_time.intValue();
					item.video_views = feeds.videoinfo.video_views ;
					item.praise_num = feeds.videoinfo.praise_num ;
					item.title = Wire.get(feeds.videoinfo.title,VideoInfo.DEFAULT_TITLE).utf8();
					TLog.d(PRE_TAG,"game time:" + item.game_time);

					// The list is created on the first video only.
					if( userInfo.videos == null)
						userInfo.videos = new ArrayList<>();
					userInfo.videos.add(item);
				}
			}
			if( userInfo.videos != null )
				TLog.d(PRE_TAG,"parseVideo user:" + userInfo.nickname + ", video count"  + userInfo.videos.size());
		}
	}


	/**
	 * Callbacks shared by queryRecommendList and queryFollowUpdates; onTimeout serves both, so a
	 * listener used for both cannot tell which request timed out.
	 */
	public   interface  FollowDataListener {
		public void onRecommendList(boolean success,List<FollowUserInfo> messages ) ;

		/**
		 *
		 * @param success  结果是否返回成功
		 * @param messages　用户的动态列表
		 * @param isLast　是否最后一次返回
		 */
		public void onFollowUpdates(boolean success,List<FollowUserInfo> messages , boolean isLast ) ;

		void onTimeout();

	}

	/**
	 * Receives true when the server reports is_update == 1.
	 */
	public   interface  FollowReadStatusListener {
		void onReadStatus(boolean readStatus);
	}

	/**
	 * followFlag carries the follow_flag value after the operation; errMsg is empty on success.
	 */
	public   interface  FollowOperateListener {
		public void onOperateResult(boolean success, int followFlag, String errMsg ) ;
	}

	/**
	 * Map keys are user ids as UTF-8 strings, and values are follower counts.
	 */
	public interface FollowerCountListener{
		public void onFollowerCounts(HashMap<String,Integer> followerCountInfo ) ;
	}

	/**
	 * userId is the destination id parsed from the server's reply, and followFlag is that reply's
	 * follow_flag value.
	 */
	public interface FollowFlagListener{
		public void onFollowStatus(long userId, int followFlag );
	}
}
