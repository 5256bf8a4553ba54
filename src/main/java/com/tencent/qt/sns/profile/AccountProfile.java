/*
 * Builds profile-service requests, sends them through the shared network engine, and turns the
 * replies into User objects for a listener. The two static fetch methods send to a handler the
 * caller supplies. The three set methods register this instance as the handler and store the given
 * listener in one field that every callback path reads. Replies pass through onMessage, which
 * keeps only the game-cycle base command, then through dispatchResponse, which routes by
 * subcommand to the set-profile handler or the base-and-ex-profile parser. The static helpers pick
 * a default head image index, either from a uuid hash or at random, and format it into an asset
 * path.
 */
package com.tencent.qt.sns.profile;

import android.util.Log;

import com.squareup.wire.Wire;
import com.tencent.common.log.TLog;
import com.tencent.common.util.ByteStringUtils;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.qt.alg.util.HanziToPinyin;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.net.MessageHandler;
import com.tencent.qt.base.net.NetworkEngine;
import com.tencent.qt.base.net.Request;
import com.tencent.qt.base.protocol.member.GameCycleBussinessContext;
import com.tencent.qt.base.protocol.member.GetGameCycleUserBaseAndExProfileReq;
import com.tencent.qt.base.protocol.member.GetGameCycleUserBaseAndExProfileRsp;
import com.tencent.qt.base.protocol.member.GetUserBaseProfileRsp;
import com.tencent.qt.base.protocol.member.GetUserFriendsInfoReq;
import com.tencent.qt.base.protocol.member.Profile_attrInfo;
import com.tencent.qt.base.protocol.member.SetUserProfileReq;
import com.tencent.qt.base.protocol.member.SetUserProfileRsp;
import com.tencent.qt.base.protocol.member.UserInfoTids;
import com.tencent.qt.base.protocol.member.UserInfoTlv;
import com.tencent.qt.base.protocol.member.UserProfileInfoBase;
import com.tencent.qt.base.protocol.member.UserProfileInfoBaseEx;
import com.tencent.qt.base.protocol.member.profilesvr_game_cycle_cmd_types;
import com.tencent.qt.base.protocol.member.profilesvr_game_cycle_subcmd_types;
import com.tencent.qt.sns.db.user.User;
import com.tencent.qt.sns.db.user.UserDao;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.utils.CCommonUtil;
import com.tencent.qtcf.step.CFContext;
import com.tencent.qtcf.system.CFApplication;
import com.tencent.sns.im.model.proxyimpl.SNSContact;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 用户账号信息业务逻辑
 * 
 * 
 */
public class AccountProfile implements MessageHandler  {
	public static final String TAG = AccountProfile.class.getSimpleName();
	/**
	 * Shared by every request on this instance: each set method overwrites it, so a later request
	 * replaces an earlier one's listener; the set-profile handler and the user-list error path
	 * clear it after calling it.
	 */
	private OnAccountProfileListener listener;

	/**
	 * 默认头像标记，数组长度即默认头像数量
	 */
	public final static boolean[] flags = new boolean[] {

	false, true, false, true,

	false, true, false, true,

	false, false, false, true,

	false, false, true, false,

	true, true, false, false,

	false, false, true, false,

	false, false, false, false,

	false, false, false, false,

	true, true, false

	};

	/**
	 * Receives results on the network callback path; result 0 is success and -1 is used for
	 * timeouts.
	 */
	public interface OnAccountProfileListener {
		public void onSetProfileResult(int result, String errMsg);

		public void onUserListResult(int result, String errMsg, List<User> users);
	}

	public interface OnSetUserAliaListener {
	}

	public void setListener(OnAccountProfileListener listener) {
		this.listener = listener;
	}

	/**
	 * 请求获取用户基础资料及扩展资料
	 */
	public static int requestUserBaseAndExProfile(List<String> uuid_list,
			MessageHandler handler) {
		// Returns -1 without sending when there is nothing to ask for; otherwise returns whatever
		// sendRequest returns.
		if(uuid_list == null || uuid_list.size() == 0) {
			return -1;
		}
		GetGameCycleUserBaseAndExProfileReq.Builder builder = new GetGameCycleUserBaseAndExProfileReq.Builder();
		// The requester is identified by the current session id, not by a uin.
		builder.op_uuid(AuthorizeSession.getInstance().getSessionId());
		builder.uuid_list(uuid_list);
		builder.clienttype(15);
		builder.openAppID(10002L);
		builder.bussiness_context_id(GameCycleBussinessContext.bussniess_context_login_phone.getValue());
		if(uuid_list != null && uuid_list.size() > 0) {
		Log.i("CAccountProfile", "opuuid = " + AuthorizeSession.getInstance().getSessionId() + ", uuid = " + uuid_list.get(0) + ", clienttype = 15, context = " + GameCycleBussinessContext.bussniess_context_login_phone);
		}
		byte[] body = builder.build().toByteArray();
		// The reply goes to the given handler, so dispatchResponse only parses it when that
		// handler is an AccountProfile.
		return NetworkEngine
				.shareEngine()
				.sendRequest(
						profilesvr_game_cycle_cmd_types.CMD_GAME_CYCLE_BASE
								.getValue(),
						profilesvr_game_cycle_subcmd_types.SUBCMD_GET_GAME_CYCLE_USER_BASE_AND_EX_PROFILE
								.getValue(), body, handler);
	}

	/**
	 * 请求获取用户好友信息
	 */
	public static int requestUserFriendsInfo(List<String> uuid_list,
			MessageHandler handler) {
		// There is no empty-list guard here: uuid_list must be non-null with at least one entry,
		// because the log line reads its first element.
		GetUserFriendsInfoReq.Builder builder = new GetUserFriendsInfoReq.Builder();
		builder.op_uuid(AuthorizeSession.getInstance().getSessionId());
		builder.uuid_list(uuid_list);
		builder.clienttype(15);
		builder.openAppID(10002L);
		builder.bussiness_context_id(GameCycleBussinessContext.bussniess_context_login_phone.getValue());
		Log.i("CAccountProfile", "UserFriendsInfo " + "opuuid = " + AuthorizeSession.getInstance().getSessionId() + ", uuid = " + uuid_list.get(0) + ", clienttype = 15, openAppid = 16780033, context = " + GameCycleBussinessContext.bussniess_context_login_pc);
		byte[] body = builder.build().toByteArray();
		// dispatchResponse has no branch for this subcommand, so the handler passed in must parse
		// the reply itself.
		return NetworkEngine
				.shareEngine()
				.sendRequest(
						profilesvr_game_cycle_cmd_types.CMD_GAME_CYCLE_BASE
								.getValue(),
						profilesvr_game_cycle_subcmd_types.SUBCMD_GET_USER_FRIENDS_INFO
								.getValue(), body, handler);
	}

	/**
	 * 设置个人信息资料
	 * 
	 * @param uin
	 * @param user
	 * @param listener
	 * @return
	 */
	public int requestSetUserProfile(long uin, User user,
			OnAccountProfileListener listener) {
		// A zero uin skips sending and returns -1; the uin is not put in the request, which
		// identifies the user by the session id.
		if (uin != 0) {
			this.listener = listener;
			AuthorizeSession authorizeSession = AuthorizeSession.getInstance();
			SetUserProfileReq.Builder proxyBuilder = new SetUserProfileReq.Builder();
			proxyBuilder.client_type(15);
			proxyBuilder.uuid(authorizeSession.getSessionId()); // bin

			UserProfileInfoBase.Builder userProfileBuilder = new UserProfileInfoBase.Builder();
			// The base profile is keyed by the session id, while the extended profile below is
			// keyed by user.uuid.
			userProfileBuilder.uuid(ByteStringUtils.encodeUtf8(authorizeSession
					.getSessionId()));// bin

			// The nick is sent only when it is non-empty, so an empty name never overwrites the
			// stored one.
			if (user.name != null && user.name.length() != 0) {
				userProfileBuilder.nick(ByteStringUtils
						.encodeUtf8(user.name)); // bin
			}
			// -1 means no pendant was chosen, and then the field is left out.
			if (user.getLogoPendant() != -1) {
				userProfileBuilder.logo_pendant(user.getLogoPendant());
			}

			userProfileBuilder.gender(user.gender);
			proxyBuilder.user_profile(userProfileBuilder.build());

			UserProfileInfoBaseEx.Builder userExProfileBuilder = new UserProfileInfoBaseEx.Builder();
			userExProfileBuilder.uuid(ByteStringUtils.encodeUtf8(user.uuid));// bin

			// A null country, province or city is sent as a single space instead of being omitted.
			if (user.country != null) {
				userExProfileBuilder.country(ByteStringUtils
						.encodeUtf8(user.country)); // bin
			} else {
				userExProfileBuilder.country(ByteStringUtils.encodeUtf8(" "));
			}

			if (user.province != null) {
				userExProfileBuilder.province(ByteStringUtils
						.encodeUtf8(user.province)); // bin
			} else {
				userExProfileBuilder.province(ByteStringUtils.encodeUtf8(" "));
			}

			if (user.city != null) {
				userExProfileBuilder.city(ByteStringUtils
						.encodeUtf8(user.city)); // bin
			} else {
				userExProfileBuilder.city(ByteStringUtils.encodeUtf8(" "));
			}

			// A null signature is omitted rather than replaced with a space, unlike the location
			// fields.
			if (user.userTips != null) {
				userExProfileBuilder.signature(ByteStringUtils
						.encodeUtf8(user.userTips)); // bin
			}

			userExProfileBuilder.year(user.getYear());
			userExProfileBuilder.month(user.getMonth());
			userExProfileBuilder.day(user.getDay());

			proxyBuilder.user_profile_ex(userExProfileBuilder.build());
			byte[] body = proxyBuilder.build().toByteArray();
			// This instance is the handler, so the reply comes back through onMessage into
			// handleSetUserProfileResponse.
			return NetworkEngine
					.shareEngine()
					.sendRequest(
							profilesvr_game_cycle_cmd_types.CMD_GAME_CYCLE_BASE
									.getValue(),
							profilesvr_game_cycle_subcmd_types.SUBCMD_SET_USER_PROFILE
									.getValue(), body, this);
		}
		return -1;
	}
	
	/**
	 * 请求更新用户基本资料
	 * @param uin
	 * @param contact
	 * @param listener
	 * @return
	 */
	public int requestSetContactProfile(long uin, SNSContact contact,
			OnAccountProfileListener listener) {
		// Builds the same request as requestSetUserProfile, but reads the fields from an
		// SNSContact; contact.userId becomes the extended-profile uuid.
		if (uin != 0) {
			this.listener = listener;
			AuthorizeSession authorizeSession = AuthorizeSession.getInstance();
			SetUserProfileReq.Builder proxyBuilder = new SetUserProfileReq.Builder();
			proxyBuilder.client_type(15);
			proxyBuilder.uuid(authorizeSession.getSessionId()); // bin

			UserProfileInfoBase.Builder userProfileBuilder = new UserProfileInfoBase.Builder();
			userProfileBuilder.uuid(ByteStringUtils.encodeUtf8(authorizeSession
					.getSessionId()));// bin

			if (contact.userName != null && contact.userName.length() != 0) {
				userProfileBuilder.nick(ByteStringUtils
						.encodeUtf8(contact.userName)); // bin
			}
			if (contact.logoPendant != -1) {
				userProfileBuilder.logo_pendant(contact.logoPendant);
			}

			userProfileBuilder.gender(contact.gender);
			proxyBuilder.user_profile(userProfileBuilder.build());

			UserProfileInfoBaseEx.Builder userExProfileBuilder = new UserProfileInfoBaseEx.Builder();
			userExProfileBuilder.uuid(ByteStringUtils
					.encodeUtf8(contact.userId));// bin

			if (contact.country != null) {
				userExProfileBuilder.country(ByteStringUtils
						.encodeUtf8(contact.country)); // bin
			} else {
				userExProfileBuilder.country(ByteStringUtils.encodeUtf8(" "));
			}

			if (contact.province != null) {
				userExProfileBuilder.province(ByteStringUtils
						.encodeUtf8(contact.province)); // bin
			} else {
				userExProfileBuilder.province(ByteStringUtils.encodeUtf8(" "));
			}

			if (contact.city != null) {
				userExProfileBuilder.city(ByteStringUtils
						.encodeUtf8(contact.city)); // bin
			} else {
				userExProfileBuilder.city(ByteStringUtils.encodeUtf8(" "));
			}

			if (contact.userTips != null) {
				userExProfileBuilder.signature(ByteStringUtils
						.encodeUtf8(contact.userTips)); // bin
			}

			userExProfileBuilder.year(contact.getYear());
			userExProfileBuilder.month(contact.getMonth());
			userExProfileBuilder.day(contact.getDay());

			proxyBuilder.user_profile_ex(userExProfileBuilder.build());
			byte[] body = proxyBuilder.build().toByteArray();
			return NetworkEngine
					.shareEngine()
					.sendRequest(
							profilesvr_game_cycle_cmd_types.CMD_GAME_CYCLE_BASE
									.getValue(),
							profilesvr_game_cycle_subcmd_types.SUBCMD_SET_USER_PROFILE
									.getValue(), body, this);
		}
		return -1;
	}

	/**
	 * 设置隐私资料
	 * 
	 * @param flag
	 * @param canBeSearched
	 * @param listener
	 * @return
	 */
	public int requestSetPrivacyProfile(int flag, int canBeSearched,
			OnAccountProfileListener listener) {
		// The listener is stored before the uin check, so it stays set even when -1 is returned.
		this.listener = listener;
		AuthorizeSession authorizeSession = AuthorizeSession.getInstance();
		// The guard reads the session's uin rather than taking a parameter like the other set
		// methods.
		if(authorizeSession.getUin() == 0) {
			Log.e(TAG, "requestSetPrivacyProfile: session.getmUin() is 0");
			return -1 ;
		}
		SetUserProfileReq.Builder proxyBuilder = new SetUserProfileReq.Builder();
		proxyBuilder.client_type(15);
		proxyBuilder.uuid(authorizeSession.getSessionId()); // bin

		UserProfileInfoBase.Builder userProfileBuilder = new UserProfileInfoBase.Builder();
		userProfileBuilder.uuid(ByteStringUtils.encodeUtf8(authorizeSession
				.getSessionId()));// bin
		// Only the flag and searchability are sent, and no extended profile is attached.
		userProfileBuilder.flag(flag);
		userProfileBuilder.can_be_searched(canBeSearched);
		// 0 is sent for a QQ account and 1 otherwise.
		int is_wx_user = CFApplication.getCurrentAuthorizeSession(CFContext.getContext()).isQQAccount() ? 0 : 1;
		proxyBuilder.is_wx_user(is_wx_user);
		proxyBuilder.user_profile(userProfileBuilder.build());
		byte[] body = proxyBuilder.build().toByteArray();
		return NetworkEngine
				.shareEngine()
				.sendRequest(
						profilesvr_game_cycle_cmd_types.CMD_GAME_CYCLE_BASE
								.getValue(),
						profilesvr_game_cycle_subcmd_types.SUBCMD_SET_USER_PROFILE
								.getValue(), body, this);
	}

	@Override
	public boolean match(int cmd, int subcmd, int seqno) {
		// Accepts every message; filtering by command happens in onMessage.
		return true;
	}

	@Override
	public void onMessage(Request request, Message response) {
		// Replies for any other command are dropped without notifying the listener.
		if (profilesvr_game_cycle_cmd_types.CMD_GAME_CYCLE_BASE.getValue() == response.command)
			dispatchResponse(response);
	}

	@Override
	public void onTimeout(Request request) {
		// The instance does not track which request timed out, so both callbacks fire; the
		// user-list callback gets a null list. The listener is not cleared here.
		if (listener != null) {
			listener.onSetProfileResult(-1, "网络超时，请检查网络是否正常");
			listener.onUserListResult(-1, "网络超时，请检查网络是否正常", null);
		}
	}

	private void dispatchResponse(Message response) {
		// Any subcommand other than these two, such as friends info, is ignored.
		if (profilesvr_game_cycle_subcmd_types.SUBCMD_SET_USER_PROFILE
				.getValue() == response.subcmd) {
			handleSetUserProfileResponse(response);
		} else if (profilesvr_game_cycle_subcmd_types.SUBCMD_GET_GAME_CYCLE_USER_BASE_AND_EX_PROFILE
				.getValue() == response.subcmd) {
			handleUserBaseAndExResponse(response);
		}
	}

	/**
	 * Turns each TLV entry into a User and appends it to users in response order. A stored User
	 * for that uuid is reused when found, so any attribute missing from the response keeps its
	 * stored value; this method saves nothing back through ud.
	 */
	private void parseUserInfos(List<UserInfoTlv> user_info_list,
			List<User> users, UserDao ud) {
		for (UserInfoTlv userInfoTlv : user_info_list) {
			// A missing uuid becomes the empty string, which is also what the stored-user lookup
			// receives.
			String uuid = Wire.get(userInfoTlv.uuid, "");
			User user = ud.getUserByUuid(uuid);
			if (user == null) {
				user = new User();
			}
			user.uuid = uuid;
			// Birth date parts stay 0 when the response omits them, and setAge still receives
			// those zeros.
			int year = 0;
			int month = 0;
			int day = 0;
			boolean update_logo = false;

			// Each attribute is matched by its tid; tids not listed here are skipped.
			for (Profile_attrInfo profile_attrInfo : Wire.get(
					userInfoTlv.user_profile, UserInfoTlv.DEFAULT_USER_PROFILE)) {
				if (UserInfoTids.UserInfo_Base_Nick.getValue() == Wire
						.get(profile_attrInfo.tid,
								Profile_attrInfo.DEFAULT_TID).longValue()) {
					user.name = Wire.get(
							profile_attrInfo.str_value,
							Profile_attrInfo.DEFAULT_STR_VALUE).utf8();
				} else if (UserInfoTids.UserInfo_Base_Gender.getValue() == Wire
						.get(profile_attrInfo.tid,
								Profile_attrInfo.DEFAULT_TID).longValue()) {
					user.gender = Wire.get(profile_attrInfo.value,
							Profile_attrInfo.DEFAULT_VALUE).intValue();
				} else if (UserInfoTids.UserInfo_Base_logTimeStamp.getValue() == Wire
						.get(profile_attrInfo.tid,
								Profile_attrInfo.DEFAULT_TID).longValue()) {

					int timestamp = Wire.get(profile_attrInfo.value,
							Profile_attrInfo.DEFAULT_VALUE).intValue();
					// Example: with a stored timestamp of 100, an incoming 120 marks the cached
					// logo stale, while an incoming 100 does not.
					if (user.timestamp < timestamp) {
						update_logo = true;
					}
					user.timestamp = timestamp;
				} else if (UserInfoTids.UserInfo_Base_integral.getValue() == profile_attrInfo.tid.longValue()) {
					user.integral = profile_attrInfo.value.intValue();
				} else if (UserInfoTids.UserInfo_Base_grade.getValue() == profile_attrInfo.tid.longValue()) {
					user.grade = profile_attrInfo.value.intValue();
				} else if (UserInfoTids.UserInfo_Base_logo_pendant.getValue() == profile_attrInfo.tid.longValue()) {
					user.logoPendant = profile_attrInfo.value.intValue();
				} else if (UserInfoTids.UserInfo_Base_min_integral.getValue() == profile_attrInfo.tid.longValue()) {
					user.minInteral = profile_attrInfo.value.intValue();
				} else if (UserInfoTids.UserInfo_Base_max_integral.getValue() == profile_attrInfo.tid.longValue()) {
					user.maxInteral = profile_attrInfo.value.intValue();
				} else if (UserInfoTids.UserInfo_Base_logURL.getValue() == Wire
						.get(profile_attrInfo.tid,
								Profile_attrInfo.DEFAULT_TID).longValue()) {
					String found = Wire.get(
							profile_attrInfo.str_value,
							Profile_attrInfo.DEFAULT_STR_VALUE).utf8();
					// An empty URL does not overwrite a head URL that is already known.
					if (found != null && found.length() != 0) {
						user.headUrl = found;
					}
				} else if (UserInfoTids.UserInfo_Other_isFirstLogin.getValue() == Wire
						.get(profile_attrInfo.tid,
								Profile_attrInfo.DEFAULT_TID).longValue()) {
					// Any non-zero value counts as a first login.
					user.isFirstLogin = profile_attrInfo.value.longValue() != 0L;
				} else if (UserInfoTids.UserInfo_Ex_Province.getValue() == Wire
						.get(profile_attrInfo.tid,
								Profile_attrInfo.DEFAULT_TID).longValue()) {
					user.province = Wire.get(
							profile_attrInfo.str_value,
							Profile_attrInfo.DEFAULT_STR_VALUE).utf8();
				} else if (UserInfoTids.UserInfo_Ex_City.getValue() == Wire
						.get(profile_attrInfo.tid,
								Profile_attrInfo.DEFAULT_TID).longValue()) {
					user.city = Wire.get(
							profile_attrInfo.str_value,
							Profile_attrInfo.DEFAULT_STR_VALUE).utf8();
				} else if (UserInfoTids.UserInfo_Ex_Country.getValue() == Wire
						.get(profile_attrInfo.tid,
								Profile_attrInfo.DEFAULT_TID).longValue()) {
					user.country = Wire.get(
							profile_attrInfo.str_value,
							Profile_attrInfo.DEFAULT_STR_VALUE).utf8();
				} else if (UserInfoTids.UserInfo_Ex_Year.getValue() == Wire
						.get(profile_attrInfo.tid,
								Profile_attrInfo.DEFAULT_TID).longValue()) {
					year = Wire.get(profile_attrInfo.value,
							Profile_attrInfo.DEFAULT_VALUE).intValue();
				} else if (UserInfoTids.UserInfo_Ex_Month.getValue() == Wire
						.get(profile_attrInfo.tid,
								Profile_attrInfo.DEFAULT_TID).longValue()) {
					month = Wire.get(profile_attrInfo.value,
							Profile_attrInfo.DEFAULT_VALUE).intValue();
				} else if (UserInfoTids.UserInfo_Ex_Day.getValue() == Wire.get(
						profile_attrInfo.tid, Profile_attrInfo.DEFAULT_TID)
						.longValue()) {
					day = Wire.get(profile_attrInfo.value,
							Profile_attrInfo.DEFAULT_VALUE).intValue();
				} else if (UserInfoTids.UserInfo_Ex_Signature.getValue() == Wire
						.get(profile_attrInfo.tid,
								Profile_attrInfo.DEFAULT_TID).longValue()) {
					user.userTips = Wire.get(
							profile_attrInfo.str_value,
							Profile_attrInfo.DEFAULT_STR_VALUE).utf8();
				}

				else if (UserInfoTids.UserInfo_Base_Flag.getValue() == Wire.get(
						profile_attrInfo.tid, Profile_attrInfo.DEFAULT_TID)
						.longValue()) {
					user.verifyFlag = Wire.get(profile_attrInfo.value,
							Profile_attrInfo.DEFAULT_VALUE).intValue();
				} else if (UserInfoTids.UserInfo_Base_search_flag.getValue() == Wire
						.get(profile_attrInfo.tid,
								Profile_attrInfo.DEFAULT_TID).longValue()) {
					user.searchFlag = Wire.get(profile_attrInfo.value,
							Profile_attrInfo.DEFAULT_VALUE).intValue();
				}

			}

			user.setAge(year, month, day);
			if (user.timestamp == 0 || user.headUrl == null
					|| user.headUrl.length() == 0) {
				// A zero timestamp or a missing URL falls back to a bundled image; for example, a
				// uuid whose hash gives index 7 yields the 007.jpg asset.
				user.headUrl = defaultHeadAssetUrl(headIndexForUuid(user.uuid));
			}

			if (update_logo) {
				// Evicts the old image from the loader cache so that the updated logo is fetched
				// again.
				ImageLoader.getInstance().removeFromCache(user.getHeadUrl(0));
			}

			if (user.name != null) {
				// Sort key is the pinyin of the name; if its first character is outside lowercase
				// a to z, for example a digit, the key becomes "#".
				user.sortLetters = HanziToPinyin.toPinyin(user.name);
				if (user.sortLetters != null && !user.sortLetters.equals("")) {
					char firstCh = user.sortLetters.charAt(0);
					if (firstCh > 'z' || firstCh < 'a') {
						user.sortLetters = "#";
					}
				}
			}

			// A null name or an empty pinyin also sorts under "#".
			if (user.sortLetters == null || user.sortLetters.equals("")) {
				user.sortLetters = "#";
			}

			users.add(user);

		}
	}

	/**
	 * 获取用户基础与扩展资料的response
	 * 
	 * @param response
	 * @return
	 */
	public boolean handleUserBaseAndExResponse(Message response) {
		try {
			// Any failure while parsing or building users is caught below and logged, and then no
			// callback is made.
			GetGameCycleUserBaseAndExProfileRsp rsp = QTWire.getWire()
					.parseFrom(response.payload,
							GetGameCycleUserBaseAndExProfileRsp.class);
			int result = Wire.get(rsp.result,
					GetGameCycleUserBaseAndExProfileRsp.DEFAULT_RESULT).intValue();
			// Only result 0 builds users; any other result reports the server's error text.
			if (result == 0) {
				// The user store is opened for the current session's uin.
				UserDao ud = new UserDao(CFContext.getContext(), AuthorizeSession
						.getInstance().getUin());
				List<User> users = new ArrayList<User>();
				List<UserInfoTlv> user_info_list = Wire
						.get(rsp.user_info_list,
								GetGameCycleUserBaseAndExProfileRsp.DEFAULT_USER_INFO_LIST);
				parseUserInfos(user_info_list, users, ud);

				// On success the listener is kept, so it also receives later replies; the error
				// branch clears it.
				if (listener != null)
					listener.onUserListResult(result, null, users);
			} else {
				String errMsg = Wire.get(
						rsp.err_msg, GetUserBaseProfileRsp.DEFAULT_ERR_MSG).utf8();
				TLog.log(TAG, "result = " + result + "," + errMsg);
				if (listener != null) {
					listener.onUserListResult(result, errMsg, null);
					listener = null;
				}
			}
		} catch (Exception e) {
			TLog.printStackTrace(e);
		}
		// Returns true whether or not parsing succeeded.
		return true;
	}

	/**
	 * Returns a value from 1 to flags.length. Example: for a non-negative hash of 70 and the
	 * 35-entry table, 70 % 35 = 0, which gives 1. uuid must be non-null, because only the encoding
	 * exception is caught.
	 */
	public static int headIndexForUuid(String uuid) {
		// Stays 1 when encoding or hashing fails.
		int index = 1;
		byte[] bytes = null;
		try {
			bytes = uuid.getBytes("utf8");
		} catch (UnsupportedEncodingException e) {
		}
		if (bytes != null) {
			try {
				long Hash = CCommonUtil.hash(bytes);
				index = (int) (Hash % flags.length + 1);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return index;
	}

	/**
	 * Returns a zero-based index whose flag equals male. The scan starts just after a random
	 * target and wraps around: with target 5 it checks 6, 7 and so on to the end, then 0, 1
	 * onward. If no index is returned from the scan, the target itself is returned.
	 */
	public static int findIndexWithFlag(boolean male) {
		int target = 1;
		try {
			// Seeded from the clock, so two calls in the same millisecond start at the same
			// target.
			Random ran = new Random(System.currentTimeMillis());
			target = ran.nextInt(flags.length);
			int index = target;

			for (; (++index) != target;) {
				index %= flags.length;
				if (flags[index] == male) {
					return index;
				}
			}

			return target;

		} catch (Exception e) {
		}
		return target;
	}

	public static String defaultHeadAssetUrl(int index) {

		// %03d zero-pads the index: 7 becomes "007.jpg", and values of 1000 or more simply widen.
		return String.format("assets://data/image/default_head/%03d.jpg",
				index);
	}

	public static String defaultHeadPath(int index) {
		// Same relative path as defaultHeadAssetUrl, but without the assets scheme.
		return String.format(
				"data/image/default_head/%03d.jpg",
				index);
	}

	public boolean handleSetUserProfileResponse(Message response) {
		try {
			SetUserProfileRsp rsp = QTWire.getWire().parseFrom(
					response.payload, SetUserProfileRsp.class);
			int result = Wire.get(rsp.result,
					SetUserProfileRsp.DEFAULT_RESULT).intValue();
			// errMsg is null when err_msg is the default instance, compared by reference;
			// otherwise it is the decoded UTF-8 text.
			String errMsg = Wire.get(rsp.err_msg, SetUserProfileRsp.DEFAULT_ERR_MSG) == SetUserProfileRsp.DEFAULT_ERR_MSG ? null : Wire.get(rsp.err_msg,
					SetUserProfileRsp.DEFAULT_ERR_MSG).utf8();
			if (listener != null) {
				listener.onSetProfileResult(result, errMsg);
				// Cleared so that a listener gets only one set-profile result.
				listener = null;
			}
		} catch (IOException e) {
			TLog.printStackTrace(e);
		}
		return true;
	}
}
