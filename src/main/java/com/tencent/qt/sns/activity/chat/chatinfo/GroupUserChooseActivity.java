/*
 * Hosts a contact picker fragment that either starts a new group chat (action 0) or adds people to
 * an existing one (action 1), chosen by the "action" extra. The current account's session id is
 * always counted in the selection, and both refreshListener and the complete button accept only
 * totals from 3 to 50. For a new chat, ChatManager.createSession answers through onSessionCreated,
 * which opens the chat at once when the conversation already lists members and otherwise leaves
 * that to dataListener. For additions, sessionProfile.appendChatMembers answers through
 * groupProfileListener, which updates and saves the cached conversation. progressDialog is shared
 * by these callbacks, and each one dismisses it and sets it to null.
 */
package com.tencent.qt.sns.activity.chat.chatinfo;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.tencent.qt.base.notification.NotificationCenter;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.chat.ChatActivity;
import com.tencent.qt.sns.activity.chat.ChatManager;
import com.tencent.qt.sns.activity.chat.ChatUtil;
import com.tencent.qt.sns.activity.main.ContactsFragment;
import com.tencent.qt.sns.activity.main.MainActivity;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.datacenter.BaseCacheData;
import com.tencent.qt.sns.datacenter.DataCenter;
import com.tencent.qt.sns.datacenter.models.CacheConversation;
import com.tencent.qt.sns.db.chat.Conversation;
import com.tencent.qt.sns.db.user.User;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.profile.GroupSessionProfile;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qt.sns.views.QTProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class GroupUserChooseActivity extends TitleBarActivity implements ChatManager.OnSessionLisener {
    /**
     * Existing members from the "user_uuids" extra. initLayout turns each of them into a permanent
     * entry in the fragment.
     */
    String userUuids = null;
    ContactsFragment contactsFragment;

    //0-create group session, 1-add members to the existing session
    int actionType;

    /**
     * The chat being extended when actionType is 1, read from the "session_id" extra.
     */
    String sessionId;
    private QTProgressDialog progressDialog;

    GroupSessionProfile sessionProfile = new GroupSessionProfile();

    /**
     * Enables the fragment's complete button only for 3 to 50 people, counting the current
     * account. Two picks plus self gives 3, which enables it. One pick plus self gives 2, and 50
     * picks plus self gives 51; both disable it.
     */
    ContactsFragment.OnRefeshBottomListener refreshListener = new ContactsFragment.OnRefeshBottomListener() {
        @Override
        public void onRefresh() {
            List<String> uuids = contactsFragment.getSelectedUuids();
            if (!uuids.contains(AuthorizeSession.getInstance().getSessionId())) {
                uuids.add(AuthorizeSession.getInstance().getSessionId());
            }
            int n = uuids.size();
            if (n <= 2 || n > 50) {
                contactsFragment.bottomCompleteButton.setEnabled(false);
            } else {
                contactsFragment.bottomCompleteButton.setEnabled(true);
            }
        }
    };

    // 增加群成员  
    GroupSessionProfile.OnGroupProfileListener groupProfileListener = new GroupSessionProfile.OnGroupProfileListener() {
        @Override
        public void onDeleteChatMember(int resultCode, String resultContent) {
        }

        @Override
        public void onModifyChatSession(int resultCode, String resultContent) {
        }

        // Runs whether the append succeeded or failed, and always closes the screen at the end.
        @Override
        public void onAppendChatMember(int resultCode, String sessionId, String reason) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            if (resultCode == 0) {
                // The parameter named sessionId hides the field, so the field is reached through
                // GroupUserChooseActivity.this. The new uuids are merged into the cached
                // conversation, saved to disk, handed to ChatManager and posted through
                // NotificationCenter.
                Conversation conv = DataCenter.getInstance().getConversation(GroupUserChooseActivity.this.sessionId, null);
                conv.addDstUuid(contactsFragment.getSelectedUuids());
                ((CacheConversation) conv).saveToDisk();
                ChatManager.getInstance().updateConversation(conv);

                NotificationCenter.getInstance().post(conv);
            } else {
                // A server-supplied reason takes precedence over the generic failure text.
                if (!TextUtils.isEmpty(reason)) {
                    UIUtil.showToast(activity, reason, false);
                } else {
                    UIUtil.showToast(GroupUserChooseActivity.this, "网络不稳定，进入聊天室失败，请稍后再试！", false);
                }
            }

            GroupUserChooseActivity.this.finish();
        }
    };

    /**
     * Passed to getConversation in onSessionCreated. When the conversation's data changes state it
     * dismisses the dialog and opens the chat; on error it only dismisses the dialog.
     */
    DataCenter.DataListener dataListener = new DataCenter.DataListener() {
        @Override
        public void onDataStateChanged(BaseCacheData oldCache, BaseCacheData.DataState state) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (oldCache instanceof Conversation) {
                Conversation conversation = (Conversation) oldCache;
                openChatRoom(conversation);
            }
        }

        @Override
        public void onError(int errorCode) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_user_choose;
    }

    @Override
    protected void initPreMain() {
        super.initPreMain();
        Intent intent = getIntent();
        userUuids = intent.getStringExtra("user_uuids");
        actionType = intent.getIntExtra("action", 0);
        sessionId = intent.getStringExtra("session_id");
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        // The fragment comes from the layout. The listeners below and initData use it, so this
        // lookup must succeed first.
        contactsFragment = (ContactsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);

        contactsFragment.bottomCompleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> uuids = contactsFragment.getSelectedUuids();
                if (!uuids.contains(AuthorizeSession.getInstance().getSessionId())) {
                    uuids.add(AuthorizeSession.getInstance().getSessionId());
                }
                int n = uuids.size();
                // Repeats the 3 to 50 rule on click and shows an error toast instead of sending.
                if (n <= 2 || n > 50) {
                    UIUtil.showToast(GroupUserChooseActivity.this, "群会话人数错误", false);
                    return;
                }
                boolean result = true;
                if (actionType == 0) {
                    // Prevents a second create request while one is pending. onSessionCreated and
                    // onSessionTimeout enable the button again.
                    contactsFragment.bottomCompleteButton.setEnabled(false);
                    result = ChatManager.getInstance().createSession(uuids, GroupUserChooseActivity.this);
                } else if (actionType == 1) {
                    List<GroupSessionProfile.UserInfo> infos = new ArrayList<GroupSessionProfile.UserInfo>();
                    Conversation conv = DataCenter.getInstance().getConversation(sessionId, null);
                    // Only uuids that are not already members are sent, each with its name from
                    // the local store. For example, with members [a, b] and a selection of [a, b,
                    // c], only c is sent.
                    List<String> members = ChatUtil.splitToList(conv.getDstUuid());
                    for (String s : uuids) {
                        if (!members.contains(s)) {
                            User user = DataCenter.getInstance().getUser(s, null, DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_LOCAL);
                            infos.add(new GroupSessionProfile.UserInfo(s, user.name));
                        }
                    }

                    // When everyone chosen is already in the chat, no request is made.
                    if (infos.size() == 0) {
                        UIUtil.showToast(GroupUserChooseActivity.this, "没有选择任何人添加", false);
                        return;
                    }

                    // A negative return means the request could not be sent, and it is treated the
                    // same as a failed create.
                    int ret = sessionProfile.appendChatMembers(infos, sessionId);
                    if (ret < 0)
                        result = false;
                } else {
                    result = false;
                }

                if (!result) {
                    UIUtil.showToast(GroupUserChooseActivity.this, "请检查网络状态", false);
                } else {
                    // The dialog text depends on the action. It is shown only after a request was
                    // actually sent.
                    progressDialog = QTProgressDialog.showWithTimeout(GroupUserChooseActivity.this,
                            getString(actionType == 0 ? R.string.creating_group_chat : R.string.modify_group_num_chat), 20);
                }

            }
        });

        // Locks the existing members in as permanent entries and adds the current account to the
        // selection.
        if (userUuids != null) {
            for (String str : ChatUtil.splitToList(userUuids)) {
                contactsFragment.addPermanentUuid(str);
            }
            if (!contactsFragment.getSelectedUuids().contains(AuthorizeSession.getInstance().getSessionId()))
                contactsFragment.addSelectedUuid(AuthorizeSession.getInstance().getSessionId());
        }
    }

    @Override
    protected void initListeners() {
        super.initListeners();

    }

    @Override
    protected void initData() {
        super.initData();

        // Set before any append can be sent, so its reply always reaches groupProfileListener.
        sessionProfile.setListener(groupProfileListener);

        contactsFragment.setRefreshListener(refreshListener);
        // Called once here so that the button starts in the state the rule gives for the initial
        // selection.
        refreshListener.onRefresh();
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        setTitle(getString(R.string.chat_group_users));
        setCancelButton();
    }

    /**
     * On success, if the conversation already lists members, the screen dismisses the dialog,
     * brings MainActivity back with CLEAR_TOP and the login extras, opens the chat and finishes.
     * If it has no members yet, the dialog stays open and dataListener opens the chat later.
     */
    @Override
    public void onSessionCreated(int resultCode, String sessionId) {
        contactsFragment.bottomCompleteButton.setEnabled(true);
        if (resultCode == 0 && sessionId != null) {
            final Conversation conversation = DataCenter.getInstance().getConversation(sessionId, dataListener);
            if (conversation.getDstUuid() != null && !conversation.getDstUuid().equals("")) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("last_login_uin", String.valueOf(AuthorizeSession.getInstance().getUin()));
                intent.putExtra("logout", true);
                startActivity(intent);
                openChatRoom(conversation);
                finish();
            }

        } else {
            UIUtil.showToast(GroupUserChooseActivity.this, "创建失败", false);
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    @Override
    public void onSessionTimeout() {
        contactsFragment.bottomCompleteButton.setEnabled(true);
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Both the direct path and dataListener open the chat through this method.
     */
    private void openChatRoom(Conversation conversation) {
        ChatActivity.startFromSession(this, conversation);
    }
}
