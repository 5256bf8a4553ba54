/*
 * Shows a group chat before the user joins and performs the join. It fetches the conversation by
 * its session id from the network, then checks whether the logged-in session id is already in the
 * member uuid list. If it is, the group is registered with ChatManager, the group chat opens and
 * this screen closes. Otherwise the member profiles are loaded to show up to five heads, and the
 * header shows the group head, name and member count. The confirm button sends an append-member
 * request through GroupSessionProfile, and its listener either opens the chat after updating the
 * cached member list or re-enables the button and shows an error.
 */
package com.tencent.qt.sns.activity.chat.chatinfo;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.imageloader.core.ImageLoader;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.chat.ChatActivity;
import com.tencent.qt.sns.activity.chat.ChatManager;
import com.tencent.qt.sns.activity.chat.ChatUtil;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.datacenter.BaseCacheData;
import com.tencent.qt.sns.datacenter.DataCenter;
import com.tencent.qt.sns.datacenter.models.CacheConversation;
import com.tencent.qt.sns.db.chat.Conversation;
import com.tencent.qt.sns.db.user.User;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.profile.GroupSessionProfile;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qt.sns.views.AsyncGridImageView;

import java.util.ArrayList;
import java.util.List;

/** 加入群聊页面 */
public class GroupAddingActivity extends TitleBarActivity {

    private AsyncGridImageView groupHead;             // 群头像
    private TextView groupNameText;                   // 群名称
    private TextView memberNumText;                   // 群成员数
    private ImageView headView1;                      // 第一个群成员头像
    private ImageView headView2;                      // 第二个群成员头像
    private ImageView headView3;                      // 第三个群成员头像
    private ImageView headView4;                      // 第四个群成员头像
    private ImageView headView5;                      // 第五个群成员头像
    /**
     * Shown only when the group has more than five members.
     */
    private ImageView moreHeadView;                   // 更多群成员头像的图标
    private Button confirmButton;                     // 确认按钮

    private String sessionId;
    private Conversation conversation;
    /**
     * Filled in initData in fixed order; refreshMemberHeads pairs the view at index i with
     * members.get(i).
     */
    private List<ImageView> headViews = new ArrayList<ImageView>();
    /**
     * Appended to by loadMembers; each entry is the User object DataCenter returned, which
     * memberDataListener later redraws from.
     */
    private List<User> members = new ArrayList<User>();
    /**
     * Its listener is set in initData, before any join request can be made; the results arrive in
     * groupProfileListener.
     */
    GroupSessionProfile groupProfile = new GroupSessionProfile();

    @Override
    protected void initPreMain() {
        Intent intent = getIntent();
        sessionId = intent.getStringExtra("session_id");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_adding;
    }

    @Override
    protected void initLayout() {
        super.initLayout();

        groupHead = (AsyncGridImageView) findViewById(R.id.iv_group_head);
        groupNameText = (TextView) findViewById(R.id.tv_group_name);
        memberNumText = (TextView) findViewById(R.id.tv_member_num);
        headView1 = (ImageView) findViewById(R.id.iv_head_1);
        headView2 = (ImageView) findViewById(R.id.iv_head_2);
        headView3 = (ImageView) findViewById(R.id.iv_head_3);
        headView4 = (ImageView) findViewById(R.id.iv_head_4);
        headView5 = (ImageView) findViewById(R.id.iv_head_5);
        moreHeadView = (ImageView) findViewById(R.id.iv_more);
        confirmButton = (Button) findViewById(R.id.btn_confirm);

    }

    @Override
    protected void initListeners() {
        super.initListeners();

        confirmButton.setOnClickListener(confirmClickListener);
    }

    private View.OnClickListener confirmClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Disabled at once so repeated taps do not send several join requests. It is enabled
            // again when the request cannot be sent or the join fails.
            confirmButton.setEnabled(false);
            joinGroupChat();
        }
    };

    @Override
    protected void initData() {
        super.initData();
        headViews.add(headView1);
        headViews.add(headView2);
        headViews.add(headView3);
        headViews.add(headView4);
        headViews.add(headView5);
        groupProfile.setListener(groupProfileListener);
        // The conversation is requested from the network. The header is drawn at once from
        // whatever the object already holds, and drawn again when the listener reports success.
        conversation = DataCenter.getInstance().getConversationFrom(sessionId, conversationDataListener, DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_NET);
        refreshHeader();
    }

    @Override
    protected void initTitleViewHeight() {
        super.initTitleViewHeight();
        setTitle(getString(R.string.title_group_qr));
    }

    // 加入到群聊中
    private void joinGroupChat() {
        List<GroupSessionProfile.UserInfo> userInfo = new ArrayList<GroupSessionProfile.UserInfo>();
        // The AuthorizeSession session id serves as the user's uuid, both here and in the
        // membership checks. The name falls back to an empty string when no profile is returned.
        User myInfo = DataCenter.getInstance().getUserFromNet(AuthorizeSession.getInstance().getSessionId(), null);
        String myName = myInfo != null ? myInfo.name : "";
        userInfo.add(new GroupSessionProfile.UserInfo(AuthorizeSession.getInstance().getSessionId(), myName));
        // A return of -1 means the request was not sent, so the button comes back at once. Other
        // outcomes arrive in onAppendChatMember.
        if (groupProfile.appendChatMembers(userInfo, conversation.session_id) == -1) {
            confirmButton.setEnabled(true);
        }
    }

    private void loadMembers() {
        // A conversation with no member list loads no profiles and draws no heads.
        if (conversation.getDstUuid() != null) {
            List<String> needGetUuid = ChatUtil.splitToList(conversation.getDstUuid());
            for (int i = 0; i < needGetUuid.size(); i++) {
                // Each profile is requested with memberDataListener, so any later update to any
                // member redraws all the heads.
                User user = DataCenter.getInstance().getUser(needGetUuid.get(i), memberDataListener, DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_HYBRID);
                members.add(user);
            }
            refreshMemberHeads();
        }
    }

    private void refreshHeader() {
        // 群相关信息
        if (conversation.getDstUuid() != null && conversation.getDstUuid().length() > 0) {
            // 群头像，由群成员头像拼装而成
            if (!TextUtils.isEmpty(conversation.headUrl)) {
                ImageLoader.getInstance().displayImage(conversation.headUrl, groupHead);
            } else {
                groupHead.setUUids(conversation.getDstUuid(), "");
            }

            // 群成员数
            memberNumText.setText("群成员(" + ChatUtil.splitToList(conversation.getDstUuid()).size() + ")");
        }
        if (conversation.getSessionName() != null) {
            groupNameText.setText(conversation.getSessionName());
        }
    }

    // 刷新群成员头像
    private void refreshMemberHeads() {
        int memberSize = members.size();
        // With five or more members, all five views take the first five heads. The more icon
        // appears only above five, so 7 members show five heads plus the icon.
        if (memberSize >= 5) {
            for (int i = 0; i < headViews.size(); i++) {
                String headUrl = members.get(i).getHeadUrl(0);
                // A view whose member has no head URL keeps its current visibility and image.
                if (headUrl != null) {
                    headViews.get(i).setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(headUrl, headViews.get(i));
                }
            }
            if (memberSize == 5) {
                moreHeadView.setVisibility(View.GONE);
            } else {
                moreHeadView.setVisibility(View.VISIBLE);
            }
        } else {
            moreHeadView.setVisibility(View.GONE);
            // With fewer than five members, the extra views are hidden; for example, 3 members
            // fill views 0 to 2 and hide views 3 and 4.
            for (int i = 0; i < headViews.size(); i++) {
                if (i < members.size()) {
                    String headUrl = members.get(i).getHeadUrl(0);
                    if (headUrl != null) {
                        headViews.get(i).setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(headUrl, headViews.get(i));
                    }
                } else {
                    headViews.get(i).setVisibility(View.GONE);
                }
            }
        }
    }

    private DataCenter.DataListener conversationDataListener = new DataCenter.DataListener(){

        @Override
        public void onError(int errorCode) {

        }

        @Override
        public void onDataStateChanged(BaseCacheData data, BaseCacheData.DataState state) {
            // Only a successful fetch acts; other states and errors leave the screen as it is.
            if (state == BaseCacheData.DataState.DataStateSUCCESS) {
                List<String> uuids = ChatUtil.splitToList(conversation.getDstUuid());
                if (uuids != null) {
                    // Membership is decided by the logged-in session id. A user who already
                    // belongs skips the join screen and goes straight into the chat.
                    if (uuids.contains(AuthorizeSession.getInstance().getSessionId())) {
                        // 已经加入
                        ChatManager.getInstance().addGroupConversation(conversation);
                        ChatActivity.startGroupChat(GroupAddingActivity.this, conversation);
                        GroupAddingActivity.this.finish();
                    } else {
                        // 尚未加入，显示群信息
                        loadMembers();
                        refreshHeader();
                    }
                }
            }
        }
    };

    private DataCenter.DataListener memberDataListener = new DataCenter.DataListener() {

        @Override
        public void onError(int errorCode) {
        }

        @Override
        public void onDataStateChanged(BaseCacheData data, BaseCacheData.DataState state) {
            refreshMemberHeads();
        }
    };

    GroupSessionProfile.OnGroupProfileListener groupProfileListener = new GroupSessionProfile.OnGroupProfileListener() {
        @Override
        public void onAppendChatMember(int result, String session, String error) {
            if (result == 0) {
                // The user's own id is appended to the local member list after a comma, so "a,b"
                // becomes "a,b,me". The saved and updated conversation then already counts the
                // user as a member when the chat opens.
                conversation.setDstUuid(conversation.getDstUuid() + "," + AuthorizeSession.getInstance().getSessionId());
                ((CacheConversation) conversation).saveToDisk();
                ChatManager.getInstance().updateConversation(conversation);
                ChatActivity.startGroupChat(GroupAddingActivity.this, conversation);
                GroupAddingActivity.this.finish();
            } else {
                // The button is re-enabled so the user can retry. A server error text is shown
                // when present, otherwise a fixed network-failure message.
                confirmButton.setEnabled(true);
                if (!TextUtils.isEmpty(error)) {
                    UIUtil.showToast(activity, error, false);
                } else {
                    UIUtil.showToast(GroupAddingActivity.this, "网络不稳定，进入聊天室失败，请稍后再试！", false);
                }
            }
        }

        @Override
        public void onDeleteChatMember(int result, String session) {
        }

        @Override
        public void onModifyChatSession(int result, String session) {

        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The header is redrawn from the current conversation fields on every resume.
        refreshHeader();
    }
}
