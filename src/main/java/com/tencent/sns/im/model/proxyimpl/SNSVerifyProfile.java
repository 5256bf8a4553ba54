/*
 * Keeps the local list of contact-verification notices in step with the server and counts and
 * marks their read state. loadContacts asks for notices newer than a timestamp cached per uuid. It
 * keeps only those addressed to ownerUserId and turns each into an SNSContact with read state and
 * accepted or rejected flags. It then saves them, newest first, under the appSnsVerify contact map
 * and caches the newest timestamp. The listener is only told that the contacts changed and gets an
 * empty list, so the data must be read back from the contact store.
 */
package com.tencent.sns.im.model.proxyimpl;

import android.text.TextUtils;

import com.squareup.wire.Wire;
import com.tencent.common.log.TLog;
import com.tencent.common.util.NumberUtils;
import com.tencent.latte.im.LMContactFlag;
import com.tencent.latte.im.LatteContactManager;
import com.tencent.latte.im.LatteIM;
import com.tencent.latte.im.contact.LMContactListValueCallback;
import com.tencent.latte.im.contact.LMContactProfile;
import com.tencent.qt.alg.util.CollectionUtils;
import com.tencent.qt.base.protocol.member.SNSMsgBoxNotify;
import com.tencent.qt.base.protocol.member.SNSOpAction;
import com.tencent.sns.im.ContactMapType;
import com.tencent.sns.im.IMUtils;
import com.tencent.sns.im.model.proto.SNSContactVerifyProtocol;
import com.tencent.tgp.network.ProtocolCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SNSVerifyProfile extends LMContactProfile<SNSContact> {
    /**
     * Must be set before loadContacts. It is the request uuid, the filter for to_user_id, and
     * through transID the key the results are saved under.
     */
    public String ownerUserId;

    public int countUnread(List<SNSContact> contacts) {
        int unreadCount = 0;
        for (SNSContact contact : contacts) {
            if (!contact.isRead()) {
                unreadCount++;
            }
        }
        return unreadCount;
    }

    /**
     * The second argument is passed to saveContacts in the same position where loadContacts passes
     * transID(ownerUserId). Nothing is saved for a null or empty list.
     */
    public void markRead(List<SNSContact> contacts, String unused) {
        if (!CollectionUtils.isEmpty(contacts)) {
            for (SNSContact contact : contacts) {
                contact.setReadStatus(true);
            }

            LatteContactManager.getInstance().saveContacts(contacts, unused, ContactMapType.appSnsVerify.ordinal());
        }
    }

    @Override
    public void loadContacts(int type, String uuid, final LMContactListValueCallback<SNSContact> contactValueCallback) {
        final String key = "SNSVerifyProfile_MsgTimestamp_" + uuid;
        String timestamp = LatteIM.getInstance().getCacheValue(key);
        final SNSContactVerifyProtocol.Param param = new SNSContactVerifyProtocol.Param();
        param.uuid = ownerUserId;
        // With no cached value the request starts from 0.
        param.lastTimestamp = (TextUtils.isEmpty(timestamp) ? 0 : NumberUtils.parseIntSafe(timestamp));
        param.snsType = IMUtils.mapToContactType(type);
        SNSContactVerifyProtocol protocol = new SNSContactVerifyProtocol();
        protocol.request(param, new ProtocolCallback<SNSContactVerifyProtocol.Result>() {
            @Override
            public void onSuccess(SNSContactVerifyProtocol.Result result) {
                boolean hasItem = false;
                long maxTimestamp = 0;
                List<SNSContact> contacts = new ArrayList<SNSContact>();
                // Notices addressed to anyone other than ownerUserId are skipped. A stored contact
                // is reused so its other fields survive; otherwise a new one is made from the
                // sender id.
                for (SNSMsgBoxNotify notify : result.msgList) {
                    String toUserId = Wire.get(notify.to_user_id, "");
                    if (!toUserId.equals(ownerUserId)) {
                        continue;
                    }
                    hasItem = true;
                    String fromUserId = Wire.get(notify.from_user_id, "");
                    String uuid = SNSContact.transID(fromUserId);
                    SNSContact contact = LatteContactManager.getInstance().getContactById(SNSContact.class, uuid);
                    if (null == contact) {
                        contact = new SNSContact();
                        contact.id = uuid;
                        contact.userId = fromUserId;
                    }

                    contact.msgId = Wire.get(notify.msg_id, "");
                    int opAction = Wire.get(notify.action, SNSMsgBoxNotify.DEFAULT_ACTION);
                    contact.verifyMsg = Wire.get(notify.ext_msg, SNSMsgBoxNotify.DEFAULT_EXT_MSG).utf8();
                    contact.op_timestamp = Wire.get(notify.op_timestamp, SNSMsgBoxNotify.DEFAULT_OP_TIMESTAMP);
                    // Only a pending add request is unread; an agree, reject or no-verify add
                    // counts as already read.
                    contact.setReadStatus(opAction != SNSOpAction.ActVerifyAdd.getValue());
                    TLog.d("SNSVerifyProfile", "action:" + opAction);

                    LMContactFlag mapFlag = new LMContactFlag();
                    mapFlag.setFlags(contact.mapflag);
                    // 4: accepted, 2: rejected
                    if (opAction == SNSOpAction.ActAgree.getValue() || opAction == SNSOpAction.ActNoVerifyAdd.getValue()) {
                        mapFlag.addFlag(4);
                        mapFlag.removeFlag(2);
                    } else if (opAction == SNSOpAction.ActReject.getValue()) {
                        mapFlag.removeFlag(4);
                        mapFlag.addFlag(2);
                    } else if (opAction == SNSOpAction.ActVerifyAdd.getValue()) {
                        // 6 is the two bits 4 and 2 together, so a new request is removed from
                        // both the accepted and the rejected state.
                        mapFlag.removeFlag(6);
                    }
                    contact.mapflag = mapFlag.getFlags();
                    contact.buildMapExtra();
                    maxTimestamp = Math.max(maxTimestamp, contact.op_timestamp);

                    contacts.add(contact);
                }

                // Newest first, by op_timestamp.
                Collections.sort(contacts, new MessageComparator());

                // Saving happens only if at least one notice matched.
                if (hasItem) {
                    LatteContactManager.getInstance().saveContacts(contacts, SNSContact.transID(ownerUserId), ContactMapType.appSnsVerify.ordinal());
                }
                contactValueCallback.onContactsChanged(new ArrayList<SNSContact>(), uuid, false);
                // The cached timestamp never goes backward. Example: cached 100 with notices at
                // 120 and 150 stores 150; with no notices it stays 100.
                maxTimestamp = Math.max(maxTimestamp, param.lastTimestamp);
                LatteIM.getInstance().putCacheValue(key, NumberUtils.longToString(maxTimestamp));
            }

            @Override
            public void onFailure(int errCode, String msg) {
                contactValueCallback.onError(errCode, msg);
            }
        }, false);
    }

    /**
     * Orders by descending op_timestamp and returns 0 on ties, so Collections.sort, which is
     * stable, keeps server order among equal timestamps.
     */
    private static class MessageComparator implements Serializable, Comparator<SNSContact> {
        @Override
        public int compare(SNSContact lhs, SNSContact rhs) {
            if (lhs.op_timestamp > rhs.op_timestamp) {
                return -1;
            } else {
                return (lhs.op_timestamp < rhs.op_timestamp) ? 1 : 0;
            }
        }
    }
}
