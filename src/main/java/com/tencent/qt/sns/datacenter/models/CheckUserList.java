/*
 * Holds the session's verification message box as an in-memory list mirrored into a local table.
 * getFromNetWork asks the server for messages from a stored start timestamp onward.
 * parseFromNetWork merges each reply entry into both the list and the table, stores the next start
 * timestamp per session, and recounts unread entries. Changes to the unread count, setAllRead and
 * direct notifyChange calls post the list itself through the notification center.
 */
package com.tencent.qt.sns.datacenter.models;

import com.squareup.wire.Wire;
import com.tencent.common.log.TLog;
import com.tencent.qt.alg.util.PreferenceUtils;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.net.MessageHandler;
import com.tencent.qt.base.net.NetworkEngine;
import com.tencent.qt.base.notification.NotificationCenter;
import com.tencent.qt.base.protocol.member.GetMsgBoxMsgReq;
import com.tencent.qt.base.protocol.member.GetMsgBoxMsgRsp;
import com.tencent.qt.base.protocol.member.SNSMsgBoxNotify;
import com.tencent.qt.base.protocol.member.SNSOpAction;
import com.tencent.qt.base.protocol.member.SNSSvrCmd;
import com.tencent.qt.base.protocol.member.SNSSvrSubCmd;
import com.tencent.qt.sns.datacenter.BaseCacheData;
import com.tencent.qt.sns.datacenter.DataCenter;
import com.tencent.qt.sns.db.user.CheckUserDao;
import com.tencent.qt.sns.db.user.CheckUserMessage;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.mta.MtaReport;
import com.tencent.qt.sns.profile.QTWire;
import com.tencent.qtcf.step.CFContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CheckUserList extends ArrayList<CheckUserMessage> implements BaseCacheData {

    private static final long serialVersionUID = -5526384484558083850L;
    //存储上次加载的timestamp
    private static final String PERFERENCE_KEY = "CheckUserList_LastTime";

    /**
     * Holds the count of entries with hasRead == 0 as of the last calcUnreadNum or setAllRead;
     * plain list edits do not update it.
     */
    private int unreadNum = 0;

    /**
     * Saves one message, choosing insert or update by looking up its msgId.
     */
    public void saveToDisk(CheckUserMessage message) {
        CheckUserDao checkUserDao = (CheckUserDao)DataCenter.getInstance().getDaoFor(this);
        if (checkUserDao != null) {
            if (checkUserDao.findByUserId(message.msgId) == null) {
                checkUserDao.insertMessage(message);
            } else {
                checkUserDao.updateMessage(message);
            }
        }
    }


    @Override
    public void saveToDisk() {
        CheckUserDao checkUserDao = (CheckUserDao)DataCenter.getInstance().getDaoFor(this);
        if (checkUserDao != null) {
            // Messages are split by whether their msgId already exists, so each batch call runs
            // once; empty batches are skipped.
            List<CheckUserMessage> insertList = new ArrayList<CheckUserMessage>();
            List<CheckUserMessage> updateList = new ArrayList<CheckUserMessage>();
            for (CheckUserMessage message : this) {
                if (checkUserDao.findByUserId(message.msgId) == null) {
                    insertList.add(message);
                } else {
                    updateList.add(message);
                }
            }
            if (updateList.size() != 0)
            checkUserDao.updateMessages(updateList);
            if (insertList.size() != 0)
            checkUserDao.insertMessages(insertList);
        }
    }

    @Override
    public DataState readFromDisk() {
        CheckUserDao checkUserDao = (CheckUserDao)DataCenter.getInstance().getDaoFor(this);
        if (checkUserDao == null) return DataState.DataStateFAIL;
        // Appends the stored messages to whatever the list already holds, so a second call appends
        // them again.
        addAll(checkUserDao.getAllMessages());
        return DataState.DataStateFAIL;
    }

    @Override
    public int getFromNetWork(MessageHandler ctrl, int receiveId) {
        CheckUserDao checkUserDao = (CheckUserDao)DataCenter.getInstance().getDaoFor(this);
        if (checkUserDao == null) return -1;
        // The start timestamp is kept in preferences per session id. A value of 0 means none is
        // stored, and the newest opTimestamp in the table is used instead.
        int lastTime = new PreferenceUtils(CFContext.getContext(), AuthorizeSession.getInstance().getSessionId()).getInt(PERFERENCE_KEY, 0);
        if (lastTime == 0)
            lastTime = checkUserDao.getMaxOpTimestamp();
        GetMsgBoxMsgReq.Builder req = new GetMsgBoxMsgReq.Builder();
        req.uuid(AuthorizeSession.getInstance().getSessionId());
        // Always asks from position 0, so only the timestamp limits the range.
        req.start_pos(0);
        req.msg_timestamp(lastTime);
        byte[] data = req.build().toByteArray();
        return NetworkEngine.shareEngine().sendRequest(SNSSvrCmd.CMD_SNSSvr.getValue(), SNSSvrSubCmd.SubCmdGetMsgBoxMsg.getValue(), data, ctrl);
    }

    @Override
    public DataState parseFromNetWork(Message msg, int receiveId) {
        try {
            GetMsgBoxMsgRsp rsp = QTWire.getWire().parseFrom(msg.payload, GetMsgBoxMsgRsp.class);
            int resultCode = Wire.get(rsp.result, GetMsgBoxMsgRsp.DEFAULT_RESULT).intValue();
            if (resultCode == 0) {
                List<SNSMsgBoxNotify> msgList = Wire.get(rsp.msg_list, GetMsgBoxMsgRsp.DEFAULT_MSG_LIST);
                CheckUserDao checkUserDao = (CheckUserDao)DataCenter.getInstance().getDaoFor(this);
                if (checkUserDao == null) return DataState.DataStateFAIL;
                for (SNSMsgBoxNotify element : msgList) {
                    CheckUserMessage message = new CheckUserMessage();
                    message.msgId = Wire.get(element.msg_id, "");
                    message.fromUserId = Wire.get(element.from_user_id, "");
                    message.toUserId = Wire.get(element.to_user_id, "");
                    message.action = Wire.get(element.action, SNSMsgBoxNotify.DEFAULT_ACTION).intValue();
                    message.extMsg = Wire.get(element.ext_msg, SNSMsgBoxNotify.DEFAULT_EXT_MSG).utf8();
                    message.opTimestamp = Wire.get(element.op_timestamp, SNSMsgBoxNotify.DEFAULT_OP_TIMESTAMP).intValue();
                    // An existing row with this msgId is updated in place, and the in-memory list
                    // is left unchanged for it.
                    CheckUserMessage checkUserMessage = checkUserDao.findByUserId(message.msgId);
                    if (checkUserMessage != null) {
                        message.copyTo(checkUserMessage);
                        checkUserDao.updateMessage(checkUserMessage);
                    } else {
                        // Direction is decided by the sender. If the session user sent the
                        // message, the counterpart is toUserId and sendType is 0; otherwise the
                        // counterpart is fromUserId and sendType is 1.
                        String relativeUser = message.fromUserId;
                        int sendType = 1;
                        if (message.fromUserId.equals(AuthorizeSession.getInstance().getSessionId())) {
                            relativeUser = message.toUserId;
                            sendType = 0;
                        }
                        String queryID = message.fromUserId;
                        if (queryID.equals(AuthorizeSession.getInstance().getSessionId()))
                            queryID = message.toUserId;
                        // A stored message found under the counterpart id is replaced only if it
                        // is not newer. For example, stored 50 with incoming 60 removes the stored
                        // one, while stored 70 keeps it and drops the incoming message.
                        CheckUserMessage tempMessage = checkUserDao.findByUserId(queryID);
                        if (tempMessage != null) {
                            if (tempMessage.opTimestamp <= message.opTimestamp) {
                                removeItem(tempMessage.msgId);
                                checkUserDao.deleteMessage(tempMessage);
                            } else {
                                continue;
                            }
                        }
                        // Only incoming add-verification requests start unread; sent messages and
                        // other actions are stored as read.
                        if (sendType == 1 && message.action == SNSOpAction.ActVerifyAdd.getValue()) {
                            message.hasRead = 0;
                        } else {
                            message.hasRead = 1;
                        }
                        // New entries go to the front of the list.
                        add(0, message);
                        checkUserDao.insertMessage(message);
                    }
                }
                int timestamp;
                // The next request starts one past the newest stored opTimestamp, so a newest
                // value of 1000 stores 1001. An empty table leaves the preference unchanged.
                if ((timestamp = checkUserDao.getMaxOpTimestamp()) != 0) {
                    PreferenceUtils preferenceUtils = new PreferenceUtils(CFContext.getContext(), AuthorizeSession.getInstance().getSessionId());
                    preferenceUtils.putInt(PERFERENCE_KEY, timestamp + 1);
                }
                MtaReport.reportVerifyStats(this);
                calcUnreadNum();
                return DataState.DataStateSUCCESS;
            }
        } catch (IOException e) {
            TLog.printStackTrace(e);
        }
        return DataState.DataStateFAIL;
    }

    @Override
    public boolean isDataValid() {
        return false;
    }

    @Override
    public void onTimeOut() {

    }

    /**
     * Marks the rows read in the table, then reloads the list from it. If the table returns
     * nothing the list is left as it is, but the count is still reset to 0 and a change is posted.
     */
    public void setAllRead() {
        CheckUserDao checkUserDao = (CheckUserDao)DataCenter.getInstance().getDaoFor(this);
        if (checkUserDao == null) return;
        checkUserDao.markAllRead();
        List<CheckUserMessage> list = checkUserDao.getAllMessages();
        if (list != null && list.size() > 0) {
            this.clear();
            this.addAll(list);
        }
        unreadNum = 0;
        notifyChange();
    }

    /**
     * Removes the message from both the list and the table, then recounts so that listeners hear
     * of any unread change.
     */
    public void removeDeepItem(String msgId) {
        removeItem(msgId);
        CheckUserDao checkUserDao = (CheckUserDao)DataCenter.getInstance().getDaoFor(this);
        if (checkUserDao!=null)
        checkUserDao.deleteByMsgId(msgId);
        calcUnreadNum();
    }

    private void removeItem(String msgId) {
        // Removes only the first match and stops iterating at once, so iteration does not continue
        // over a modified list.
        for (CheckUserMessage message : this) {
            if (message.msgId.equals(msgId)) {
                this.remove(message);
                break;
            }
        }
    }

    private void calcUnreadNum() {
        int tmpUnreadNum = 0;
        for (CheckUserMessage message : this) {
            if (message.hasRead == 0)
                tmpUnreadNum++;
        }
        boolean needNotify = false;
        // A notification is posted only when the count actually changes.
        if (unreadNum != tmpUnreadNum) {
            needNotify = true;
        }
        unreadNum = tmpUnreadNum;
        if (needNotify) notifyChange();
    }

    public int getUnreadNum() {
        return unreadNum;
    }

    public void notifyChange() {
        NotificationCenter.getInstance().post(this);
    }

    @Override
    public String getKey() {
        // Returns an empty key, and setKey ignores its argument.
        return "";
    }

    @Override
    public boolean equals(Object o) {
        // Delegates to ArrayList, so equality and hash depend on the contained messages.
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public void setKey(String key) {

    }
}
