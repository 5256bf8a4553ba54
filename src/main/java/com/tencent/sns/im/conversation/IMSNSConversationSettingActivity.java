/*
 * Runs the chat settings screen on top of IMBaseConversationSettingActivity, filling in its hooks
 * for one-to-one chats (conversation.type 0) and group chats (other types). loadConversation sets
 * userId from the session key and creates the groupProfile that the later group-manager calls use,
 * so it has to run before them. Member lists are read on a TaskConsumer worker and handed to
 * setMembers on the main thread after a short delay. Group details come back through
 * profileCallback, which copies them into the conversation, saves it and refreshes the member
 * adapter.
 */
package com.tencent.sns.im.conversation;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.tencent.common.log.TLog;
import com.tencent.common.thread.MainLooper;
import com.tencent.common.thread.TaskConsumer;
import com.tencent.latte.im.LMValueCallBack;
import com.tencent.latte.im.LatteChatManager;
import com.tencent.latte.im.LatteContactManager;
import com.tencent.latte.im.LatteGroupManager;
import com.tencent.qt.alg.util.CollectionUtils;
import com.tencent.qt.sns.activity.chat.chatinfo.GroupDeleteMemberActivity;
import com.tencent.qt.sns.activity.info.comment.CommentGuestJumperHelp;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.sns.im.ContactMapType;
import com.tencent.sns.im.contact.IMGroupUserChooseActivity;
import com.tencent.sns.im.model.proxyimpl.SNSContact;
import com.tencent.sns.im.model.proxyimpl.SNSGroupContact;
import com.tencent.sns.im.model.proxyimpl.SNSGroupProfile;
import com.tencent.sns.im.model.proxyimpl.SNSProfileLoader;
import com.tencent.sns.im.model.proxyimpl.SNSSessionLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 联系人的设置列表
 */
public class IMSNSConversationSettingActivity extends IMBaseConversationSettingActivity {
    private SNSGroupProfile groupProfile;
    /**
     * Looks for the first returned contact whose userId equals the conversation's sessionId and
     * stops there. The master id, avatar and name are copied only when that contact is an
     * SNSGroupContact, but the conversation is saved for any match. Exceptions are logged and
     * swallowed. The UI refresh goes through runOnUiThread, so it is correct on whatever thread
     * the callback arrives.
     */
    private SNSProfileLoader.ProfileCallback profileCallback = new SNSProfileLoader.ProfileCallback<SNSContact>() {
        @Override
        public void onSuccess(List<SNSContact> contacts, boolean isNeedSession) {
            if (!CollectionUtils.isEmpty(contacts)) {
                try {
                    Iterator<SNSContact> iterator = contacts.iterator();
                    while (iterator.hasNext()) {
                        SNSContact contact = iterator.next();
                        if (contact.userId.equals(conversation.sessionId)) {
                            if (contact instanceof SNSGroupContact) {
                                SNSGroupContact groupContact = (SNSGroupContact) contact;
                                contact.parse(contact);
                                conversation.masterId = groupContact.masterId;
                                conversation.headUrl = groupContact.headUrl;
                                conversation.name = groupContact.userName;
                            }
                            LatteChatManager.getInstance().saveConversation(conversation);
                            if (!isFinishingOrDestroyed()) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        memberAdapter.notifyDataSetChanged();
                                    }
                                });
                            }
                            return;
                        }
                    }
                } catch (Exception e) {
                    TLog.printStackTrace(e);
                }
            }
        }

        // A failed profile load leaves the conversation and the screen unchanged.
        @Override
        public void onFailure(int errorCode) {
        }
    };

    public static void start(Context context, String conversationId) {
        Intent intent = new Intent(context, IMSNSConversationSettingActivity.class);
        // Passes the id under the "conversationId" extra.
        intent.putExtra("conversationId", conversationId);
        context.startActivity(intent);
    }

    @Override
    protected void loadConversation() {
        super.loadConversation();
        // The session key becomes the current user's id for the member delete and quit paths
        // below.
        userId = AuthorizeSession.getInstance().getSessionKey();
        groupProfile = new SNSGroupProfile();
    }

    @Override
    protected void showAllMembers() {
        super.showAllMembers();
        IMGroupUserChooseActivity.startForConversation(this, conversationId, ContactMapType.appGroupMember.ordinal());
    }

    @Override
    protected void onMemberClick(int pos) {
        // The adapter item is cast to SNSContact; a null item is ignored, so nothing opens.
        SNSContact contact = (SNSContact) memberAdapter.getItem(pos);
        if (contact != null) {
            CommentGuestJumperHelp.jumpToGuestProfile(this, contact.userId, "snsGroupSetting");
        }
    }

    @Override
    protected void initSettingItems() {
        super.initSettingItems();
        List<Integer> settingTypes = new ArrayList<>();
        // The order in which types are added is the order handed to settingAdapter.setData. A
        // one-to-one chat gets four items, hides the quit button and badges item 3. Every other
        // type gets nine items, shows the quit button and badges items 3, 6 and 7.
        if (conversation.type == 0) {//个人聊天设置
            settingTypes.add(6);
            settingTypes.add(1);
            settingTypes.add(7);
            settingTypes.add(3);
            quitButton.setVisibility(View.GONE);
            badgeItems.add(3);
        } else {//群组聊天设置
            settingTypes.add(0);
            settingTypes.add(2);
            settingTypes.add(6);
            settingTypes.add(1);
            settingTypes.add(4);
            settingTypes.add(5);
            settingTypes.add(7);
            settingTypes.add(8);
            settingTypes.add(3);
            quitButton.setVisibility(View.VISIBLE);
            badgeItems.add(3);
            badgeItems.add(6);
            badgeItems.add(7);
        }
        settingAdapter.setData(settingTypes);
    }

    @Override
    protected void onDeleteMembers() {
        GroupDeleteMemberActivity.startWithConversation(this, conversationId, userId);
    }

    @Override
    protected void onAddMembers() {
        // Type 0 picks from the chat partner's contact, type 1 from the group's members, and any
        // other type does nothing.
        if (conversation.type == 0) {
            IMGroupUserChooseActivity.startForContact(this, conversation.contactId);
        } else if (conversation.type == 1) {
            IMGroupUserChooseActivity.startForGroupMember(this, conversationId);
        }
    }

    @Override
    protected void loadGroupMembers() {
        super.loadGroupMembers();
        // Runs on a worker because the local contact store is read synchronously.
        TaskConsumer.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (conversation.type != 0) {
                    // Group chats first show the members already stored locally, posted after 50
                    // ms, and then ask the group manager to load the member list for the
                    // conversation.
                    loadMembersAndRefresh(50);
                    LatteGroupManager.getInstance().loadGroupMembers(groupProfile, conversationId, conversation.sessionId,
                            ContactMapType.appGroupMember.ordinal());
                } else {
                    // A one-to-one chat shows a single member, the partner, or an empty list when
                    // the contact is not in the local store.
                    List<SNSContact> members = new ArrayList<>();
                    SNSContact targetContact = LatteContactManager.getInstance().getContactById(SNSContact.class,
                            conversation.contactId);
                    if (targetContact != null) {
                        members.add(targetContact);
                    }
                    // The lifecycle check is made on the worker before posting, so setMembers is
                    // skipped once the activity is finishing.
                    if (!isFinishingOrDestroyed()) {
                        MainLooper.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                setMembers(SNSContact.class, members);
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    protected void enableSaveHistory() {
        super.enableSaveHistory();
        LatteGroupManager.getInstance().quitGroup(groupProfile, conversationId);
    }

    @Override
    protected void disableSaveHistory() {
        super.disableSaveHistory();
        LatteGroupManager.getInstance().dismissGroup(groupProfile, conversationId);
    }

    @Override
    protected void updateGroupName(String newName) {
        super.updateGroupName(newName);
        if (conversation.type != 0) {
            LatteGroupManager.getInstance().renameGroup(groupProfile, conversationId, newName);
        }
    }

    @Override
    protected void onQuitGroup() {
        super.onQuitGroup();
        // With flag 2 set, the contact-map deletion and member addition run only after
        // getGroupNotice returns. On error, the groupListener, if one is set, receives -1 instead.
        if (conversation.isFlagEnabled(2)) {
            groupProfile.getGroupNotice(conversationId, new LMValueCallBack<String>() {
                @Override
                public void onError(int code, String description) {
                    if (groupListener != null) {
                        groupListener.onMemberNameChanged(SNSContact.transID(userId), conversationId, -1);
                    }
                }

                @Override
                public void onResult(String result) {
                    LatteContactManager.getInstance().deleteContactMap(SNSContact.transID(conversation.sessionId),
                            SNSContact.transID(userId), ContactMapType.appGroup.ordinal());
                    LatteGroupManager.getInstance().addMember(groupProfile, SNSContact.transID(userId), conversationId,
                            ContactMapType.appGroupMember.ordinal());
                }
            });
        } else {
            LatteGroupManager.getInstance().addMember(groupProfile, SNSContact.transID(userId), conversationId, ContactMapType.appGroupMember.ordinal());
        }
    }

    @Override
    protected void refreshMembers() {
        super.refreshMembers();
        TLog.debug("nora", "refreshMembers");
        TaskConsumer.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Uses a longer 500 ms delay than the 50 ms of the first load before the reloaded
                // local list is shown.
                loadMembersAndRefresh(500);
            }
        });
    }

    /**
     * Must be called off the main thread: it reads the locally stored member list of this
     * conversation and posts it to setMembers after the delay given. An empty or null list is
     * still posted; only the size log is skipped.
     */
    private void loadMembersAndRefresh(long delay) {
        TLog.debug("nora", "loadMembersAndRefreshView delay:" + delay);
        final List<SNSContact> members = LatteContactManager.getInstance().getLocalContactList(SNSContact.class,
                ContactMapType.appGroupMember.ordinal(), conversationId, 0);
        if (!CollectionUtils.isEmpty(members)) {
            TLog.debug("nora", "loadMembersAndRefreshView list size:" + members.size());
        }
        if (!isFinishingOrDestroyed()) {
            MainLooper.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setMembers(SNSContact.class, members);
                }
            }, delay);
        }
    }

    @Override
    protected void loadGroupInfo() {
        super.loadGroupInfo();
        // One-to-one chats have no group profile to fetch. For groups, a single session id is
        // requested without detail, and the result arrives in profileCallback.
        if (conversation.type != 0) {
            List<String> sessionIds = new ArrayList<>();
            sessionIds.add(conversation.sessionId);
            new SNSSessionLoader().setIncludeDetail(false).loadProfiles(sessionIds, profileCallback);
        }
    }

    @Override
    protected String getAvatarUrl(String id) {
        // Reads the contact from the local store and uses getHeadUrl(0). If the id is not stored
        // locally, it falls back to the base class's URL.
        SNSContact contact = LatteContactManager.getInstance().getContactById(SNSContact.class, id);
        return contact != null ? contact.getHeadUrl(0) : super.getAvatarUrl(id);
    }
}
