/*
 * Shows a group the user is about to join, identified by the session_id intent extra, and lets
 * them join it with the confirm button. The group's conversation is taken from the local chat
 * manager or, failing that, built from a fresh profile load; either path then fills the header
 * views and asks the group manager for the member list. A group listener, registered in
 * initContentView and removed in onDestroy, handles member updates: if the current user is already
 * a member it opens the chat, otherwise it shows up to five member avatars. Its onMemberKicked
 * callback also resets the screen after a join and opens the chat when error is 0. The confirm
 * button stays disabled until a conversation exists.
 */
package com.tencent.sns.im.contact;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.common.log.TLog;
import com.tencent.common.thread.MainLooper;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.latte.im.LatteChatManager;
import com.tencent.latte.im.LatteContactManager;
import com.tencent.latte.im.LatteGroupManager;
import com.tencent.latte.im.conversation.LMConversation;
import com.tencent.latte.im.group.LMGroupListener;
import com.tencent.qt.alg.util.CollectionUtils;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qt.sns.views.AsyncGridImageView;
import com.tencent.sns.im.ContactMapType;
import com.tencent.sns.im.IMIdUtils;
import com.tencent.sns.im.IMUtils;
import com.tencent.sns.im.chat.IMSNSChatActivity;
import com.tencent.sns.im.model.proxyimpl.SNSContact;
import com.tencent.sns.im.model.proxyimpl.SNSGroupContact;
import com.tencent.sns.im.model.proxyimpl.SNSGroupProfile;
import com.tencent.sns.im.model.proxyimpl.SNSProfileLoader;
import com.tencent.sns.im.model.proxyimpl.SNSSessionLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class IMGroupAddingActivity extends TitleBarActivity {
    /**
     * Group id from the intent; it is the profile key, part of the conversation key and an
     * argument to both group manager calls.
     */
    private String sessionId;
    /**
     * Null until found or built in loadConversation; listener callbacks, joinGroup and
     * requestGroupMembers check it before use.
     */
    private LMConversation conversation;

    private AsyncGridImageView groupHead;
    private TextView groupName;
    private TextView memberCountText;
    /**
     * Filled in initData in the order head1 to head5, so view i shows member i in showMemberHeads.
     */
    private List<ImageView> memberHeadViews = new ArrayList<ImageView>();
    private ImageView memberHead1;
    private ImageView memberHead2;
    private ImageView memberHead3;
    private ImageView memberHead4;
    private ImageView memberHead5;
    private ImageView moreView;
    private Button confirmButton;

    @Override
    protected void initPreMain() {
        sessionId = this.getIntent().getStringExtra("session_id");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_adding;
    }

    @Override
    protected void initLayout() {
        super.initLayout();

        groupHead = (AsyncGridImageView) findViewById(R.id.iv_group_head);
        groupName = (TextView) findViewById(R.id.tv_group_name);
        memberCountText = (TextView) findViewById(R.id.tv_member_num);

        memberHead1 = (ImageView) findViewById(R.id.iv_head_1);
        memberHead2 = (ImageView) findViewById(R.id.iv_head_2);
        memberHead3 = (ImageView) findViewById(R.id.iv_head_3);
        memberHead4 = (ImageView) findViewById(R.id.iv_head_4);
        memberHead5 = (ImageView) findViewById(R.id.iv_head_5);
        moreView = (ImageView) findViewById(R.id.iv_more);
        confirmButton = (Button) findViewById(com.tencent.chip.R.id.btn_confirm);

        groupHead.setImageResource(R.drawable.image_default_icon);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        confirmButton.setOnClickListener(confirmClickListener);
    }

    @Override
    protected void initContentView() {
        super.initContentView();
        LatteGroupManager.getInstance().addListener(groupListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LatteGroupManager.getInstance().removeListener(groupListener);
    }

    @Override
    protected void initData() {
        super.initData();

        memberHeadViews.add(memberHead1);
        memberHeadViews.add(memberHead2);
        memberHeadViews.add(memberHead3);
        memberHeadViews.add(memberHead4);
        memberHeadViews.add(memberHead5);

        // Kept disabled until a conversation exists, because joinGroup does nothing without one.
        confirmButton.setEnabled(false);

        loadConversation();
    }

    private void loadConversation() {
        // Looks up the conversation under a key hashed from the current user's transformed id, the
        // group id and the constant 1; a miss falls through to the remote profile load below.
        String conversationId = IMIdUtils.makeHashedIdKey(SNSContact.transID(AuthorizeSession.getInstance().getUserId()), sessionId, 1);
        conversation = LatteChatManager.getInstance().getConversation(conversationId);

        if (conversation != null) {
            confirmButton.setEnabled(true);

            refreshGroupInfoViews();

            requestGroupMembers();

        } else {
            // The cache is turned off so the profile is fetched fresh; the dialog is dismissed on
            // success and on failure.
            showProgressDialog();
            List<String> groupIds = new ArrayList<String>();
            groupIds.add(sessionId);
            new SNSSessionLoader().setUseCache(false).loadProfiles(groupIds, new SNSProfileLoader.ProfileCallback<SNSGroupContact>() {
                @Override
                public void onSuccess(List<SNSGroupContact> data, boolean fromCache) {
                    dismissProgressDialog();
                    if (!CollectionUtils.isEmpty(data)) {
                        // Null entries are stripped so the loop can dereference profile.userId
                        // safely.
                        data.removeAll(Collections.singleton(null));
                        for (SNSGroupContact profile : data) {
                            // Only the profile whose userId equals the requested group id is used,
                            // and the loop stops at the first match; if nothing matches, no
                            // conversation is made and the button stays disabled.
                            if (profile.userId.equals(sessionId)) {
                                SNSGroupContact groupProfile = null;

                                if (profile instanceof SNSGroupContact) {
                                    groupProfile = profile;
                                } else {
                                    groupProfile = new SNSGroupContact();
                                }

                                groupProfile.parse(profile);
                                // Builds a conversation for this user and group, then copies
                                // master id, head url, name and member count from the profile so
                                // refreshGroupInfoViews can show them.
                                conversation = IMUtils.createConversation(SNSContact.transID(AuthorizeSession.getInstance().getUserId()), groupProfile.userId, groupProfile.sessionType);

                                conversation.masterId = groupProfile.masterId;
                                conversation.headUrl = groupProfile.headUrl;
                                conversation.name = groupProfile.userName;
                                conversation.memberNum = groupProfile.memberNum;

                                requestGroupMembers();

                                // View updates are posted to the main looper and skipped once the
                                // activity is finishing or destroyed.
                                MainLooper.getInstance().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isFinishingOrDestroyed()) {
                                            refreshGroupInfoViews();
                                            confirmButton.setEnabled(true);
                                        }
                                    }
                                });
                                break;
                            }
                        }

                    } else {
                        // An empty result leaves conversation null, so the screen keeps a disabled
                        // button and only this log entry.
                        TLog.e(logTag, "loadDetails profiles is empty!");
                    }
                }

                @Override
                public void onFailure(int error) {
                    dismissProgressDialog();
                    UIUtil.showToast(IMGroupAddingActivity.this, "获取会话失败！", false);
                }
            });
        }
    }

    @Override
    protected void initTitleViewHeight() {
        super.initTitleViewHeight();

        setTitle(getString(R.string.title_group_qr));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The same instance is passed to both loadGroupMembers and updateMembers on the group manager;
     * nothing in this class fills it.
     */
    SNSGroupProfile groupProfile = new SNSGroupProfile();
    LMGroupListener groupListener = new LMGroupListener() {
        @Override
        public void onMemberJoined(String groupId, int error) {
            // Events for other groups, or events that arrive before the conversation exists, are
            // ignored.
            if (!TextUtils.isEmpty(groupId) && conversation != null && groupId.equals(conversation.id)) {
                loadGroupMembers();
            }
        }

        @Override
        public void onMemberKicked(String groupId, int error) {
            if (!TextUtils.isEmpty(groupId) && conversation != null && groupId.equals(conversation.id)) {
                // The dialog from joinGroup is closed and the button re-enabled whatever the
                // outcome; error 0 opens the chat and closes this screen, and any other value
                // shows a try-again toast.
                dismissProgressDialog();

                confirmButton.setEnabled(true);
                if (error == 0 && conversation != null) {
                    IMSNSChatActivity.launchWithConversation(IMGroupAddingActivity.this, conversation.id, AuthorizeSession.getInstance().getSessionId());
                    IMGroupAddingActivity.this.finish();
                } else {
                    UIUtil.showToast(IMGroupAddingActivity.this, "网络不稳定，进入聊天室失败，请稍后再试!", false);
                }
            }
        }
    };
    private View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Disabled on tap so repeated taps don't send duplicate join requests;
            // onMemberKicked enables it again.
            confirmButton.setEnabled(false);
            joinGroup();
        }
    };

    private void joinGroup() {
        if (conversation != null) {
            showProgressDialog();
            List<String> contactIds = new ArrayList<String>();
            contactIds.add(SNSContact.transID(AuthorizeSession.getInstance().getUserId()));
            // Asks the manager to add only the current user, under the group-member mapping type,
            // to this group; the dialog and button are reset in onMemberKicked.
            LatteGroupManager.getInstance().updateMembers(groupProfile, contactIds, conversation.id, sessionId, ContactMapType.appGroupMember.ordinal());
        }
    }

    private void loadGroupMembers() {
        // Reads the members stored locally for this group; it is called only from onMemberJoined,
        // which has already checked that conversation is non-null.
        List<SNSContact> members = LatteContactManager.getInstance().getLocalContactList(SNSContact.class,
                ContactMapType.appGroupMember.ordinal(), conversation.id, 0);

        if (!CollectionUtils.isEmpty(members)) {
            // Already a member: go straight to the chat
            for (SNSContact member : members) {
                // Compared with the transformed user id, the same form that joinGroup sends, so a
                // user who is already a member skips the join step.
                if (member.id.equals(SNSContact.transID(AuthorizeSession.getInstance().getUserId()))) {
                    IMSNSChatActivity.launchWithConversation(this, conversation.id, AuthorizeSession.getInstance().getSessionId());
                    finish();
                    return;
                }
            }

            // An empty list shows nothing; otherwise avatars are drawn on the UI thread unless the
            // activity is finishing or destroyed.
            if (!isFinishingOrDestroyed()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showMemberHeads(members);
                    }
                });
            }
        }
    }

    protected void requestGroupMembers() {
        if (conversation != null) {
            // Starts a member fetch in the group manager; the local list is read later in
            // loadGroupMembers when onMemberJoined fires for this group.
            LatteGroupManager.getInstance().loadGroupMembers(groupProfile, conversation.id, sessionId, ContactMapType.appGroupMember.ordinal());
        }
    }

    private void refreshGroupInfoViews() {
        if (conversation != null) {

            // The head image and count change only when the count is positive, so a count of 0
            // keeps the default icon set in initLayout.
            if (conversation.memberNum > 0) {
                if (!TextUtils.isEmpty(conversation.headUrl)) {
                    ImageLoader.getInstance().displayImage(conversation.headUrl, groupHead);
                }
                // For example, 12 members produces the text 群成员(12).
                memberCountText.setText("群成员(" + conversation.memberNum + ")");
            }

            // A null name keeps the layout's text; an empty string is still set.
            if (conversation.name != null) {
                groupName.setText(conversation.name);
            }
        }
    }

    private void showMemberHeads(List<SNSContact> members) {
        int size = members.size();
        // With five or more members, the first five fill every head view and moreView appears only
        // past five; for example, 7 members show heads 1 to 5 plus moreView, and exactly 5 hide
        // moreView.
        if (size >= 5) {
            for (int i = 0; i < memberHeadViews.size(); i++) {
                String url = members.get(i).getHeadUrl(0);
                // A member with no head url leaves that view's visibility as it was.
                if (url != null) {
                    memberHeadViews.get(i).setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(url, memberHeadViews.get(i));
                }
            }
            if (size == 5) {
                moreView.setVisibility(View.GONE);
            } else {
                moreView.setVisibility(View.VISIBLE);
            }

        } else {
            moreView.setVisibility(View.GONE);
            // With fewer than five members, for example 3, heads 1 to 3 are filled and views 4 and
            // 5 are hidden, along with moreView.
            for (int i = 0; i < memberHeadViews.size(); i++) {
                if (i < members.size()) {
                    String url = members.get(i).getHeadUrl(0);
                    if (url != null) {
                        memberHeadViews.get(i).setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(url, memberHeadViews.get(i));
                    }

                } else {
                    memberHeadViews.get(i).setVisibility(View.GONE);
                }
            }
        }
    }

}
