package com.tencent.qt.sns.datacenter.models;

import com.squareup.wire.Wire;
import com.tencent.common.log.TLog;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.net.MessageHandler;
import com.tencent.qt.base.net.NetworkEngine;
import com.tencent.qt.base.notification.NotificationCenter;
import com.tencent.qt.base.protocol.member.friend_recommend.GetCFFriendListReq;
import com.tencent.qt.base.protocol.member.friend_recommend.GetCFFriendListRsp;
import com.tencent.qt.base.protocol.member.friend_recommend.GetPhoneQQFriendListReq;
import com.tencent.qt.base.protocol.member.friend_recommend.GetPhoneQQFriendListRsp;
import com.tencent.qt.base.protocol.member.friend_recommend.friend_recommend_cmd_types;
import com.tencent.qt.base.protocol.member.friend_recommend.friend_recommend_return_code;
import com.tencent.qt.base.protocol.member.friend_recommend.friend_recommend_subcmd_types;
import com.tencent.qt.base.protocol.member.friend_recommend.phone_friend_info;
import com.tencent.qt.sns.datacenter.BaseCacheData;
import com.tencent.qt.sns.datacenter.DataCenter;
import com.tencent.qt.sns.db.user.RecommendQQMessage;
import com.tencent.qt.sns.db.user.RecommendQQMessageDao;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.mta.MtaReport;
import com.tencent.qt.sns.profile.QTWire;
import com.tencent.qtcf.step.CFContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okio.ByteString;

/**
 * Recommended friends from two sources, marked by from: 1 for the CF list and 0 for the phone QQ
 * list. The list and mCacheRecommends must hold the same items; addItem, clearAll and clearItems
 * keep them in step.
 */
public class RecommendQQList extends ArrayList<RecommendQQMessage> implements BaseCacheData {
    private static final long serialVersionUID = 7784362182296497371L;
    private int newFriendsCount;

    public int getNewFriendsCount() {
        return newFriendsCount;
    }

    public void setNewFriendsCount(int newFriendsCount) {
        this.newFriendsCount = newFriendsCount;
    }

    @Override
    public String getKey() {
        return "";
    }

    @Override
    public void setKey(String key) {

    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    /**
     * Index by uin over the list's items, used to reject duplicate uins and to carry has_read
     * across refreshes.
     */
    private HashMap<Long, RecommendQQMessage> mCacheRecommends = new HashMap<Long, RecommendQQMessage>();
    /**
     * Holds the CF list (flag 0 response) until the QQ list response arrives and both are merged.
     */
    private ArrayList<RecommendQQMessage> mTempList = new ArrayList<RecommendQQMessage>();

    private int unreadNum = 0;

    public RecommendQQMessage findItem(long uin) {
        RecommendQQMessage item = mCacheRecommends.get(uin);
        return item;
    }

    private void addItem(RecommendQQMessage item) {
        // An item whose uin is already present is dropped, so the first one added wins. Its time
        // is reset to now, even for rows read from disk.
        if (mCacheRecommends != null && mCacheRecommends.get(item.uin) == null) {
            item.time = new Date();
            this.add(item);
            mCacheRecommends.put(item.uin, item);
        }
    }

    private void clearAll() {
        mCacheRecommends.clear();
        this.clear();
    }

    /**
     * Removes one source from the database and from memory. Matches are collected first and
     * removed afterwards, because removing from the list while iterating it would throw
     * ConcurrentModificationException.
     */
    private void clearItems(int from) {
        if (mCacheRecommends != null) {
            ArrayList<RecommendQQMessage> removeList = new ArrayList<RecommendQQMessage>();

            RecommendQQMessageDao dao = (RecommendQQMessageDao) DataCenter.getInstance()
                    .getDaoFor(this);
            dao.deleteByFromType(from);

            for (RecommendQQMessage msg : this) {
                if (msg.from == from) {
                    mCacheRecommends.remove(msg.uin);
                    removeList.add(msg);
                }
            }
            this.removeAll(removeList);
        }
    }

    @Override
    public void saveToDisk() {
        RecommendQQMessageDao dao = (RecommendQQMessageDao) DataCenter.getInstance().getDaoFor(this);
        if (dao != null) {

            List<RecommendQQMessage> insertDbs = new ArrayList<RecommendQQMessage>();
            List<RecommendQQMessage> updateDbs = new ArrayList<RecommendQQMessage>();
            for (RecommendQQMessage recommend : this) {
                // One lookup per item decides between update and insert. Only new rows get a fresh
                // time.
                RecommendQQMessage db = dao.queryByUin(recommend.uin);
                if (db == null) {
                    recommend.time = new Date();
                    insertDbs.add(recommend);
                } else {
                    updateDbs.add(recommend);
                }
            }
            if (updateDbs.size() != 0) {
                dao.updateMessages(updateDbs);
            }
            if (insertDbs.size() != 0) {
                dao.insertMessages(insertDbs);
            }
        }
    }

    @Override
    public DataState readFromDisk() {
        RecommendQQMessageDao dao = (RecommendQQMessageDao) DataCenter.getInstance()
                .getDaoFor(this);
        if (dao == null) {
            return DataState.DataStateFAIL;
        }

        List<RecommendQQMessage> dbs = dao.queryAll();

        // Both list and index are rebuilt from the stored rows.
        this.clearAll();

        for (RecommendQQMessage db : dbs) {
            addItem(db);
        }

        return DataState.DataStateFAIL; // 本地读取也标记为失败
    }

    @Override
    public int getFromNetWork(MessageHandler handler, int flag) {
        int serial = 0;
        // Flag 0 starts a refresh: it drops any earlier CF results and requests the CF list. Any
        // other flag requests the QQ list, which completes the merge.
        if (flag == 0) {
            mTempList.clear();
            GetCFFriendListReq.Builder builder = new GetCFFriendListReq.Builder();
            builder.uin(AuthorizeSession.getInstance().getUin());
            byte[] body = builder.build().toByteArray();
            serial = NetworkEngine.shareEngine().sendRequest(friend_recommend_cmd_types.CMD_FRIEND_RECOMMEND.getValue(),
                    friend_recommend_subcmd_types.SUBCMD_GET_PHONE_CF_FRIEND_LIST.getValue(), body, handler);
        } else {
            GetPhoneQQFriendListReq.Builder builder = new GetPhoneQQFriendListReq.Builder();
            // An empty p_skey is sent when there is no login manager, ticket or key.
            if (CFContext.getLoginManager() == null
                    || AuthorizeSession.getInstance().getPskeyTicket() == null
                    || AuthorizeSession.getInstance().getPskeyTicket().b == null
                    || AuthorizeSession.getInstance().getPskeyTicket().b.length <= 0) {
                builder.p_skey(ByteString.of());
            } else {
                builder.p_skey(ByteString.of(AuthorizeSession.getInstance().getPskeyTicket().b));
            }
            builder.uin(AuthorizeSession.getInstance().getUin());
            byte[] body = builder.build().toByteArray();
            serial = NetworkEngine.shareEngine().sendRequest(friend_recommend_cmd_types.CMD_FRIEND_RECOMMEND.getValue(),
                    friend_recommend_subcmd_types.SUBCMD_GET_PHONE_QQ_FRIEND_LIST.getValue(), body, handler);
        }

        return serial;
    }

    private RecommendQQMessage findByUin(long uin) {
        for (RecommendQQMessage rqm : this) {
            if (rqm.uin == uin) {
                return rqm;
            }
        }
        return null;
    }

    @Override
    public DataState parseFromNetWork(Message msg, int flag) {

        DataState ret = DataState.DataStateFAIL;
        // The response type is chosen by subcmd, not by flag. Other subcmds return FAIL.
        if (msg.subcmd == friend_recommend_subcmd_types.SUBCMD_GET_PHONE_QQ_FRIEND_LIST.getValue()) {
            try {

                GetPhoneQQFriendListRsp rsp = QTWire.getWire().parseFrom(
                        msg.payload, GetPhoneQQFriendListRsp.class);
                friend_recommend_return_code code = Wire.get(rsp.result, GetPhoneQQFriendListRsp.DEFAULT_RESULT);
                if (code == friend_recommend_return_code.RC_SUCC) {
                    //添加到缓存
                    ArrayList<RecommendQQMessage> tempList = new ArrayList<RecommendQQMessage>();
                    List<phone_friend_info> list = Wire.get(rsp.friend_list, GetPhoneQQFriendListRsp.DEFAULT_FRIEND_LIST);
                    for (phone_friend_info item : list) {
                        RecommendQQMessage nItem = new RecommendQQMessage();
                        nItem.uin = Wire.get(item.user_id, phone_friend_info.DEFAULT_USER_ID);
                        nItem.uuid = Wire.get(item.uuid, phone_friend_info.DEFAULT_UUID).utf8();
                        nItem.nickName = Wire.get(item.user_nick, phone_friend_info.DEFAULT_USER_NICK).utf8();
                        nItem.from = 0;

                        // has_read is copied from the cached item with the same uin, so a refresh
                        // keeps read items read.
                        RecommendQQMessage db = findItem(nItem.uin);
                        if (db != null) {
                            nItem.has_read = db.has_read;
                        } else {
                            nItem.has_read = 0;
                        }
                        tempList.add(nItem);
                    }

                    // CF items are added before QQ items. Because addItem skips repeated uins, the
                    // CF entry wins when a uin appears in both lists. Example: uin 100 in both
                    // keeps from = 1.
                    this.clearAll();
                    for (RecommendQQMessage cItem : mTempList) {
                        addItem(cItem);
                    }
                    mTempList.clear();

                    for (RecommendQQMessage dbItem : tempList) {
                        addItem(dbItem);
                    }
                    MtaReport.reportFriendRecommend(this, CFContext.getUserProfileManager().isQtxFirstLogin());
                    ret = DataState.DataStateSUCCESS;
                } else {
                    // A non-success code still reports success but leaves the list as it was.
                    ret = DataState.DataStateSUCCESS;
                }
            } catch (IOException e) {
                // A parse failure leaves ret as FAIL.
                TLog.printStackTrace(e);
            }
        } else if (msg.subcmd == friend_recommend_subcmd_types.SUBCMD_GET_PHONE_CF_FRIEND_LIST.getValue()) {
            try {
                GetCFFriendListRsp rsp = QTWire.getWire().parseFrom(msg.payload, GetCFFriendListRsp.class);
                friend_recommend_return_code code = Wire.get(rsp.result, GetCFFriendListRsp.DEFAULT_RESULT);
                if (code == friend_recommend_return_code.RC_SUCC) {

                    List<phone_friend_info> list = Wire.get(rsp.friend_list, GetCFFriendListRsp.DEFAULT_FRIEND_LIST);
                    for (phone_friend_info item : list) {
                        RecommendQQMessage nItem = new RecommendQQMessage();
                        nItem.uin = Wire.get(item.user_id, phone_friend_info.DEFAULT_USER_ID);
                        nItem.uuid = Wire.get(item.uuid, phone_friend_info.DEFAULT_UUID).utf8();
                        nItem.nickName = Wire.get(item.user_nick, phone_friend_info.DEFAULT_USER_NICK).utf8();
                        nItem.areaId = Wire.get(item.area_id, phone_friend_info.DEFAULT_AREA_ID);
                        nItem.from = 1;
                        RecommendQQMessage db = findItem(nItem.uin);
                        if (db != null) {
                            nItem.has_read = db.has_read;
                        } else {
                            nItem.has_read = 0;
                        }
                        mTempList.add(nItem);
                    }
                }
            } catch (IOException e) {
                TLog.printStackTrace(e);
            }
            // The CF branch always reports NEEDMORE, even on an error code or parse failure. In
            // those cases mTempList holds whatever was added before the failure.
            ret = DataState.DataStateNEEDMORE;
        }
        return ret;
    }

    @Override
    public boolean isDataValid() {
        return false;
    }

    @Override
    public void onTimeOut() {

    }

    /**
     * unreadNum is the count of items with has_read == 0 plus newFriendsCount. Example: 3 unread
     * items and newFriendsCount 2 give 5.
     */
    public void calcUnreadNum() {
        int tempUnreadNum = 0;
        for (RecommendQQMessage rmq : this) {
            if (rmq.has_read == 0) {
                tempUnreadNum += 1;
            } else {
                continue;
            }
        }
        boolean isRefresh = false;
        if (unreadNum != tempUnreadNum) {
            isRefresh = true;
        }
        unreadNum = tempUnreadNum;
        unreadNum += newFriendsCount;

        // A change is posted whenever newFriendsCount is positive, even if the count did not
        // change.
        if (newFriendsCount > 0 || isRefresh == true) {
            notifyChange();
        }
    }

    public void setAllRead() {
        RecommendQQMessageDao dao = (RecommendQQMessageDao) DataCenter.getInstance()
                .getDaoFor(this);
        if (dao != null) {
            // has_read is set on every item in memory, but only items that already have a row are
            // written back.
            for (RecommendQQMessage rqm : this) {
                rqm.has_read = 1;
                RecommendQQMessage db = dao.queryByUin(rqm.uin);
                if (db != null) {
                    dao.updateMessage(rqm);
                }
            }
            // Reset to 0 regardless of newFriendsCount. Without a DAO nothing is marked and no
            // change is posted.
            unreadNum = 0;
            notifyChange();
        }
    }

    public int getUnreadNum() {
        return unreadNum;
    }

    public void notifyChange() {
        // The list itself is posted as the notification.
        NotificationCenter.getInstance().post(this);
    }
}
