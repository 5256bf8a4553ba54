/*
 * Caches one user's profile, keyed by uuid, and fills it from the local user table or from the
 * network. getFromNetWork and parseFromNetWork share a receiveId step number, and the same number
 * must be passed to both so the reply is decoded as the matching message type. Step 0 fetches the
 * base and extended profile, step 1 the account name, and step 2 the friend remark name. A
 * successful step-1 reply returns NEEDMORE, while steps 0 and 2 return SUCCESS. parseFromMsg maps
 * profile attributes onto fields, then derives the head URL and sort letter, and posts an edit
 * event when the sort letter changes.
 */
package com.tencent.qt.sns.datacenter.models;

import android.text.TextUtils;

import com.squareup.wire.Message;
import com.squareup.wire.Wire;
import com.tencent.common.log.TLog;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.qt.alg.util.HanziToPinyin;
import com.tencent.qt.base.net.MessageHandler;
import com.tencent.qt.base.net.NetworkEngine;
import com.tencent.qt.base.notification.NotificationCenter;
import com.tencent.qt.base.protocol.member.FriendInfo;
import com.tencent.qt.base.protocol.member.GetGameCycleUserBaseAndExProfileRsp;
import com.tencent.qt.base.protocol.member.GetUserBaseProfileRsp;
import com.tencent.qt.base.protocol.member.GetUserFriendsInfoRsp;
import com.tencent.qt.base.protocol.member.Profile_attrInfo;
import com.tencent.qt.base.protocol.member.UserInfoTids;
import com.tencent.qt.base.protocol.member.UserInfoTlv;
import com.tencent.qt.base.protocol.member.Uuid2QtAccountRsp;
import com.tencent.qt.base.protocol.member.UuidBatchQtAccountReq;
import com.tencent.qt.base.protocol.member.UuidBatchQtAccountRsp;
import com.tencent.qt.base.protocol.member.acount_account_cmd_types;
import com.tencent.qt.base.protocol.member.acountsvr_account_subcmd_types;
import com.tencent.qt.sns.activity.main.contacts.UserEditEvent;
import com.tencent.qt.sns.datacenter.BaseCacheData;
import com.tencent.qt.sns.datacenter.DataCenter;
import com.tencent.qt.sns.db.user.User;
import com.tencent.qt.sns.db.user.UserDao;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.profile.AccountProfile;
import com.tencent.qt.sns.profile.QTWire;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends User, so its fields are the ones the user DAO stores and reads; the cache key is the
 * uuid field itself.
 */
public class CacheUser extends User implements BaseCacheData {
    public static final String TAG = "CacheUser";

    @Override
    public String getKey() {
        return uuid;
    }

    @Override
    public void setKey(String key) {
        this.uuid = key;
    }

    @Override
    public boolean isDataValid() {
        // A record counts as loaded once a nickname is set, either by copyFrom from disk or by
        // parseFromMsg; other fields may still hold defaults.
        return name != null;
    }

    @Override
    public void saveToDisk() {
        // Nothing is written when no DAO is returned. The lookup by uuid chooses between insert
        // and update, so saving the same uuid again updates rather than adds. Any exception from
        // the DAO is swallowed and the save is dropped without notice.
        UserDao userDao = (UserDao)DataCenter.getInstance().getDaoFor(this);
        try {
            if (userDao != null) {
                if (userDao.getUserByUuid(uuid) == null) {
                    userDao.addUser(this);
                } else {
                    userDao.updateUser(this);
                }
            }
        } catch(Exception e) {}
    }

    @Override
    public DataState readFromDisk() {
        UserDao userDao = (UserDao)DataCenter.getInstance().getDaoFor(this);
        if (userDao == null)
            return DataState.DataStateNULL;
        // A found row overwrites this object's fields. A missing row and a missing DAO both give
        // NULL, so callers cannot tell them apart from the result.
        User user = userDao.getUserByUuid(uuid);
        if (user != null) {
            copyFrom(user);
            return DataState.DataStateSUCCESS;
        }
        return DataState.DataStateNULL;
    }

    @Override
    public int getFromNetWork(MessageHandler ctrl, int receiveId) {
        // -1 is returned for any receiveId other than 0, 1 or 2; otherwise the result is the value
        // returned by the request call.
        int sequence = -1;
        if (receiveId == 0) {
            List<String> uuids = new ArrayList<String>();
            uuids.add(uuid);
            sequence = AccountProfile.requestUserBaseAndExProfile(uuids, ctrl);
        } else if (receiveId == 1) {
            sequence = queryAccountId(uuid, ctrl);
        } else if (receiveId == 2) {
            List<String> uuids = new ArrayList<String>();
            uuids.add(uuid);
            sequence = AccountProfile.requestUserFriendsInfo(uuids, ctrl);
        }
        return sequence;
    }

    @Override
    public DataState parseFromNetWork(com.tencent.qt.base.net.Message msg, int receiveId) {
        if (receiveId == 0) {
            try {
                // The step 0 reply may hold several users. Only the entry whose uuid equals this
                // one is applied, and a reply without it falls through to FAIL.
                GetGameCycleUserBaseAndExProfileRsp rsp = QTWire.getWire().parseFrom(msg.payload, GetGameCycleUserBaseAndExProfileRsp.class);
                int resultCode = Wire.get(rsp.result, GetUserBaseProfileRsp.DEFAULT_RESULT).intValue();
                if (resultCode == 0) {
                    for (UserInfoTlv user : Wire.get(rsp.user_info_list, GetGameCycleUserBaseAndExProfileRsp.DEFAULT_USER_INFO_LIST)) {
                        if (Wire.get(user.uuid,"").equals(uuid)) {
                            parseFromMsg(user);
                            return DataState.DataStateSUCCESS;
                        }
                    }
                } else {
                    // A non-zero result is only logged; the method then returns FAIL.
                    String errMsg = Wire.get(rsp.err_msg, GetUserBaseProfileRsp.DEFAULT_ERR_MSG).utf8();
                    TLog.warn(TAG, "result = "+resultCode+","+errMsg);
                }
            } catch (Exception e) {
                // Parse errors are logged and also end in FAIL.
                TLog.printStackTrace(e);
            }
        } else if (receiveId == 1) {
            try {
                TLog.info(TAG, "queryAccountId, parseFromNetWork: command=" + Integer.toHexString(msg.command) + ", subcmd=" + msg.subcmd);
                UuidBatchQtAccountRsp rsp = QTWire.getWire().parseFrom(msg.payload, UuidBatchQtAccountRsp.class);
                int resultCode = Wire.get(rsp.result, UuidBatchQtAccountRsp.DEFAULT_RESULT).intValue();
                if (resultCode == 0) {
                    for (Uuid2QtAccountRsp account : Wire.get(rsp.uuid_qt_account_list, UuidBatchQtAccountRsp.DEFAULT_UUID_QT_ACCOUNT_LIST)) {
                        // Entries with a non-zero result or an empty uuid are skipped. Each
                        // accepted entry overwrites qtName, and the loop stops right after this
                        // uuid's entry, so when that entry is present qtName holds its account
                        // name.
                        if (Wire.get(account.result, Uuid2QtAccountRsp.DEFAULT_RESULT).equals(0) && !Wire.get(account.uuid,"").equals("") ) {
                            String accountUuid = Wire.get(account.uuid,"");
                            qtName = Wire.get(account.qt_account,"");
                            if (accountUuid.equals(CacheUser.this.uuid)) {
                                break;
                            }
                        }
                    }
                    // NEEDMORE is returned whenever the batch result is 0, even if no entry
                    // matched.
                    return DataState.DataStateNEEDMORE;
                }
            } catch (Exception e) {
                TLog.printStackTrace(e);
            }
        } else if (receiveId==2) {
            try {
                GetUserFriendsInfoRsp rsp = QTWire.getWire().parseFrom(msg.payload, GetUserFriendsInfoRsp.class);
                int resultCode = Wire.get(rsp.result, UuidBatchQtAccountRsp.DEFAULT_RESULT).intValue();
                if (resultCode == 0) {
                    for (FriendInfo user : Wire.get(rsp.friend_info_list, GetUserFriendsInfoRsp.DEFAULT_FRIEND_INFO_LIST)) {
                        // Entries left with the default uuid are skipped.
                        if(Wire.get(user.uuid,FriendInfo.DEFAULT_UUID)==FriendInfo.DEFAULT_UUID){
                            continue;
                        }
                        String friendUuid = Wire.get(user.uuid,FriendInfo.DEFAULT_UUID).utf8();
                        // As in step 1, aliasName is overwritten for each entry and the loop ends
                        // on this uuid's entry. SUCCESS is returned for any zero result.
                        aliasName = Wire.get(user.remark_name,FriendInfo.DEFAULT_REMARK_NAME).utf8();
                        if (friendUuid.equals(CacheUser.this.uuid)) {
                            break;
                        }
                    }
                    return DataState.DataStateSUCCESS;
                }
            } catch (Exception e) {
                TLog.printStackTrace(e);
            }
        }
        return DataState.DataStateFAIL;
    }

    /**
     * Expects a UserInfoTlv, and any other Message type fails the cast. Attributes are matched by
     * tid, unknown tids are ignored, and fields absent from the list keep their current values.
     */
    public void parseFromMsg(Message msg) {
        boolean cycHead = false;
        // The birth date parts reset to 0 on every call and are set only when their tids arrive,
        // so setAge receives 0 for any missing part.
        int birthYear = 0, birthMonth = 0, birthDay = 0;
        for (Profile_attrInfo info : ((UserInfoTlv)msg).user_profile) {
            if (UserInfoTids.UserInfo_Base_Nick.getValue() == info.tid.longValue()) {
                name = info.str_value.utf8();
            } else if (UserInfoTids.UserInfo_Base_Gender.getValue() == info.tid.longValue()) {
                gender = info.value.intValue();
            } else if (UserInfoTids.UserInfo_Base_integral.getValue() == info.tid.longValue()) {
                integral = info.value.intValue();
            } else if (UserInfoTids.UserInfo_Base_grade.getValue() == info.tid.longValue()) {
                grade = info.value.intValue();
            } else if (UserInfoTids.UserInfo_Base_logo_pendant.getValue() == info.tid.longValue()) {
                logoPendant = info.value.intValue();
            }else if (UserInfoTids.UserInfo_Base_min_integral.getValue() == info.tid.longValue()) {
                minInteral = info.value.intValue();
            }else if (UserInfoTids.UserInfo_Base_max_integral.getValue() == info.tid.longValue()) {
                maxInteral = info.value.intValue();
            } else if (UserInfoTids.UserInfo_Base_logTimeStamp.getValue() == info.tid.longValue()) {
                // A strictly newer avatar timestamp marks the cached head image as stale. For
                // example, stored 100 with received 120 sets cycHead, while received 100 does not.
                int new_timestamp = info.value.intValue();
                if (new_timestamp > timestamp)
                    cycHead = true;
                timestamp = new_timestamp;
            } else if (UserInfoTids.UserInfo_Base_logURL.getValue() == info.tid.longValue()) {
                String newUrl = info.str_value.utf8();
                // An empty URL keeps the previous headUrl rather than clearing it.
                if (newUrl!=null && newUrl.length()!=0)
                    headUrl = info.str_value.utf8();
            } else if (UserInfoTids.UserInfo_Other_isFirstLogin.getValue() == info.tid.longValue()) {
                isFirstLogin = info.value.longValue() != 0;
            } else if (UserInfoTids.UserInfo_Ex_Province.getValue() == info.tid.longValue()) {
                province = info.str_value.utf8();
            } else if (UserInfoTids.UserInfo_Ex_City.getValue() == info.tid.longValue()) {
                city = info.str_value.utf8();
            } else if (UserInfoTids.UserInfo_Ex_Country.getValue() == info.tid.longValue()) {
                country = info.str_value.utf8();
            } else if (UserInfoTids.UserInfo_Ex_Year.getValue() == info.tid.longValue()) {
                birthYear = info.value.intValue();
            } else if (UserInfoTids.UserInfo_Ex_Month.getValue() == info.tid.longValue()) {
                birthMonth = info.value.intValue();
            } else if (UserInfoTids.UserInfo_Ex_Day.getValue() == info.tid.longValue()) {
                birthDay = info.value.intValue();
            } else if (UserInfoTids.UserInfo_Ex_Signature.getValue() == info.tid.longValue()) {
                userTips = info.str_value.utf8();
            } else if (UserInfoTids.UserInfo_Base_Flag.getValue() == info.tid.longValue()) {
                verifyFlag = info.value.intValue();
            } else if (UserInfoTids.UserInfo_Base_search_flag.getValue() == info.tid.longValue()) {
                searchFlag = info.value.intValue();
            }
        }
        setAge(birthYear,birthMonth,birthDay);
        // With no avatar timestamp or no URL, a default asset URL is chosen by an index derived
        // from the uuid.
        if (timestamp == 0 || headUrl == null || headUrl.length() == 0)
            headUrl = AccountProfile.defaultHeadAssetUrl(AccountProfile.headIndexForUuid(uuid));
        // Evicts the image cached for getHeadUrl(0), so the changed avatar is loaded again rather
        // than served from cache.
        if (cycHead)
            ImageLoader.getInstance().removeFromCache(getHeadUrl(0));

        // The previous sort letter is kept so that a change can be detected after it is
        // recomputed.
        final String old = this.sortLetters;
        if (name != null) {
            try {
                this.sortLetters = HanziToPinyin.toPinyin(name);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The full pinyin string is kept when its first character is a lowercase a to z. Any
            // other first character, such as a digit or an uppercase letter, turns it into "#".
            if (this.sortLetters != null && !this.sortLetters.equals("")) {
                char firstChar = this.sortLetters.charAt(0);
                if (firstChar > 'z' || firstChar < 'a') {
                    this.sortLetters = "#";
                }
            }
        }
        // A null name, a failed conversion or an empty result all end as "#", so sortLetters is
        // non-empty when this method finishes.
        if(this.sortLetters == null || this.sortLetters.equals("")){
            this.sortLetters = "#";
        }
        // No event is posted on the first fill, when the old value was empty. Later changes post a
        // UserEditEvent carrying the uuid.
        if(!TextUtils.isEmpty(old) && !old.equals(this.sortLetters)){
            UserEditEvent event = new UserEditEvent();
            event.userName = uuid;
            NotificationCenter.getInstance().post(event);
        }
    }

    @Override
    public void onTimeOut() {}

    /**
     * The uuid parameter shadows the field. A null value falls back to the current session id, so
     * the request still carries one entry.
     */
    public int queryAccountId(String uuid, MessageHandler handler)
    {
        UuidBatchQtAccountReq.Builder req = new UuidBatchQtAccountReq.Builder();
        List<String> uuidList = new ArrayList<String>();
        TLog.info(TAG, "queryAccountId: uuid=" + uuid + ", doubiSessionUUid=" + AuthorizeSession.getInstance().getSessionId());
        if (uuid == null) {
            TLog.e(TAG, "queryAccountId: uuid is null");
            uuid = AuthorizeSession.getInstance().getSessionId();
            uuidList.add(uuid);
        } else {
            uuidList.add(uuid);
        }
        req.uuid_list(uuidList);

        byte[] data = req.build().toByteArray();
        // Returns the sequence number from the network engine. The reply to this command is what
        // parseFromNetWork decodes under receiveId 1.
        return NetworkEngine.shareEngine().sendRequest(acount_account_cmd_types.CMD_DATASVR_ACCOUNT.getValue(), acountsvr_account_subcmd_types.SUBCMD_GET_QT_NAME.getValue(), data, handler);
    }
}
