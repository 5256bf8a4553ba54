/*
 * Loads a group's member list from the server and passes it to a contact callback as CFMContact
 * objects. Callers fill groupId and openId directly and the other query values through
 * setQueryParams, and then call loadContacts. loadContacts copies these into a
 * CFMGetGroupMemberProtocol request. The md5 returned by the server is kept in memberListMd5 and
 * written to LatteIM's cache under a key built from groupId and the game user id, but only when it
 * differs from the value sent.
 */
package com.tencent.sns.im.model.proxyimpl;

import android.text.TextUtils;

import com.tencent.common.log.TLog;
import com.tencent.latte.im.LatteIM;
import com.tencent.latte.im.contact.LMContactListValueCallback;
import com.tencent.latte.im.contact.LMContactProfile;
import com.tencent.qt.base.protocol.im.MemberInfo;
import com.tencent.sns.im.model.proto.CFMGetGroupMemberProtocol;
import com.tencent.tgp.network.ProtocolCallback;

import java.util.ArrayList;
import java.util.List;

public class CFMMemberProfile extends LMContactProfile<CFMContact> {
    public int groupId;
    public String userId;
    public String openId;
    public String memberListMd5;
    protected int areaId;
    protected int platId;
    protected String sender;
    protected int groupType;

    /**
     * groupId and openId are not set here; they are public fields the caller assigns separately.
     */
    public void setQueryParams(int areaId, int platId, String sender, int groupType, String userId) {
        this.areaId = areaId;
        this.platId = platId;
        this.sender = sender;
        this.groupType = groupType;
        this.userId = userId;
    }

    @Override
    public void loadContacts(final int relationType, final String gameUserId, final LMContactListValueCallback<CFMContact> callback) {
        // For example, groupId 12 and gameUserId "u1" give the key "CFMMemberProfile_md5_12_u1".
        final String md5Key = "CFMMemberProfile_md5_" + groupId + "_" + gameUserId;
        if (TextUtils.isEmpty(memberListMd5)) {
            memberListMd5 = LatteIM.getInstance().getCacheValue(md5Key);
        }
        memberListMd5 =  " ";
        final CFMGetGroupMemberProtocol.Param param = new CFMGetGroupMemberProtocol.Param();
        param.userId = userId;
        param.openId = openId;
        param.areaId = areaId;
        param.platId = platId;
        param.groupId = sender;
        param.groupType = groupType;
        param.relationType = relationType;
        param.md5 = memberListMd5;

        new CFMGetGroupMemberProtocol().request(param, new ProtocolCallback<CFMGetGroupMemberProtocol.Result>() {
            @Override
            public void onSuccess(CFMGetGroupMemberProtocol.Result result) {
                // The md5 that was sent is captured before it is replaced, so the later check can
                // tell whether the server returned a different one.
                String oldMd5 = memberListMd5;
                memberListMd5 = result.md5;
                List<CFMContact> contacts = new ArrayList<>();
                // Contacts are built only when the server reports a change and a member list is
                // present; otherwise the callback receives an empty list together with
                // result.hasChange.
                if (result.hasChange && result.memberList != null && result.memberList.member_list != null) {
                    for (MemberInfo member : result.memberList.member_list) {
                        // Each contact is built with the area and platform values that were sent
                        // in this request.
                        CFMContact contact = new CFMContact().build(member, param.areaId, param.platId);
                        contacts.add(contact);
                    }
                }
                TLog.verbose("CFMMemberProfile", "members change:" + result.hasChange + ", net data size:" + contacts.size());
                callback.onContactsChanged(contacts, gameUserId, result.hasChange);
                if (!oldMd5.equals(memberListMd5)) {//本地数据发生了变化，存储数据
                    LatteIM.getInstance().putCacheValue(md5Key, memberListMd5);
                }
            }

            @Override
            public void onFailure(int i, String s) {
                // Failures pass straight to the callback, and memberListMd5 and the cache stay
                // unchanged.
                callback.onError(i, s);
            }
        }, false);
    }
}
