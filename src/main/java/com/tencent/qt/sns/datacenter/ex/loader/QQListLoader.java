/*
 * Fetches a QQ account's friend list 20 at a time, sending the next page request from inside
 * parseResponse until the reported total is reached. requestFriends builds each request from the
 * uin and key. parseResponse turns every entry into an InviteQQFriend and appends it to the cached
 * list, then either asks for the next batch and returns INTERMEDIATE, or finishes. The storage
 * hooks only log, and transform hands out a copy of the list.
 */
package com.tencent.qt.sns.datacenter.ex.loader;

import android.util.Log;

import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.protocol.member.friend_recommend.GetQQFriendListReqV2;
import com.tencent.qt.base.protocol.member.friend_recommend.GetQQFriendListRspV2;
import com.tencent.qt.base.protocol.member.friend_recommend.friend_recommend_cmd_types;
import com.tencent.qt.base.protocol.member.friend_recommend.friend_recommend_subcmd_types;
import com.tencent.qt.base.protocol.member.friend_recommend.invite_user_qq_info;
import com.tencent.qt.sns.datacenter.ex.DataLoader;
import com.tencent.qt.sns.datacenter.ex.ProxyDataLoader;
import com.tencent.qt.sns.db.user.InviteQQFriend;
import com.tencent.qt.sns.profile.QTWire;

import java.io.IOException;
import java.util.ArrayList;

import okio.ByteString;

public class QQListLoader extends ProxyDataLoader {
    private final long qqUin;
    private final byte[] skey;

    private void requestFriends(final int index) {
        GetQQFriendListReqV2.Builder request = new GetQQFriendListReqV2.Builder();
        request.uin(qqUin);
        request.p_skey(ByteString.of(skey, 0, skey.length));
        // The start index is the number of friends already cached, and it is also passed as the
        // first argument to sendRequestWithType, so the first request uses 0.
        request.start_index(index);
        request.max_req(20);
        sendRequestWithType(index, friend_recommend_cmd_types.CMD_FRIEND_RECOMMEND.getValue(),
                friend_recommend_subcmd_types.SUBCMD_GET_QQ_FRIEND_LIST_V2.getValue(), request.build().toByteArray());
    }

    public QQListLoader(long qqUin, byte[] skey) {
        this.qqUin = qqUin;
        this.skey = skey;
    }

    @Override
    protected DataLoader.ResultType parseResponse(final Message msg, int page) {
        // Each later page adds to the list already cached; the first page starts a new list.
        ArrayList<InviteQQFriend> cached = (ArrayList<InviteQQFriend>) getCachedData();
        // A missing cache also starts a new list.
        if (cached == null || page == 0) {
            cached = new ArrayList<InviteQQFriend>();
        }

        if (friend_recommend_cmd_types.CMD_FRIEND_RECOMMEND.getValue() == msg.command
                && friend_recommend_subcmd_types.SUBCMD_GET_QQ_FRIEND_LIST_V2.getValue() == msg.subcmd) {
            try {
                GetQQFriendListRspV2 res = QTWire.getWire().parseFrom(msg.payload, GetQQFriendListRspV2.class);

                // Only result 0 is handled; any other code leaves the switch and reports
                // LOAD_ERROR.
                switch (res.result.getValue()) {
                    case 0:
                        int total = res.total;
                        boolean thisTimesOK = false;
                        // A total of 0 or less skips the friend list and ends with success on the
                        // list as it stands.
                        if (total > 0) {
                            cached.ensureCapacity(total);
                            for (invite_user_qq_info info : res.friend_list) {
                                // The flag is set only if this reply held at least one friend, so
                                // an empty page stops the chain even when the total has not been
                                // reached.
                                thisTimesOK = true;
                                InviteQQFriend friend = new InviteQQFriend();
                                // A missing uin, group id or status becomes -1, a missing remark
                                // or logo becomes "", and a missing uuid stays null.
                                friend.uin = QTWire.getWire().get(info.uin, -1L);
                                friend.groupId = QTWire.getWire().get(info.group_id, -1);
                                friend.groupName = info.group_name.utf8();
                                friend.qqName = info.qq_name.utf8();
                                friend.qqRemarkName = info.remark_name == null ? "" : info.remark_name.utf8();
                                friend.qqHeadUrl = info.qq_logo == null ? "" : info.qq_logo.utf8();
                                friend.status = QTWire.getWire().get(info.status, -1);

                                friend.uuid = info.uuid == null ? null : info.uuid.utf8();
                                cached.add(friend);
                            }
                        }
                        // With a total of 45, the first reply caches 20 and asks from 20, the
                        // second reaches 40 and asks from 40, and the third reaches 45 and returns
                        // LOAD_SUCCESS.
                        if (cached.size() < total && thisTimesOK) {
                            // The grown list is cached before the next request, so the following
                            // reply appends to it.
                            setCachedData(cached);
                            requestFriends(cached.size());
                            return DataLoader.ResultType.INTERMEDIATE;
                        }
                        setCachedData(cached);
                        return DataLoader.ResultType.LOAD_SUCCESS;
                }

            } catch (IOException e) {
                // A decode failure is printed and reported as LOAD_ERROR.
                e.printStackTrace();
            }
        }
        return DataLoader.ResultType.LOAD_ERROR;
    }

    @Override
    protected String getCacheKey() {
        // The key is the uin written as a decimal string.
        return qqUin + "";
    }

    @Override
    protected Object loadFromStorage() {
        return loadLocalFriends();
    }

    protected ArrayList<InviteQQFriend> loadLocalFriends() {
        Log.e("xxxx", "readFromLocal");
        // Returns null, so there is no local copy to read.
        return null;
    }

    @Override
    protected void onDataReceived(Object data) {
        saveLocalFriends((ArrayList<InviteQQFriend>) data);
    }

    protected void saveLocalFriends(ArrayList<InviteQQFriend> data) {
        // Only logs; nothing is written to storage.
        Log.e("xxxx", "saveToLocal");
    }

    @Override
    protected Object transform(Object data) {
        return copyFriends((ArrayList<InviteQQFriend>) data);
    }

    protected ArrayList<InviteQQFriend> copyFriends(ArrayList<InviteQQFriend> friends) {
        // Callers get a new list, so changing it does not touch the cached one.
        return new ArrayList<InviteQQFriend>(friends);
    }

    @Override
    protected void loadRemote() {
        // The first page starts at index 0; later pages are requested from parseResponse.
        requestFriends(0);
    }
}
