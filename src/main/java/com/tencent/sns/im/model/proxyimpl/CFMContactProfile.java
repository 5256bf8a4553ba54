/*
 * Carries out contact-side network calls for one game role, whose identity (openId, roleId,
 * areaId, platId) comes from a zone context or the setters and is copied into every request.
 * fetchContacts sends an add-friend request and reports which invite path the server took.
 * loadContacts sends the cached digest of the last relation list, turns any changed list into
 * CFMContact records, saves the caller's own entry, and reports the list to the callback. For
 * friend lists it then queries online status, either for the fresh contacts or, through
 * FriendListListener, for the locally stored ones. After that it caches the server's new digest.
 * queryOnlineStatus delivers the online subset to the callback on the main looper.
 */
package com.tencent.sns.im.model.proxyimpl;

import android.text.TextUtils;

import com.tencent.common.log.TLog;
import com.tencent.common.thread.MainLooper;
import com.tencent.common.thread.TaskConsumer;
import com.tencent.latte.im.LMContactFlag;
import com.tencent.latte.im.LatteContactManager;
import com.tencent.latte.im.LatteIM;
import com.tencent.latte.im.contact.LMContactListListener;
import com.tencent.latte.im.contact.LMContactListValueCallback;
import com.tencent.latte.im.contact.LMContactListener;
import com.tencent.latte.im.contact.LMContactProfile;
import com.tencent.qt.base.protocol.im.RelationInfo;
import com.tencent.qt.base.protocol.member.AddVerifyFlag;
import com.tencent.qt.sns.activity.collector.UserMobileZoneContext;
import com.tencent.qt.sns.mobile.battle.proxy.MobileCreateSNSByGameOpenIDProtocol;
import com.tencent.sns.im.ContactMapType;
import com.tencent.sns.im.IMUtils;
import com.tencent.sns.im.model.proto.CFMGetRelationProtocol;
import com.tencent.sns.im.model.proto.CFMRelationOnlineProtocol;
import com.tencent.tgp.network.ProtocolCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户联系人构造信息
 */
public class CFMContactProfile extends LMContactProfile<CFMContact> {
    /**
     * openId carries the user's uuid and roleId the game open id. localMd5 and serverMd5 are
     * overwritten by every loadContacts call, so they reflect only the latest load.
     */
    public String openId, roleId, localMd5, serverMd5;
    protected int areaId, platId;


    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public void setPlatId(int platId) {
        this.platId = platId;
    }

    /**
     * Receives the locally stored contact list when a load brought nothing new to check. It starts
     * an online-status query only for the friend relation type and ignores errors.
     */
    private class FriendListListener extends LMContactListListener<CFMContact> {
        private LMContactListValueCallback<CFMContact> callback;
        private int type;

        FriendListListener(LMContactListValueCallback<CFMContact> callback, int type) {
            this.callback = callback;
            this.type = type;
        }

        @Override
        public void onContactsChanged(List<CFMContact> friends, String userId, boolean hasChanged) {
            if (type == ContactMapType.cfmSnsFriend.ordinal()) {
                queryOnlineStatus(friends, userId, type, callback);
            }

        }

        @Override
        public void onError(int error, String message) {

        }
    }

    public CFMContactProfile() {
    }

    public CFMContactProfile(UserMobileZoneContext userMobileZoneContext) {
        // A null context leaves the identity fields at null and 0.
        if (userMobileZoneContext != null) {
            openId = userMobileZoneContext.uuid;
            roleId = userMobileZoneContext.gameOpenId;
            areaId = userMobileZoneContext.areaId;
            platId = userMobileZoneContext.platId;
        }
    }

    @Override
    public void fetchContacts(int relationType, final String id, final LMContactListener listener, Object... args) {
        super.fetchContacts(relationType, id, listener, args);
        String sayHi = "";
        // The first extra argument, if any, is taken as a greeting. Missing, null or empty means
        // the add is sent without verification; otherwise it is sent with verification and the
        // greeting as the message.
        if (args != null && args.length > 0) {
            if (args[0] != null) {
                sayHi = args[0].toString();
            }
        }
        MobileCreateSNSByGameOpenIDProtocol.Param param = new MobileCreateSNSByGameOpenIDProtocol.Param();
        param.uuid = openId;
        param.gameOpenid = roleId;
        param.areaId = areaId;
        param.platType = platId;
        if (TextUtils.isEmpty(sayHi)) {
            param.verifyFlag = AddVerifyFlag.AddWithoutVerify.getValue();
        } else {
            param.verifyFlag = AddVerifyFlag.AddWithVerify.getValue();
            param.verifyMsg = sayHi;
        }
        new MobileCreateSNSByGameOpenIDProtocol().request(param, new ProtocolCallback<MobileCreateSNSByGameOpenIDProtocol.Result>() {
            @Override
            public void onSuccess(MobileCreateSNSByGameOpenIDProtocol.Result result) {
                boolean isDirectInvite = false;
                boolean isVerifyMsgInvite = false;
                String uuid = "";
                // A verifyUuid wins over snsUuid and marks the result as a verify-message invite.
                // With neither present, uuid stays "".
                if (!TextUtils.isEmpty(result.verifyUuid)) {
                    uuid = result.verifyUuid;
                    isVerifyMsgInvite = true;
                } else if (!TextUtils.isEmpty(result.snsUuid)) {
                    uuid = result.snsUuid;
                    isVerifyMsgInvite = false;
                }
                // A server verifyFlag of AddWithVerify overrides the flags above. For example,
                // verifyUuid "x" with that flag gives uuid "x", isVerifyMsgInvite false and
                // isDirectInvite true.
                if (result.verifyFlag == AddVerifyFlag.AddWithVerify.getValue()) {
                    isDirectInvite = true;
                    isVerifyMsgInvite = false;
                }
                if (listener != null)
                    listener.onNotify(result.resultCode, uuid, isVerifyMsgInvite, isDirectInvite);
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                // On failure the listener gets the error code with a null uuid and both flags
                // false.
                if (listener != null)
                    listener.onNotify(code, null, false, false);
            }
        });
    }

    @Override
    public void loadContacts(final int relationType, final String userId, final LMContactListValueCallback<CFMContact> callback) {
        // The cache key combines type and user, e.g. relationType 3 and userId "u1" give
        // "CFMContactProfile_md5_3_u1". Sending this digest lets the server answer with hasChange
        // false instead of the full list.
        localMd5 = LatteIM.getInstance().getCacheValue("CFMContactProfile_md5_" + relationType + "_" + userId);
        final CFMGetRelationProtocol.Param param = new CFMGetRelationProtocol.Param();
        param.userId = openId;
        param.openId = roleId;
        param.areaId = areaId;
        param.platId = platId;
        param.relationType = IMUtils.mapToContactType(relationType);
        param.md5 = localMd5;
        new CFMGetRelationProtocol().request(param, new ProtocolCallback<CFMGetRelationProtocol.Result>() {
            @Override
            public void onSuccess(final CFMGetRelationProtocol.Result result) {
                // The result is processed in a task handed to TaskConsumer rather than inside the
                // protocol callback.
                TaskConsumer.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        List<CFMContact> contacts = new ArrayList<>();
                        serverMd5 = result.md5;
                        // Contacts are built only when the server reports a change and sends a
                        // list. Otherwise an empty list is passed on below.
                        if (result.hasChange && result.relationList != null && result.relationList.relation_list != null) {
                            for (RelationInfo relation : result.relationList.relation_list) {
                                CFMContact contact = new CFMContact().build(relation, param.areaId, param.platId);
                                LMContactFlag flag = new LMContactFlag();
                                // Each network-built contact gets flag value 1 added before its
                                // flags are stored.
                                flag.addFlag(1);
                                contact.flag = flag.getFlags();
                                contacts.add(contact);
                                if (contact.type == 12) {
                                    TLog.v("CFMContactProfile", "id:" + contact.userId + ", groupType=" + contact.getGroupType() + ", membersize:" + contact.getMemberCnt());
                                }
                            }
                        }
                        // The caller's own entry is saved straight to the contact store and is not
                        // part of the list handed to the callback.
                        if (result.selfInfo != null) {
                            TLog.v("CFMContactProfile", "self roleId:" + result.selfInfo.relation_id);
                            CFMContact contact = new CFMContact().build(result.selfInfo, param.areaId, param.platId);
                            LatteContactManager.getInstance().saveContactEntity(contact);
                        }

                        TLog.i("CFMContactProfile", "contacts change:" + result.hasChange + ", net data size:" + contacts.size());
                        // Called even for an empty list, with hasChange telling the callback
                        // whether the server had new data.
                        callback.onContactsChanged(contacts, userId, result.hasChange);
                        // Fresh friend contacts are checked for online status directly. In every
                        // other case the local list is loaded, and FriendListListener queries it
                        // only for friends, so an unchanged friend list still gets its online
                        // status.
                        if (contacts.size() > 0 && relationType == ContactMapType.cfmSnsFriend.ordinal()) {
                            queryOnlineStatus(contacts, userId, relationType, callback);
                        } else {
                            LatteContactManager.getInstance().getContactList(CFMContact.class, null, LatteIM.LoadDataType.GET_FROM_LOCAL,
                                    relationType, userId, 0, new FriendListListener(callback, relationType));
                        }

                        // The digest is cached only after the callback has run, and only when it
                        // is non-empty and differs. An empty server digest keeps the old one.
                        if (!TextUtils.isEmpty(serverMd5) && !serverMd5.equals(localMd5)) {
                            LatteIM.getInstance().putCacheValue("CFMContactProfile_md5_" + relationType + "_" + userId, serverMd5);
                        }
                    }
                });
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                // A failed request reports the error and leaves the cached digest as it was.
                callback.onError(code, errorMsg);
            }
        });
    }

    private void queryOnlineStatus(List<CFMContact> friends, final String userId, final int relationType, final LMContactListValueCallback<CFMContact> callback) {
        // Nothing is sent for a null or empty list, so the callback gets no onContactsLoaded in
        // that case.
        if (friends == null || friends.size() == 0) {
            return;
        }
        List<String> uids = new ArrayList<>();
        for (CFMContact friend : friends) {
            // All given friends' user ids go in one request.
            uids.add(friend.userId);
        }
        final CFMRelationOnlineProtocol.Param param = new CFMRelationOnlineProtocol.Param();
        param.relationType = IMUtils.mapToContactType(relationType);
        param.userId = openId;
        param.openId = roleId;
        param.areaId = areaId;
        param.platId = platId;
        param.uids = uids;
        new CFMRelationOnlineProtocol().request(param, new ProtocolCallback<CFMRelationOnlineProtocol.Result>() {
            @Override
            public void onSuccess(final CFMRelationOnlineProtocol.Result onlineResult) {
                TaskConsumer.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Without a relation list in the reply, the callback is not called at all.
                        if (onlineResult.relationList != null && onlineResult.relationList.relation_list != null) {
                            final List<CFMContact> onlineContacts = new ArrayList<>();
                            for (RelationInfo relation : onlineResult.relationList.relation_list) {
                                CFMContact contact = new CFMContact().build(relation, param.areaId, param.platId);
                                onlineContacts.add(contact);
                            }
                            TLog.i("CFMContactProfile", "online friend numbers for user: " + userId + " is:" + onlineContacts.size());
                            // The online subset is delivered on the main looper, unlike
                            // onContactsChanged in loadContacts, which runs inside the
                            // TaskConsumer task.
                            MainLooper.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null)
                                        callback.onContactsLoaded(onlineContacts, userId);
                                }
                            });
                        }

                    }
                });

            }

            @Override
            public void onFailure(int code, String errorMsg) {
                // A failed online query is only logged, and the callback hears nothing.
                TLog.e("CFMContactProfile", "online status query fail:" + code);
            }
        }, false);
    }


}
