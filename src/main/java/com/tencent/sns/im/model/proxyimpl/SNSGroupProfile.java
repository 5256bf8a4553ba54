/*
 * Handles group-chat membership, renaming and session saving by sending server protocols and then
 * updating the local chat and contact stores. getMembers starts a paged member fetch: loadMembers
 * requests one page at a time and collects user ids, then loadDetails turns those ids into
 * contacts through SNSProfileLoader. The fields startIndex, uuidList, contacts and callback hold
 * the progress of one member load, and getMembers resets them. The other methods each send one
 * request and report to their own callback. Methods that take a conversation id look up the
 * conversation first to get its server session id.
 */
package com.tencent.sns.im.model.proxyimpl;

import android.text.TextUtils;

import com.squareup.wire.Wire;
import com.tencent.common.log.TLog;
import com.tencent.common.util.ByteStringUtils;
import com.tencent.latte.im.LMValueCallBack;
import com.tencent.latte.im.LatteChatManager;
import com.tencent.latte.im.LatteContactManager;
import com.tencent.latte.im.contact.LMContact;
import com.tencent.latte.im.conversation.LMConversation;
import com.tencent.latte.im.group.LMGroupProfile;
import com.tencent.qt.alg.util.CollectionUtils;
import com.tencent.qt.base.protocol.chat.datasvr.ChatMemberInfo;
import com.tencent.qt.sns.activity.chat.ChatUtil;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.message.proxy.DelSessionProtocol;
import com.tencent.qt.sns.message.proxy.SaveSessionProtocol;
import com.tencent.sns.im.IMUtils;
import com.tencent.sns.im.model.proto.SNSAddGroupMemberProtocol;
import com.tencent.sns.im.model.proto.SNSDeleteGroupMemberProtocol;
import com.tencent.sns.im.model.proto.SNSGetGroupMemberProtocol;
import com.tencent.sns.im.model.proto.SNSModifyGroupNameProtocol;
import com.tencent.tgp.network.ProtocolCallback;

import java.util.ArrayList;
import java.util.List;

public class SNSGroupProfile extends LMGroupProfile<SNSContact> {
    private static final String TAG = "SNSGroupProfile";
    /**
     * Paging cursor sent as startIdx. It takes the nextIdx of each unfinished page and goes back
     * to 0 when a load starts or its last page arrives.
     */
    private int startIndex = 0;
    /**
     * Receives the final member list or the first error of the current member load; set by
     * getMembers.
     */
    private LMValueCallBack<List<SNSContact>> callback;
    /**
     * Member user ids collected across all pages; the whole list is handed to SNSProfileLoader
     * once the last page arrives.
     */
    private List<String> uuidList = new ArrayList<>();
    /**
     * Contacts gathered from every page SNSProfileLoader reports; passed to callback when the
     * loader signals its last page.
     */
    private List<SNSContact> contacts = new ArrayList<>();

    @Override
    public void getMembers(String sessionId, LMValueCallBack<List<SNSContact>> callBack) {
        if (TextUtils.isEmpty(sessionId)) {
            TLog.e(TAG, "sessionId is null");
            return;
        }
        this.callback = callBack;
        if (!TextUtils.isEmpty(sessionId)) {
            loadMembers(sessionId, false);
        }

    }

    @Override
    public void addMembers(List<String> uuids, String sessionId, LMValueCallBack<String> callBack) {
        if (CollectionUtils.isEmpty(uuids) || TextUtils.isEmpty(sessionId) || TextUtils.isEmpty(sessionId))
            return;
        SNSAddGroupMemberProtocol.Param param = new SNSAddGroupMemberProtocol.Param();
        param.sessionId = sessionId;
        param.userId = AuthorizeSession.getInstance().getSessionId();
        LMContact selfContact = LatteContactManager.getInstance().getContactById(SNSContact.class, SNSContact.transID(param.userId));
        if (selfContact != null) {
            param.userName = selfContact.userName;
        }

        List<ChatMemberInfo> memlist = new ArrayList<>();

        // Only uuids found in the local contact store become members; unknown ones are dropped
        // silently, so the request may go out with an empty list.
        for (String uuid : uuids) {
            SNSContact sc = LatteContactManager.getInstance().getContactById(SNSContact.class, uuid);
            if (sc != null) {
                ChatMemberInfo.Builder builder = new ChatMemberInfo.Builder();
                builder.user_id(ByteStringUtils.encodeUtf8(sc.userId));
                builder.group_user_nick(ByteStringUtils.encodeUtf8(sc.userName));
                memlist.add(builder.build());
            }
        }

        param.members = memlist;

        SNSAddGroupMemberProtocol addGroupMemberProtocol = new SNSAddGroupMemberProtocol();
        addGroupMemberProtocol.request(param, new ProtocolCallback<SNSAddGroupMemberProtocol.Result>() {
            @Override
            public void onSuccess(SNSAddGroupMemberProtocol.Result result) {
                if (callBack != null) {
                    callBack.onResult(sessionId);
                    if (!TextUtils.isEmpty(result.hintMsg) && !TextUtils.isEmpty(result.sessionId)) {
                        CFMMessage message = IMUtils.buildCfmMessage(result.hintMsg, "", "", 10001, result.sessionId, 1);
                        String theUuid = SNSContact.transID(AuthorizeSession.getInstance().getSessionId());
                        LMConversation conversation = IMChatMgr.getInstance().getOrCreateConversation(theUuid, sessionId, 1);
                        if (conversation != null) {
                            LatteChatManager.getInstance().addMessage(conversation.id, message);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int errCode, String error) {
                if (callBack != null) {
                    callBack.onError(errCode, error);
                }
            }
        });
    }

    @Override
    public void removeMembers(List<String> uuids, String converationId, LMValueCallBack<String> callBack) {

        if (CollectionUtils.isEmpty(uuids) || TextUtils.isEmpty(converationId))
            return;

        LMConversation conv = LatteChatManager.getInstance().getConversation(converationId);
        if (conv == null || TextUtils.isEmpty(conv.sessionId))
            return;

        SNSDeleteGroupMemberProtocol.Param param =
                new SNSDeleteGroupMemberProtocol.Param();

        param.sessionId = conv.sessionId;
        param.userId = AuthorizeSession.getInstance().getSessionId();
        LMContact selfContact = LatteContactManager.getInstance().getContactById(SNSContact.class, SNSContact.transID(param.userId));
        if (selfContact != null) {
            param.userName = selfContact.userName;
        }

        List<String> memlist = new ArrayList<>();

        for (String uuid : uuids) {
            SNSContact sc = LatteContactManager.getInstance().getContactById(SNSContact.class, uuid);
            if (sc != null) {
                memlist.add(sc.userId);
            }
        }

        param.userIds = memlist;

        SNSDeleteGroupMemberProtocol deleteGroupMember =
                new SNSDeleteGroupMemberProtocol();
        deleteGroupMember.request(param, new ProtocolCallback<SNSDeleteGroupMemberProtocol.Result>() {
            @Override
            public void onSuccess(SNSDeleteGroupMemberProtocol.Result result) {
                if (callBack != null) {
                    callBack.onResult(converationId);
                }
            }

            @Override
            public void onFailure(int errCode, String error) {
                if (callBack != null) {
                    callBack.onError(errCode, error);
                }
            }
        });
    }

    @Override
    public void updateGroupName(String conversationId, String name, LMValueCallBack<String> callBack) {

        if (TextUtils.isEmpty(conversationId))
            return;

        LMConversation conv = LatteChatManager.getInstance().getConversation(conversationId);

        if (conv == null)
            return;

        SNSModifyGroupNameProtocol.Param param =
                new SNSModifyGroupNameProtocol.Param();
        param.sessionName = name;
        param.chatSessionId = conv.sessionId;
        SNSContact selfContact = LatteContactManager.getInstance().getContactById(
                SNSContact.class, SNSContact.transID(AuthorizeSession.getInstance().getSessionKey()));
        if (selfContact != null) {
            param.userNickName = selfContact.userName;
        }

        SNSModifyGroupNameProtocol modifyGroupName =
                new SNSModifyGroupNameProtocol();

        modifyGroupName.request(param, new ProtocolCallback<SNSModifyGroupNameProtocol.Result>() {
            @Override
            public void onSuccess(SNSModifyGroupNameProtocol.Result result) {
                conv.name = name;
                // The stored group contact, which the conversation list reads names back from, is renamed too.
                SNSContact group = LatteContactManager.getInstance().getContactById(SNSContact.class, SNSContact.transID(conv.sessionId));
                if (group != null) {
                    group.userName = name;
                    LatteContactManager.getInstance().saveContactEntity(group);
                }
                LatteChatManager.getInstance().saveConversation(conv);

                if (callBack != null) {
                    callBack.onResult(conversationId);
                }
            }

            @Override
            public void onFailure(int errCode, String error) {
                if (callBack != null) {
                    callBack.onError(errCode, error);
                }
            }
        });
    }

    @Override
    public void getGroupName(String conversationId, LMValueCallBack<String> callBack) {
        if (TextUtils.isEmpty(conversationId)) {
            return;
        }

        final LMConversation conv = LatteChatManager.getInstance().getConversation(conversationId);
        if (conv == null) {
            return;
        }

        SaveSessionProtocol.Param param = new SaveSessionProtocol.Param();
        param.uuidList = ChatUtil.splitToList(AuthorizeSession.getInstance().getSessionKey());
        param.sessionName = ByteStringUtils.encodeUtf8(conv.name);
        param.sessionType = IMUtils.mapToSessionType(conv.type);
        param.sessionUuid = conv.sessionId;
        new SaveSessionProtocol().request(param, new ProtocolCallback<SaveSessionProtocol.Result>() {
            @Override
            public void onSuccess(SaveSessionProtocol.Result result) {
                // The flag is set only after the server confirms. getGroupNotice clears this same
                // flag.
                conv.addFlag(2);
                LatteChatManager.getInstance().saveConversation(conv);
                if (callBack != null) {
                    callBack.onResult(conversationId);
                }
            }

            @Override
            public void onFailure(int errCode, String error) {
                if (callBack != null) {
                    callBack.onError(errCode, error);
                }
            }
        });
    }

    @Override
    public void getGroupNotice(String conversationId, LMValueCallBack<String> callBack) {
        if (TextUtils.isEmpty(conversationId))
            return;

        final LMConversation conv = LatteChatManager.getInstance().getConversation(conversationId);

        if (conv == null)
            return;

        DelSessionProtocol.Param param = new DelSessionProtocol.Param();
        param.sessionUuids = ChatUtil.splitToList(AuthorizeSession.getInstance().getSessionKey());
        param.sessionType = IMUtils.mapToSessionType(conv.type);
        param.sessionUuid = conv.sessionId;

        new DelSessionProtocol().request(param, new ProtocolCallback<DelSessionProtocol.Result>() {
            @Override
            public void onSuccess(DelSessionProtocol.Result result) {
                conv.removeFlag(2);
                LatteChatManager.getInstance().saveConversation(conv);
                if (callBack != null) {
                    callBack.onResult(conversationId);
                }

            }

            @Override
            public void onFailure(int errCode, String error) {
                if (callBack != null) {
                    callBack.onError(errCode, error);
                }
            }
        });
    }

    /**
     * Pages are fetched one after another, each request sent from the previous page's success
     * handler. For example, if the first reply is unfinished with nextIdx 50, its ids are kept and
     * a second request goes out with startIdx 50. When a reply says it is finished, its ids are
     * added and loadDetails runs. A failure on any page reports the error and stops the chain.
     */
    private void loadMembers(String sessionId, boolean isLoadMore) {
        if (!isLoadMore) {
            startIndex = 0;
            uuidList.clear();
            contacts.clear();
        }
        SNSGetGroupMemberProtocol.Param param = new SNSGetGroupMemberProtocol.Param();
        param.sessionId = sessionId;
        param.startIdx = startIndex;

        SNSGetGroupMemberProtocol getGroupMemberProtocol = new SNSGetGroupMemberProtocol();
        getGroupMemberProtocol.request(param, new ProtocolCallback<SNSGetGroupMemberProtocol.Result>() {

            @Override
            public void onSuccess(SNSGetGroupMemberProtocol.Result data) {
                TLog.e(TAG, "SNSGetGroupMemberProtocol onSuccess isFinished:"
                        + data.isFinished + ";startIdx:" + startIndex);
                // An unfinished page still carries members, so its ids must be collected before
                // the next request or they would be lost.
                if (!data.isFinished) {
                    startIndex = data.nextIdx;
                    if (data.membersList != null && data.membersList.members_list != null) {
                        for (ChatMemberInfo cmi : data.membersList.members_list) {
                            uuidList.add(Wire.get(cmi.user_id, ChatMemberInfo.DEFAULT_USER_ID).utf8());
                        }
                    }
                    loadMembers(sessionId, true);
                    return;
                } else {
                    startIndex = 0;
                    if (data.membersList != null && data.membersList.members_list != null) {
                        for (ChatMemberInfo cmi : data.membersList.members_list) {
                            uuidList.add(Wire.get(cmi.user_id, ChatMemberInfo.DEFAULT_USER_ID).utf8());
                        }
                    }
                    TLog.e(TAG, "SNSGetGroupMemberProtocol onSuccess uuidlist size:" + uuidList.size());
                    // A group whose id list ends up empty never reaches callback, because
                    // loadProfiles returns at once on an empty list.
                    loadDetails();
                }
            }

            @Override
            public void onFailure(int errCode, String msg) {
                if (callback != null) {
                    callback.onError(errCode, msg);
                }
            }
        }, false);
    }

    /**
     * A new loader is made for each load, so its state does not carry over. The loader may call
     * onSuccess many times, once per server chunk, and only the call with isComplete true delivers
     * the gathered contacts.
     */
    private void loadDetails() {
        TLog.d(TAG, "loadDetails mUuidList:" + uuidList.size());
        final SNSProfileLoader loader = new SNSProfileLoader();
        loader.loadProfiles(uuidList, new SNSProfileLoader.ProfileCallback<SNSContact>() {

            @Override
            public void onSuccess(List<SNSContact> list, boolean isComplete) {
                TLog.d(TAG, "loadDetails onSuccess isComplete:" + isComplete);
                if (!CollectionUtils.isEmpty(list)) {
                    TLog.d(TAG, "loadDetails onSuccess list size:" + list.size());
                }
                contacts.addAll(list);
                if (isComplete) { // 最后一条
                    // The loader keeps locally cached valid contacts apart and does not send them
                    // on the network path. They are appended here unless their count already
                    // equals the id count. Example: 30 ids with 25 cached gives a network page of
                    // 5, and 25 ≠ 30 adds the cached 25 for 30 in total. When all 30 are cached,
                    // the loader already passed that same list in, so 30 = 30 skips a second copy.
                    if (null != loader && !CollectionUtils.isEmpty(loader.getContacts())
                            && loader.getContacts().size() != uuidList.size()) {
                        contacts.addAll(loader.getContacts());
                    }
                    if (callback != null) {
                        callback.onResult(contacts);
                    }
                }
            }

            @Override
            public void onFailure(int code) {
                if (callback != null) {
                    callback.onError(code, "");
                }
            }
        });
    }
}
