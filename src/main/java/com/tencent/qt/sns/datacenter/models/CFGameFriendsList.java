/*
 * Caches one game area's friend uuids as the list itself, loading them from a local DAO or from
 * the server in two network phases: a paged friend-list fetch, then an online-state query that
 * reorders the list. The caller alternates getFromNetWork and parseFromNetWork, and mState records
 * which phase the next request belongs to. A DataStateNEEDMORE result from parseFromNetWork asks
 * for another getFromNetWork call with nonzero fromNet. Pages gather in mTempFriendsList and
 * replace the list only once the server sets finish_flag to 1. The md5 from the server is saved
 * with the list and sent back on each fetch.
 */
package com.tencent.qt.sns.datacenter.models;

import com.squareup.wire.Wire;
import com.tencent.common.log.TLog;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.net.MessageHandler;
import com.tencent.qt.base.net.NetworkEngine;
import com.tencent.qt.base.protocol.member.CommonGetUserGameFriendListReq;
import com.tencent.qt.base.protocol.member.CommonGetUserGameFriendListRsp;
import com.tencent.qt.base.protocol.member.GameUserOnlineInfo;
import com.tencent.qt.base.protocol.member.GetUserGameOnlineStateReq;
import com.tencent.qt.base.protocol.member.GetUserGameOnlineStateRsp;
import com.tencent.qt.base.protocol.member.profilesvr_game_cycle_cmd_types;
import com.tencent.qt.base.protocol.member.profilesvr_game_cycle_subcmd_types;
import com.tencent.qt.sns.datacenter.BaseCacheData;
import com.tencent.qt.sns.datacenter.DataCenter;
import com.tencent.qt.sns.db.user.GameFriend;
import com.tencent.qt.sns.db.user.GameFriendDao;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.profile.QTWire;
import com.tencent.qtcf.update.ZlibUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import okio.ByteString;

/**
 * Holds deduplicated friend uuids in server or disk order, later reordered with online friends
 * first; the cache key is areaId as a decimal string.
 */
public class CFGameFriendsList extends ArrayList<String> implements BaseCacheData {
    private static final String TAG = "CFGameFriendsList";
    private static final long serialVersionUID = -5398705167730527886L;
    /**
     * Set through setKey and sent in every request; DAO calls pair it with game type 0.
     */
    int areaId = 0;
    /**
     * Paging cursor for the friend list: 0 starts a fresh accumulation, and later values come from
     * each reply's end_index.
     */
    private int startIndex = 0;
    /**
     * Loaded from and saved to the DAO extra column, and replaced from the first page and from the
     * final page of each load.
     */
    private String md5 = "";
    ArrayList<String> mTempFriendsList = new ArrayList<String>();
    /**
     * Only uuids reported with svr_state 1 are stored, always with value 1, so presence alone
     * marks a friend online.
     */
    HashMap<String, Integer> mOnlineStates = new HashMap<String, Integer>();
    HashSet<String> mFriendsSet = new HashSet<String>();
    private String mUuid = null;
    // 0: idle, 1: loading the friend list, 2: loading online states
    int mState = 0;

    public int getAreaId() {
        return areaId;
    }

    public CFGameFriendsList() {
        mUuid = AuthorizeSession.getInstance().getSessionId();
    }

    /**
     * Retries the session id lazily in case it was null when the constructor ran.
     */
    private String getUuid() {
        if (mUuid == null)
            mUuid = AuthorizeSession.getInstance().getSessionId();
        return mUuid;
    }

    @Override
    public String getKey() {
        return "" + areaId;
    }

    @Override
    public boolean isDataValid() {
        return false;
    }

    public boolean equals(Object object) {
        return super.equals(object);
    }

    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public void setKey(String key) {
        // A non-numeric key throws NumberFormatException here.
        areaId = Integer.parseInt(key);
    }

    public boolean isUserOnline(String uuid) {
        return mOnlineStates != null && mOnlineStates.containsKey(uuid);
    }

    @Override
    public void saveToDisk() {
        GameFriendDao dao = (GameFriendDao) DataCenter.getInstance().getDaoFor(this);
        if (null != dao) {
            // Deletes every stored row for this area and game type 0 before inserting, so the
            // table mirrors the in-memory list; the md5 is stored alongside it.
            dao.deleteFriendsByGame(areaId, 0);
            ArrayList<GameFriend> gameFriendsList = new ArrayList<GameFriend>();
            for (String uuid : this) {
                GameFriend tmp = new GameFriend();
                tmp.areaId = areaId;
                tmp.gameType = 0;
                tmp.dataType = 0;
                tmp.uuid = uuid;
                gameFriendsList.add(tmp);
            }
            dao.insertFriends(gameFriendsList);
            dao.setExtra(areaId, 0, md5);
        }

    }

    @Override
    public DataState readFromDisk() {
        GameFriendDao dao = (GameFriendDao) DataCenter.getInstance().getDaoFor(this);
        if (null == dao)
            return DataState.DataStateFAIL;
        List<GameFriend> friendsList = dao.getFriendsByGame(areaId, 0);
        // Rebuilds the list from stored rows, dropping repeated uuids and keeping the first
        // occurrence in DAO order.
        clear();
        mFriendsSet.clear();
        md5 = dao.getExtraByGame(areaId, 0);
        for (GameFriend gf : friendsList) {
            if (!mFriendsSet.contains(gf.uuid)) {
                mFriendsSet.add(gf.uuid);
                add(gf.uuid);
            }
        }
        return DataState.DataStateSUCCESS;
    }

    @Override
    public void onTimeOut() {
        // Returning to idle lets the next fromNet 0 call start a new load instead of getting 1.
        mState = 0;
    }

    @Override
    public int getFromNetWork(MessageHandler messageHandler, int fromNet) {
        // A fresh call (fromNet 0) during a load sends nothing and returns 1; a follow-up call
        // while idle returns -1. Otherwise the result is whatever sendRequest returns.
        if (0 == fromNet && 0 != mState)
            return 1;
        if (0 != fromNet && 1 != mState && 2 != mState)
            return -1;

        // The online-state phase sends the whole current list as uuid_list in one request.
        if (0 != fromNet && mState == 2) {
            GetUserGameOnlineStateReq.Builder req = new GetUserGameOnlineStateReq.Builder();
            req.op_uuid(getUuid());
            req.clienttype(15);
            req.area_id(areaId);
            req.openAppID(10002L);
            req.uuid_list(this);

            byte[] chatcontent = req.build().toByteArray();
            return NetworkEngine
                    .shareEngine()
                    .sendRequest(profilesvr_game_cycle_cmd_types.CMD_GAME_CYCLE_BASE.getValue(),
                            profilesvr_game_cycle_subcmd_types.SUBCMD_GET_USER_LIST_GAME_STATE.getValue(),
                            chatcontent, messageHandler);
        } else {
            // Any other accepted call, either a fresh start or a continuation of phase 1, requests
            // the friend-list page at startIndex.
            mState = 1;
            CommonGetUserGameFriendListReq.Builder req = new CommonGetUserGameFriendListReq.Builder();
            req.uuid(getUuid());
            req.clienttype(15);
            req.area_id(areaId);
            req.start_index(startIndex);
            req.openAppID(10002L);
            // A null or empty md5 is replaced with a fixed nonempty value, which also stays in md5
            // afterwards.
            if (md5 == null || md5.equals("")) {
                md5 = "FUGIHKHKJGA";
            }
            req.relation_md5sum_value(ByteString.encodeUtf8(md5));
            byte[] chatcontent = req.build().toByteArray();
            return NetworkEngine
                    .shareEngine()
                    .sendRequest(
                            profilesvr_game_cycle_cmd_types.CMD_GAME_CYCLE_BASE.getValue(),
                            profilesvr_game_cycle_subcmd_types.SUBCMD_COMMON_GET_USER_GAME_RELATIONS
                                    .getValue(), chatcontent, messageHandler);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public DataState parseFromNetWork(Message message, int fromNet) {
        if (profilesvr_game_cycle_subcmd_types.SUBCMD_COMMON_GET_USER_GAME_RELATIONS
                .getValue() == message.subcmd) {
            try {
                CommonGetUserGameFriendListRsp rsp = QTWire.getWire().parseFrom(
                        message.payload, CommonGetUserGameFriendListRsp.class);
                int result = Wire.get(rsp.result, CommonGetUserGameFriendListRsp.DEFAULT_RESULT);
                // With result 0 and relation_change_flag 0, the current list is kept unchanged and
                // the load moves straight to the online-state phase; an empty list instead ends
                // the load as idle with success.
                if (result == 0
                        && Wire.get(rsp.relation_change_flag,
                                CommonGetUserGameFriendListRsp.DEFAULT_RELATION_CHANGE_FLAG) == 0) {
                    mState = 2;
                    if (size() == 0) {
                        mState = 0;
                        return DataState.DataStateSUCCESS;
                    }
                    startIndex = 0;
                    return DataState.DataStateNEEDMORE;
                } else if (result == 0
                        && Wire.get(rsp.finish_flag,
                                CommonGetUserGameFriendListRsp.DEFAULT_FINISH_FLAG) != 1) {
                    int ini = Wire.get(rsp.rsp_total_uuid_num,
                            CommonGetUserGameFriendListRsp.DEFAULT_RSP_TOTAL_UUID_NUM);
                    // Only the first page (startIndex 0) takes the md5 and discards earlier
                    // partial pages. For example, replies with end_index 100 and then 200 move
                    // startIndex 0 → 100 → 200 while pages pile up in mTempFriendsList.
                    if (startIndex == 0) {
                        md5 = Wire.get(rsp.relation_md5sum_value,
                                CommonGetUserGameFriendListRsp.DEFAULT_RELATION_MD5SUM_VALUE)
                                .utf8();
                        mTempFriendsList.clear();
                    }
                    addToTemp(Wire.get(rsp.zip_uuid_list,
                            CommonGetUserGameFriendListRsp.DEFAULT_ZIP_UUID_LIST));
                    startIndex = Wire.get(rsp.end_index,
                            CommonGetUserGameFriendListRsp.DEFAULT_END_INDEX);
                    mState = 1;
                    return DataState.DataStateNEEDMORE;
                } else if (result == 0
                        && Wire.get(rsp.finish_flag,
                                CommonGetUserGameFriendListRsp.DEFAULT_FINISH_FLAG) == 1) {
                    // Final page: the cursor resets, and if this page fails to unpack, the md5 and
                    // all partial pages are dropped and the load goes idle.
                    startIndex = 0;
                    md5 = Wire.get(rsp.relation_md5sum_value,
                            CommonGetUserGameFriendListRsp.DEFAULT_RELATION_MD5SUM_VALUE).utf8();
                    mState = 2;
                    if (DataState.DataStateFAIL == addToTemp(Wire.get(rsp.zip_uuid_list,
                            CommonGetUserGameFriendListRsp.DEFAULT_ZIP_UUID_LIST))) {
                        mState = 0;
                        md5 = "";
                        mTempFriendsList.clear();
                        return DataState.DataStateFAIL;
                    }
                    // The visible list is replaced only here, after every page has been parsed.
                    onFinishLoadList();
                    mTempFriendsList.clear();
                    // An empty final list skips the online-state request, since there is nobody to
                    // query.
                    if (size() == 0) {
                        mState = 0;
                        return DataState.DataStateSUCCESS;
                    }
                    return DataState.DataStateNEEDMORE;
                } else {
                    // Any nonzero result is reported as failure.
                    return DataState.DataStateFAIL;
                }
            } catch (Exception e) {
                mState = 0;
                TLog.printStackTrace(e);
                return DataState.DataStateFAIL;
            }
        } else if (profilesvr_game_cycle_subcmd_types.SUBCMD_GET_USER_LIST_GAME_STATE.getValue() == message.subcmd) {
            try {
                GetUserGameOnlineStateRsp rsp = QTWire.getWire().parseFrom(message.payload,
                        GetUserGameOnlineStateRsp.class);
                // A missing result is read as -1, which skips the update.
                int result = Wire.get(rsp.result, Integer.valueOf(-1));
                if (result == 0) {
                    int ini = Wire.get(rsp.area_id, GetUserGameOnlineStateRsp.DEFAULT_AREA_ID);
                    // A reply for a different area is ignored but still reported as success,
                    // leaving mState as it was.
                    if (ini != areaId)
                        return DataState.DataStateSUCCESS;
                    List<GameUserOnlineInfo> uuid_list = Wire.get(rsp.uuid_list,
                            GetUserGameOnlineStateRsp.DEFAULT_UUID_LIST);

                    // Online states are rebuilt wholesale from this reply, so friends missing from
                    // it count as offline.
                    mOnlineStates.clear();
                    for (GameUserOnlineInfo info : uuid_list) {
                        if (info.svr_state == 1)
                            mOnlineStates.put(info.uuid, 1);
                    }
                    // Collections.sort is stable, so friends keep their relative order within the
                    // online and offline groups; for example, [a, b, c] with only c online becomes
                    // [c, a, b].
                    Collections.sort(this, new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            return compareOnlineFirst((String) o1, (String) o2);
                        }

                        // online friends sort before offline ones
                        public int compareOnlineFirst(String l, String r) {
                            boolean lOnline = isUserOnline(l);
                            if (lOnline == isUserOnline(r))
                                return 0;
                            return lOnline ? -1 : 1;
                        }
                    });
                    mState = 0;
                    return DataState.DataStateSUCCESS;
                }
            } catch (Exception e) {
                mState = 0;
                TLog.printStackTrace(e);
            }
        }
        // Unmatched subcmds and non-zero online-state results also end here as success.
        return DataState.DataStateSUCCESS;
    }

    // the first 4 bytes precede the zlib-compressed, '&'-separated uuid list
    private DataState addToTemp(ByteString zipUuidList) {
        // Fails on fewer than 4 bytes; the bytes after the 4-byte prefix are inflated and split on
        // '&', and empty pieces are skipped, so "u1&&u2&" yields u1 and u2.
        byte temp[] = zipUuidList.toByteArray();
        if (temp == null || temp.length < 4) {
            return DataState.DataStateFAIL;
        }
        try {
            byte[] data = ZlibUtil.inflate(temp, 4, temp.length - 4);
            if (data == null) {
                return DataState.DataStateFAIL;
            }
            String inflateStr = new String(data, "UTF-8");
            String uuidList[] = inflateStr.split("&");
            for (int i = 0; i < uuidList.length; i++) {
                String uuid = uuidList[i];
                if (uuid == null || uuid.equals("")) {
                    continue;
                }
                mTempFriendsList.add(uuid);
            }
        } catch (IOException e) {
            TLog.printStackTrace(e);
            return DataState.DataStateFAIL;
        }
        return DataState.DataStateSUCCESS;
    }

    /**
     * Replaces the list with the gathered pages, keeping the first occurrence of each uuid, and
     * then empties the temporary list.
     */
    private void onFinishLoadList() {
        if (mTempFriendsList != null) {
            clear();
            mFriendsSet.clear();
            for (String s : mTempFriendsList) {
                if (mFriendsSet.contains(s))
                    continue;
                mFriendsSet.add(s);
                add(s);
            }
            mTempFriendsList.clear();
        }
    }
}
