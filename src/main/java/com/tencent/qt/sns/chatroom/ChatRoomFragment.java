/*
 * Runs a match chat room screen. It reads a match id and an open flag from the arguments and
 * configures the shared ChatRoomManager. It then enters the room, or rejoins it when a room id is
 * already known, and starts the heartbeat and bonus view once the server accepts. Incoming batches
 * trigger a debounced reload of the manager's sorted messages into the list, with a danmu event
 * posted for the newest message. Shared flags for keyboard, unread count, bonus readiness and camp
 * validity decide which overlays show, and tapping a sender opens a profile/report dialog.
 */
package com.tencent.qt.sns.chatroom;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.ListViewHepler;
import com.qt.qq.black_user_mgr_protos.REPORT_APPID;
import com.qt.qq.chatroommgrsvr.chatroom_biz_type;
import com.tencent.common.log.TLog;
import com.tencent.common.mta.MtaHelper;
import com.tencent.common.thread.MainLooper;
import com.tencent.common.util.ByteStringUtils;
import com.tencent.component.base.CFFragment;
import com.tencent.component.utils.NetworkUtil;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.base.net.NetworkEngine;
import com.tencent.qt.base.net.NetworkHelper;
import com.tencent.qt.base.notification.NotificationCenter;
import com.tencent.qt.base.protocol.chatroommsgsvr.chatroommsgsvr_result;
import com.tencent.qt.base.protocol.serviceproxy.ChatRoomHello;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.comment.CommentGuestJumperHelp;
import com.tencent.qt.sns.activity.info.ex.framework.helpers.tab.TabIndex;
import com.tencent.qt.sns.activity.info.views.PageHelper;
import com.tencent.qt.sns.chatroom.competition.BonusView;
import com.tencent.qt.sns.chatroom.competition.ChatRoomCampView;
import com.tencent.qt.sns.chatroom.protocol.EnterChatRoomProtocol;
import com.tencent.qt.sns.datacenter.DataCenter;
import com.tencent.qt.sns.db.user.User;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.ui.LinkifyEx;
import com.tencent.qt.sns.ui.common.KeyboardObserverRelativeLayout;
import com.tencent.qt.sns.ui.common.SafeClickListener;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.ListAdapterEx;
import com.tencent.qt.sns.ui.common.util.ResetCopyActionEditText;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qtcf.grabzone.CommonDialog;
import com.tencent.qtcf.protocol.accesscomm.ClientTerminalType;
import com.tencent.tgp.module.report.ReportUserProto;
import com.tencent.tgp.network.ProtocolCallback;
import com.tencent.tgp.network.ProtocolResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Registered as both the chat listener and the status listener on the manager in
 * initChatRoomManager; onDestroy clears both before the fragment goes away.
 */
public class ChatRoomFragment extends CFFragment implements NetworkHelper.NetworkInductor,
        TabIndex, ChatRoomManager.IChatRoomStatusListener, ChatRoomManager.OnChatListener {
    @InjectView(viewId = R.id.lv_chat)
    protected ListView chatListView;
    private MsgAdapter msgAdapter;
    /**
     * Read from the "matchId" argument and used as the manager's biz id; join, push-flag and quit
     * requests all return early while it is empty.
     */
    private String matchId;
    @InjectView(viewId = R.id.iv_gift)
    protected ImageView giftImageView;
    private ChatRoomManager chatRoomManager;
    /**
     * Stays empty until enterChatRoom succeeds; enterRoom picks join over enter when it is set,
     * and onResume restarts the camp and bonus views only when it is set.
     */
    private String chatId;
    private String chatName;
    /**
     * Filled with utf8OrEmpty, so it is never null after a successful enter, and is handed to the
     * manager as the room id prefix.
     */
    private String msgDomain;
    /**
     * Only the exact value "1" opens the room; null or any other value makes onActivityCreated
     * show the closed state and skip all setup.
     */
    private String openFlag;
    /**
     * Team id the user voted for, written by onVoteColorChanged; empty means no vote yet, which
     * switches getSenderColor to name matching. It is sent with every outgoing message.
     */
    private String campId = "";
    /**
     * Color the camp view reported for the user's own vote; -1 until a vote arrives and read by
     * getSenderColor only once campId is non-empty.
     */
    private int campIndex = -1;
    int tabIndex = 0;

    //滚动时收到的新消息条数
    private int unreadCount = 0;
    /**
     * Last visibility reported by BonusView; restoreViewsVisibility shows the gift again only when
     * this is true.
     */
    private boolean bonusReady = false;

    /**
     * 键盘是否显示
     */
    private boolean keyboardShown = false;

    /**
     * 选边是否准备好,是否要显示
     */
    private boolean campVisible = false;
    private String campNameFirst = "";
    private String campNameSecond = "";
    /**
     * Snapshot taken when the keyboard opens, before the list shrinks, so scrollToLatestIfNeeded
     * knows whether the user was reading the newest row.
     */
    private boolean listAtBottom = false;
    /**
     * External switch from setBonusVisible; in the bonus callback it only decides whether tips are
     * shown, not whether the gift icon is shown.
     */
    boolean bonusVisible = true;

    /**
     * Hides the soft keyboard on the first touch of the list and returns false so the list still
     * receives the event and scrolls normally.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                UIUtil.hideSoftInput(getContext(), inputEditText.getWindowToken());
            }
            return false;
        }
    };

    @InjectView(viewId = R.id.chat_room_content_layout)
    protected KeyboardObserverRelativeLayout contentLayout;

    /**
     * 滚动时收到了新消息的提示View
     */
    @InjectView(viewId = R.id.tv_new_msg_tips)
    protected TextView newMsgTips;

    @InjectView(viewId = R.id.chat_room_camp_view)
    protected ChatRoomCampView campView;

    /**
     * 选边返回按钮
     */
    @InjectView(viewId = R.id.tv_expand_camp)
    protected TextView expandCampView;

    /**
     * What 1 collapses the camp panel (posted 5 s after it opens) and what 2 reveals the expand
     * button (posted 200 ms after the collapse animation ends). Each is removed before being
     * reposted, so at most one of each is pending.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg == null) {
                return;
            }

            switch (msg.what) {
                case 1:
                    setCampViewVisible(false);
                    break;
                case 2:
                    //动画播放完毕后显示展开选边按钮
                    if (!keyboardShown) {
                        expandCampView.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Set by enterRoom and cleared by setMsgPushFlag(false) during onPause, so onResume enters
     * again after a pause. If chatId or matchId is empty the push-flag call returns early and the
     * flag stays true.
     */
    private boolean hasEntered = false;

    @ContentView(layoutId = R.layout.chat_room_msg_item)
    public static class ChatMsgViewHolder extends BaseViewHolder {
        /**
         * 消息文本
         */
        @InjectView(viewId = R.id.tv_msg)
        TextView messageText;
    }

    private Animation slideInAnimation, slideOutAnimation;

    /**
     * Binds GroupChatMsg rows into ChatMsgViewHolder; the text, spans and click handling come from
     * bindMessageText.
     */
    private class MsgAdapter extends ListAdapterEx<ChatMsgViewHolder, GroupChatMsg> {
        @Override
        public void bindView(final ChatMsgViewHolder itemHolder, View convertView, final GroupChatMsg msg, int position) {
            if (msg != null) {
                // A message with neither sender id nor name, such as the placeholder setMessages
                // adds for a null list, keeps its row but renders it invisible.
                if (TextUtils.isEmpty(msg.senderId) && TextUtils.isEmpty(msg.senderName)) {
                    itemHolder.messageText.setVisibility(View.INVISIBLE);
                } else {
                    itemHolder.messageText.setVisibility(View.VISIBLE);
                }
                bindMessageText(itemHolder.messageText, msg);
                // Rows are recycled, so padding is set on every bind: the first row gets 13dp on
                // top, every other row 7.5dp top and bottom.
                int defaultPadding = DeviceManager.dpToPx(getContext(), 7.5f);
                if (position == 0) {
                    itemHolder.messageText.setPadding(0, DeviceManager.dpToPx(getContext(), 13f), 0, defaultPadding);
                } else {
                    itemHolder.messageText.setPadding(0, defaultPadding, 0, defaultPadding);
                }
            }
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_chat_room;
    }

    /**
     * If getArguments returns null the exception is caught and both fields stay null, which later
     * leads to the closed-room state.
     */
    protected void parseArguments() {
        try {
            Bundle args = getArguments();
            matchId = args.getString("matchId");
            openFlag = args.getString("open");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getIndex() {
        return tabIndex;
    }

    @Override
    public void setIndex(int index) {
        tabIndex = index;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initChatRoomManager, which passes matchId to setBizId.
        parseArguments();
        msgAdapter = new MsgAdapter();
        initChatRoomManager();
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ensureEmptyView();
        if (emptyView != null) {
            emptyView.setBackgroundColor(getResources().getColor(R.color.white));
        }

        // On this path bonusView, the click listeners and the list adapter are never set up, so
        // later code that touches bonusView checks it for null.
        if (TextUtils.isEmpty(openFlag) || !openFlag.equals("1")) {
            onRoomClosed();
            return;
        }

        bonusView = new BonusView(getContext(), giftImageView);
        expandCampView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setCampViewVisible(true); //点击展开选边选项
                MtaHelper.traceEvent("赛事聊天室_展开阵营点击");
            }
        });

        if (campView != null) {
            campView.setRoomInfo(matchId);
            campView.setCampCallback(new ChatRoomCampView.CampCallback() {
                @Override
                public void onCampsLoaded(boolean campValid, String camp1, String camp2) {
                    // Recorded before the gone check so restoreViewsVisibility and the collapse
                    // listener still see whether camps are valid.
                    campVisible = campValid;
                    if (isActivityGone()) {
                        return;
                    }
                    setCampViewVisible(campValid);
                    if (campValid) {
                        // These names let getSenderColor color messages by team before the user
                        // has voted.
                        campNameFirst = camp1;
                        campNameSecond = camp2;
                    }
                }

                @Override
                public void onVoteColorChanged(String teamId, int colorId) {
                    campId = teamId;
                    campIndex = colorId;
                }
            });
            campView.start();
        }

        bonusView.setCallback(new BonusView.BonusCallback() {
            @Override
            public void onBonusVisibilityChanged(boolean rendered) {
                // Stored before the gone check so restoreViewsVisibility can use it after the
                // keyboard closes.
                bonusReady = rendered;
                if (isActivityGone()) {
                    return;
                }
                // The gift only appears while the keyboard is hidden; tips additionally require
                // bonusVisible, so setBonusVisible(false) keeps the icon but suppresses tips.
                if (!keyboardShown && bonusReady) {
                    giftImageView.setVisibility(View.VISIBLE);
                    if(bonusVisible) {
                        bonusView.showTipsDelayed();
                    }
                } else {
                    giftImageView.setVisibility(View.INVISIBLE);
                    bonusView.hideTips();
                }
            }
        });

        chatListView.setOnTouchListener(touchListener);
        chatListView.setAdapter(msgAdapter);
        // The loading indicator is hidden by the enter/join callbacks on success or failure.
        PageHelper.showLoading(getView());
        if (chatRoomManager != null) {
            // Because this runs before onResume, hasEntered is already true there, so the first
            // display sends one enter request, not two.
            enterRoom();
        }

        contentLayout.setKeyboardActionListener(new KeyboardObserverRelativeLayout.KeyboardActionListener() {
            @Override
            public void onKeyboardShow(int keyboardHeightPx) {
                giftImageView.setVisibility(View.INVISIBLE);
                expandCampView.setVisibility(View.INVISIBLE);
                newMsgTips.setVisibility(View.INVISIBLE);
                keyboardShown = true;
                if (bonusView != null) {
                    bonusView.hideTips();
                }
                // Checked here because the list is about to be resized by the keyboard and the
                // last row may scroll out of view.
                listAtBottom = ListViewHepler.isLastItemVisible(chatListView);
            }

            @Override
            public void onKeyboardHide() {
                restoreViewsVisibility();
                // Runs while keyboardShown is still true, which scrollToLatestIfNeeded requires;
                // the flag is cleared only afterwards.
                scrollToLatestIfNeeded();
                keyboardShown = false;
            }
        });
    }

    /**
     * bonusView is dereferenced without a null check, but bonusReady can only be true after its
     * own callback fired, so the view exists whenever this branch runs.
     */
    public void restoreViewsVisibility() {
        if (bonusReady) {
            giftImageView.setVisibility(View.VISIBLE);
            bonusView.showTipsDelayed();
        }
        // The expand button stands in for the panel, so it only appears when the panel is
        // collapsed and valid camps were loaded.
        if (campView.getVisibility() != View.VISIBLE && campVisible) {
            expandCampView.setVisibility(View.VISIBLE);
        }
        if (unreadCount > 0) {
            newMsgTips.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same ordering as onKeyboardHide: scroll first while keyboardShown is true, then clear it.
     */
    public void hideInputPanel() {
        UIUtil.hideKeyboard(getContext());
        scrollToLatestIfNeeded();
        keyboardShown = false;
    }

    public void scrollToLatest() {
        // With zero or one row there is nothing to scroll to, and the unread state is left
        // untouched.
        if (msgAdapter == null || msgAdapter.getCount() <= 1) {
            return;
        }
        // Posted so the scroll runs after the list has laid out the rows just set on the adapter.
        chatListView.post(new Runnable() {
            @Override
            public void run() {
                chatListView.smoothScrollToPosition(msgAdapter.getCount() - 1);
            }
        });

        if (unreadCount > 0) {
            unreadCount = 0;
            newMsgTips.setVisibility(View.INVISIBLE);
        }
    }

    @InjectView(viewId = R.id.et_input_content)
    protected ResetCopyActionEditText inputEditText;

    @InjectView(viewId = R.id.btn_send)
    protected Button sendButton;

    private void scrollToLatestIfNeeded() {
        // Example: keyboard opened with the list at the bottom, then two batches raised
        // unreadCount to 2; on close this scrolls to the latest row. Scrolling up before opening
        // the keyboard leaves the list where it was.
        if (keyboardShown && listAtBottom && unreadCount > 0) {
            scrollToLatest();
        }
    }

    /**
     * Configures the process-wide singleton, so this fragment's biz id, nickname and listeners
     * replace whatever a previous user set. The nickname falls back to a fixed default when the
     * locally cached user has no show name.
     */
    private void initChatRoomManager() {
        chatRoomManager = ChatRoomManager.getInstance();
        chatRoomManager.setBizId(matchId);
        User user = DataCenter.getInstance().getUser(AuthorizeSession.getInstance().getSessionId(), null, DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_LOCAL);
        String name = "掌上穿越火线用户";
        if (user != null && !TextUtils.isEmpty(user.getShowName())) {
            name = user.getShowName();
        }
        chatRoomManager.setNickName(name);
        chatRoomManager.setBizType(chatroom_biz_type.BIZ_TYPE_MATCH_CHAT_ROOM_CF.getValue());
        chatRoomManager.setChatListener(this);
        chatRoomManager.setStatusListener(this);
    }

    BonusView bonusView;

    /**
     * Stores the flag first so the bonus callback honours it on its next visibility change.
     */
    public void setBonusVisible(boolean visible) {
        bonusVisible = visible;
        if(visible) {
            showBonus();
        } else {
            hideBonus();
        }
    }
    /**
     * Both calls are skipped when the room was closed at creation and bonusView was never built.
     */
    public void hideBonus() {
        if (bonusView != null) {
            bonusView.stop();
            bonusView.hideTips();
        }
    }

    public void showBonus() {
        if (bonusView != null) {
            bonusView.start();
        }
    }

    @Override
    protected void onContentViewCreated(View view) {
        super.onContentViewCreated(view);
        // Fills every @InjectView field; any of them used before this runs is null.
        InjectUtil.injectViews(this, view);
    }

    @Override
    protected void setupContent() {
        super.setupContent();
        sendButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClicked(View v) {
                if (chatRoomManager != null) {
                    String text = inputEditText.getText().toString().trim();
                    // Trimmed first, then inner newlines become spaces, e.g. " hi\nthere " becomes
                    // "hi there"; text that is empty after trimming gets a toast instead.
                    text = text.replace("\n", " ");
                    if (!TextUtils.isEmpty(text)) {
                        inputEditText.setText("");
                        sendMessage(text);
                        // The message is mirrored as a danmu locally; a neutral color is swapped
                        // for the default danmu color, as in onChatMessages.
                        int color = getSenderColor(campId);
                        if (color == ChatRoomUtils.NEUTRAL_COLOR) {
                            NotificationCenter.getInstance().post(new DanmuEvent(text, ChatRoomUtils.DANMU_DEFAULT_COLOR));
                        } else {
                            NotificationCenter.getInstance().post(new DanmuEvent(text, color));
                        }
                        UIUtil.hideKeyboard(getContext());
                    } else {
                        UIUtil.showToast(getContext(), "请输入内容!", false);
                    }
                }
            }
        });

        newMsgTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unreadCount = 0;
                newMsgTips.setVisibility(View.INVISIBLE);
                if (msgAdapter != null) {
                    chatListView.setSelection(msgAdapter.getCount() - 1);
                }
            }
        });

        chatListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Reaching the bottom by any means clears the unread count and its tips.
                if (ListViewHepler.isLastItemVisible(chatListView)) {
                    newMsgTips.setVisibility(View.INVISIBLE);
                    unreadCount = 0;
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        if (chatRoomManager != null) {
            // Quit is requested before the listeners are cleared; its success callback still
            // checks isActivityGone before touching views.
            quitChatRoom();
            chatRoomManager.setChatListener(null);
            chatRoomManager.setStatusListener(null);
            chatRoomManager.clearMessages();
            // Same call as stopHello, repeated here because quitChatRoom skips it when the room
            // ids are empty.
            chatRoomManager.handleHello(null);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // hasEntered was cleared by onPause through setMsgPushFlag(false), so returning to the
        // screen enters or rejoins the room.
        if (!hasEntered && "1".equals(openFlag)) {
            enterRoom();
        }
        // Paired with unbindBroadcast in onPause, as are the network listener registration and
        // removal.
        chatRoomManager.bindBroadcast();
        NetworkHelper.sharedHelper().addNetworkInductor(this);
        if (!TextUtils.isEmpty(chatId)) {
            if(campView != null) {
                campView.start();
            }
            if(bonusView != null) {
                bonusView.start();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any exception is logged and skips the remaining steps rather than crashing the pause.
        try {
            if(campView != null) {
                campView.stop();
            }
            if(bonusView != null) {
                bonusView.stop();
            }
            // Besides turning push off on the server, this resets hasEntered so onResume
            // re-enters.
            setMsgPushFlag(false); //设置为不接收消息推送
            chatRoomManager.unbindBroadcast();
            NetworkHelper.sharedHelper().removeNetworkInductor(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendMessage(String msg) {
        // The message is tagged with the user's voted team id, or an empty id before any vote.
        chatRoomManager.sendMsg(campId, msg, null);
    }

    public void setCampViewVisible(boolean isShow) {
        TLog.debug(instanceTag, "nova setCampViewVisable isShow:" + isShow);
        if (campView != null) {
            if (isShow) {//动画效果
                if (campView.getVisibility() != View.VISIBLE) {
                    TLog.debug(instanceTag, "nova setCampViewVisable show");
                    // Absolute offsets in pixels: the panel slides from 110 px above its place
                    // down to it over 100 ms.
                    slideInAnimation = new TranslateAnimation(
                            Animation.ABSOLUTE, 0,
                            Animation.ABSOLUTE, 0,
                            Animation.ABSOLUTE, -110f,
                            Animation.ABSOLUTE, 0);
                    slideInAnimation.reset();
                    slideInAnimation.setDuration(100);
                    campView.setVisibility(View.VISIBLE);
                    campView.setAnimation(slideInAnimation); //开始动画
                    slideInAnimation.startNow();

                    expandCampView.setVisibility(View.INVISIBLE);
                    // Dropping the pending collapse first makes every reopen restart the full 5 s
                    // timer.
                    handler.removeMessages(1);
                    handler.sendEmptyMessageDelayed(1, 5000); //5秒后收起
                }
            } else {
                if (campView.getVisibility() == View.VISIBLE) {
                    TLog.debug(instanceTag, "nova setCampViewVisable hide");
                    campView.clearAnimation();
                    slideOutAnimation = new TranslateAnimation(
                            Animation.ABSOLUTE, 0,
                            Animation.ABSOLUTE, 0,
                            Animation.ABSOLUTE, 0,
                            Animation.ABSOLUTE, -110f
                    );
                    slideOutAnimation.reset();
                    slideOutAnimation.setDuration(100);
                    slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            // The panel is set to GONE as soon as the slide starts, so the layout
                            // below reflows right away instead of after the animation.
                            campView.setVisibility(View.GONE);//动画一开始就隐藏
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            //动画结束后显示展开按钮
                            handler.removeMessages(2);
                            if (campVisible) {
                                handler.sendEmptyMessageDelayed(2, 200);
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    campView.setAnimation(slideOutAnimation); //开始动画
                    slideOutAnimation.startNow();
                }
            }
        }
    }

    /**
     * 进入聊天室
     */
    private void enterRoom() {
        // Set before the asynchronous request so a resume during the request does not send a
        // second one.
        hasEntered = true;
        // Once a room id is known from an earlier enter, a join is enough; otherwise a full enter
        // fetches the room info.
        if (!TextUtils.isEmpty(chatId)) {
            joinChatRoom();
        } else {
            enterChatRoom();
        }
    }

    @Override
    public void onRoomClosed() {
        // Stops the hello loop the same way stopHello does, then shows the closed hint.
        chatRoomManager.handleHello(null);
        if (emptyView != null) {
            emptyView.setHint("直播间已关闭");
        }
    }

    @Override
    public void onNetworkChanged(NetworkHelper.NetworkStatus status) {
        // Only loss of connectivity is handled; regaining it does not re-enter by itself, and the
        // user retries from the action shown by showEnterFailed.
        if (!NetworkUtil.isNetworkAvailable(getContext())) {
            showEnterFailed();
            if (chatRoomManager != null) {
                chatRoomManager.handleHello(null);
            }
        }
    }

    /**
     * 收到消息
     *
     * @param messages 消息列表
     */
    @Override
    public void onChatMessages(List<GroupChatMsg> messages) {
        if (isActivityGone()) {
            return;
        }
        try {
            // The list itself is not updated here; the debounced refresh reloads everything from
            // the manager, so the batch is only used for the danmu.
            scheduleMessageRefresh();
            // An empty batch makes get(-1) throw, which the catch logs after the refresh has
            // already been scheduled.
            GroupChatMsg lastMsg = messages.get(messages.size() - 1);
            int color = getSenderColor(lastMsg.teamId);
            if (color == ChatRoomUtils.NEUTRAL_COLOR) {
                NotificationCenter.getInstance().post(new DanmuEvent(lastMsg.content, ChatRoomUtils.DANMU_DEFAULT_COLOR));
            } else {
                NotificationCenter.getInstance().post(new DanmuEvent(lastMsg.content, color));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 进入聊天室
     */
    private void enterChatRoom() {
        chatRoomManager.enterChatRoom(matchId, new ProtocolCallbackAdapter<EnterChatRoomProtocol.Result>() {

            @Override
            public void onSuccess(EnterChatRoomProtocol.Result result) {
                super.onSuccess(result);
                if (isActivityGone()) {
                    return;
                }
                PageHelper.hideLoading(getView());
                TLog.debug(instanceTag, "enter result:" + result.resultCode);
                // Only the three listed result codes are handled; any other code just hides the
                // loading view and leaves the screen as it was.
                if (result.resultCode == chatroommsgsvr_result.RESULT_OK.getValue()) {
                    chatId = result.chatRoomInfo.room_id.utf8();
                    chatName = result.chatRoomInfo.name.utf8();
                    msgDomain = ByteStringUtils.utf8OrEmpty(result.chatRoomInfo.msg_domain);
                    TLog.debug(instanceTag, "enter chatRoom mChatId:" + chatId + ", mChatname:" + chatName + ", uin:" + AuthorizeSession.getInstance().getUin() + " domain:" + msgDomain);
                    // The room id must reach the manager before the blocked users and id prefix
                    // are restored for it, and before onRoomEntered starts the heartbeat.
                    chatRoomManager.setChatId(chatId);
                    chatRoomManager.restoreAgainstUsers();
                    chatRoomManager.setRoomIdPrefix(msgDomain);
                    onRoomEntered(chatId, true);
                } else if (result.resultCode == chatroommsgsvr_result.RESULT_CHAT_ROOM_CLOSED.getValue()) {
                    onRoomClosed();
                } else if (result.resultCode == chatroommsgsvr_result.RESULT_ERROR.getValue()) {
                    TLog.debug(instanceTag, "error:" + result.errorMessage);
                    showEnterFailed();
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                super.onFailure(errCode, errMsg);
                if (isActivityGone()) {
                    return;
                }
                PageHelper.hideLoading(getView());
                showEnterFailed();
            }
        });
    }

    private void joinChatRoom() {
        // Called by enterRoom only when chatId is set, so an empty matchId is the practical way to
        // return here without a request.
        if (TextUtils.isEmpty(chatId) || TextUtils.isEmpty(matchId)) {
            TLog.debug(instanceTag, "join chatRoom, chatId:" + chatId + ", mMatchId:" + matchId);
            return;
        }
        chatRoomManager.joinChatRoom(chatId, matchId, new ProtocolCallbackAdapter<ProtocolResult>() {
            @Override
            public void onSuccess(ProtocolResult result) {
                super.onSuccess(result);
                if (isActivityGone()) {
                    return;
                }
                PageHelper.hideLoading(getView());
                TLog.debug(instanceTag, "join result:" + result.resultCode);
                if (result.resultCode == chatroommsgsvr_result.RESULT_OK.getValue()) {
                    // Rejoining reuses the chatId from the earlier enter; the room info is not
                    // fetched again.
                    onRoomEntered(chatId, true);
                } else if (result.resultCode == chatroommsgsvr_result.RESULT_CHAT_ROOM_CLOSED.getValue()) {
                    onRoomClosed();
                } else if (result.resultCode == chatroommsgsvr_result.RESULT_ERROR.getValue()) {
                    showEnterFailed();
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                super.onFailure(errCode, errMsg);
                if (isActivityGone()) {
                    return;
                }
                PageHelper.hideLoading(getView());
                showEnterFailed();
            }
        });
    }

    /**
     * 设置是否推送
     */
    private void setMsgPushFlag(boolean pushOn) {
        TLog.debug(instanceTag, "setMsgFlag, pushOn:" + pushOn);
        // The early return skips clearing hasEntered as well, so a pause before a successful enter
        // leaves it true.
        if (TextUtils.isEmpty(chatId) || TextUtils.isEmpty(matchId)) {
            TLog.error(instanceTag, "setReceiveMsgFlag mChatId:" + chatId + ", mMatchId:" + matchId);
            return;
        }
        if (!pushOn) {
            hasEntered = false;
        }
        chatRoomManager.setMsgPushFlag(pushOn, chatId, matchId, new ProtocolCallbackAdapter<ProtocolResult>() {
            @Override
            public void onSuccess(ProtocolResult result) {
                super.onSuccess(result);
                if (isActivityGone()) {
                    return;
                }
                TLog.info(instanceTag, "setReceiveMsgFlag result:" + result.resultCode);
                if (result.resultCode == chatroommsgsvr_result.RESULT_OK.getValue()) {
                } else {
                    TLog.error(instanceTag, "set flag error:" + result.errorMessage);
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                super.onFailure(errCode, errMsg);
                TLog.error(instanceTag, "set push flag failed");
            }
        });
    }

    /**
     * 退出聊天室
     */
    private void quitChatRoom() {
        // With either id empty the hello is not stopped here; onDestroy stops it separately.
        if (TextUtils.isEmpty(chatId) || TextUtils.isEmpty(matchId)) {
            return;
        }
        chatRoomManager.quitChatRoom(chatId, matchId, new ProtocolCallbackAdapter<ProtocolResult>() {
            @Override
            public void onSuccess(ProtocolResult result) {
                TLog.debug(instanceTag, "quit result:" + result.resultCode);
                if (isActivityGone()) {
                    return;
                }
                // A closed room at quit time still updates the empty view if the activity is
                // alive.
                if (result.resultCode == chatroommsgsvr_result.RESULT_CHAT_ROOM_CLOSED.getValue()) {
                    onRoomClosed();
                } else if (result.resultCode == chatroommsgsvr_result.RESULT_ERROR.getValue()) {
                    TLog.debug(instanceTag, "error:" + result.errorMessage);
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                super.onFailure(errCode, errMsg);
                TLog.debug(instanceTag, "quit errorCode:" + errCode);
            }
        });
        stopHello();
    }

    /**
     * Called after a successful enter or join: it hides the empty view, starts the heartbeat,
     * starts the bonus view for this room and enables sending, then kicks the network hello and
     * loads the current messages.
     */
    private void onRoomEntered(String roomId, boolean start) {
        if (emptyView != null) {
            emptyView.hide();
        }
        chatRoomManager.startHeartbeat(roomId, start);
        bonusView.setParams(chatId, matchId);
        bonusView.start();
        sendButton.setEnabled(true);
        // The hello is started on the shared engine and then announced through a broadcast with
        // the same hello action, which only goes out while an activity is attached.
        NetworkEngine.shareEngine().startHello();
        if (getActivity() != null) {
            Intent intent = new Intent("com.tencent.qt.base.net.HELLO_ACTION");
            getActivity().sendBroadcast(intent);
        }
        scheduleMessageRefresh();
    }

    /**
     * Always reloads the full sorted list from the manager, so a refresh that was delayed still
     * shows every batch received before it ran.
     */
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            setMessages(chatRoomManager.getSortedMessages());
        }
    };

    private void scheduleMessageRefresh() {
        //延迟更新数据
        MainLooper.getInstance().removeCallbacks(refreshRunnable);
        // Debounce: batches at 0, 200 and 400 ms each cancel the pending run, so a single refresh
        // runs at 900 ms.
        MainLooper.getInstance().postDelayed(refreshRunnable, 500);
    }

    private void showEnterFailed() {
        if (emptyView != null) {
            // The retry action hides the empty view and shows loading, then goes through
            // enterRoom, so it joins when a room id is already known.
            emptyView.setActionView("点击重新进入直播间", new SafeClickListener() {
                @Override
                protected void onClicked(View v) {
                    emptyView.hide();
                    PageHelper.showLoading(getView());
                    enterRoom();
                }
            });
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setHint("进入聊天室失败!");
        }
    }

    private void stopHello() {
        chatRoomManager.handleHello(null);
    }

    public void setMessages(List<GroupChatMsg> messages) {
        try {
            // The count and bottom check describe the list before the new data, which is what
            // decides between scrolling and counting unread.
            int count = msgAdapter.getCount();
            boolean isLastItemVisible = ListViewHepler.isLastItemVisible(chatListView);
            TLog.debug(instanceTag, "setMessages isLastItemVisible:" + isLastItemVisible);
            // A null list becomes one blank message, which MsgAdapter renders invisible, so the
            // list is not left empty.
            if (messages == null) {
                messages = new ArrayList<GroupChatMsg>();
                GroupChatMsg chatMsg = new GroupChatMsg();
                messages.add(chatMsg);
            }
            msgAdapter.setData(messages);
            if (!messages.isEmpty()) {
                GroupChatMsg lastMsg = messages.get(messages.size() - 1);
                boolean isSelfMessage = isSelfMessage(lastMsg);
                // Scroll when this is the first fill (count 0), the newest message is the user's
                // own, or the user was already at the bottom; otherwise count one more unread
                // batch.
                if (count != 0 && !isSelfMessage && !isLastItemVisible) {
                    if (!isSelfMessage && !isLastItemVisible) {
                        //显示新消息提示
                        unreadCount++;
                        // The tips stay hidden while the keyboard is up; restoreViewsVisibility
                        // shows them once it closes.
                        newMsgTips.setText(String.format("%d条新消息", unreadCount));
                        if (!keyboardShown && unreadCount > 0) {
                            newMsgTips.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    scrollToLatest();
                }
            }
        } catch (Exception e) {
            TLog.error(instanceTag, e.getMessage());
        }
    }

    /**
     * Builds a bottom-anchored, full-width dialog with three actions: open the sender's profile,
     * report the sender, or cancel. Each action dismisses the dialog first.
     */
    public CommonDialog createReportDialog(Context context, final String senderId, String senderName, final String senderContent) {
        final CommonDialog dialog = new CommonDialog(context);
        dialog.setContentView(R.layout.chat_room_report_layout);
        TextView userInfoView = (TextView) dialog.findViewById(R.id.tv_user_info);
        TextView reportView = (TextView) dialog.findViewById(R.id.tv_report);
        if (!TextUtils.isEmpty(senderName)) {
            userInfoView.setText(String.format("查看用户（%s）的资料", senderName));
        }
        userInfoView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClicked(View v) {
                dialog.dismiss();
                CommentGuestJumperHelp.jumpToGuestProfile(getActivity(), senderId, "赛事直播聊天室");
            }
        });

        reportView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClicked(View v) {
                dialog.dismiss();
                // The message content is sent as evidence, and the sender is added to the
                // manager's blocked list for this room right away, without waiting for the report
                // response.
                reportUser(senderId, 6, senderContent, -1, chatId);
                ChatRoomManager.getInstance().addAgainstUser(chatId, senderId);
                UIUtil.showToast(getContext(), "已举报该用户！", false);
            }
        });

        dialog.findViewById(R.id.tv_cancel).setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClicked(View v) {
                dialog.dismiss();
            }
        });

        dialog.setDimAmount(0.8f);
        dialog.setGravity(Gravity.BOTTOM);
        dialog.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }


    private static boolean isSelfMessage(GroupChatMsg message) {
        // A null message or a message without a matching sender id counts as not self.
        return message != null && TextUtils.equals(AuthorizeSession.getInstance().getSessionId(), message.senderId);
    }

    /**
     * Before a vote, the sender camp is matched against the two loaded camp names. After a vote,
     * the voter's own camp gets campIndex and any other non-empty camp the opposite color.
     * Example: campId "B" with campIndex SECOND_CAMP_COLOR gives "B" SECOND and "C" FIRST. An
     * empty sender camp is always neutral.
     */
    public int getSenderColor(String senderCampId) {
        int colorId = ChatRoomUtils.NEUTRAL_COLOR;
        try {
            if (!TextUtils.isEmpty(senderCampId)) {
                if (TextUtils.isEmpty(campId)) {
                    if (senderCampId.equals(campNameFirst)) {
                        colorId = ChatRoomUtils.FIRST_CAMP_COLOR;
                    } else if (senderCampId.equals(campNameSecond)) {
                        colorId = ChatRoomUtils.SECOND_CAMP_COLOR;
                    } else {
                        colorId = ChatRoomUtils.NEUTRAL_COLOR;
                    }
                } else {
                    if (senderCampId.equals(campId)) {
                        colorId = campIndex;
                    } else {
                        // Any camp other than the user's is treated as the opposing side, even one
                        // that matches neither loaded name.
                        if (campIndex == ChatRoomUtils.FIRST_CAMP_COLOR) {
                            colorId = ChatRoomUtils.SECOND_CAMP_COLOR;
                        } else {
                            colorId = ChatRoomUtils.FIRST_CAMP_COLOR;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return colorId;
    }

    /**
     * Builds "sender : content" with the name and separator colored by the message's team. The
     * user's own messages show "我" as the sender.
     */
    protected void bindMessageText(TextView messageText, final GroupChatMsg msg) {
        String sender = "";
        if (!TextUtils.isEmpty(msg.senderId) && msg.senderId.equals(AuthorizeSession.getInstance().getSessionId())) {
            sender = "我";
        } else if (!TextUtils.isEmpty(msg.senderName)) {
            sender = msg.senderName;
        }
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        stringBuilder.append(colorizeText(msg.teamId, sender));
        stringBuilder.append(colorizeText(msg.teamId, " : "));
        stringBuilder.append(msg.content);
        if (!TextUtils.isEmpty(sender)) {
            // Rows are recycled, so a row-wide listener left from an earlier bind is removed when
            // the name span takes over click handling.
            messageText.setOnClickListener(null);
            ClickableSpan span = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    onMessageClicked(msg);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                }
            };
            // The span covers only the name, e.g. "Tom : hi" makes characters 0 to 3 clickable;
            // the underline is turned off in updateDrawState.
            stringBuilder.setSpan(span, 0, sender.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            // Without a sender the text starts with " : ", so the whole row becomes the click
            // target instead.
            messageText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMessageClicked(msg);
                }
            });
        }
        messageText.setText(stringBuilder);
        // Runs after setText because it adds link spans to the text already set on the view.
        LinkifyEx.addLinks(messageText);
    }

    public SpannableString colorizeText(String camp, String text) {
        SpannableString spannableString = new SpannableString(text);
        int colorId = getSenderColor(camp);
        // The value from getSenderColor is passed straight to ForegroundColorSpan, so the
        // ChatRoomUtils constants act as ARGB color ints.
        ForegroundColorSpan span = new ForegroundColorSpan(colorId);
        spannableString.setSpan(span, 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    private void onMessageClicked(GroupChatMsg msg) {
        // Messages without a sender and the user's own messages open nothing.
        if (msg == null || TextUtils.isEmpty(msg.senderId) || msg.senderId.equals(AuthorizeSession.getInstance().getSessionId())) {
            return;
        }
        createReportDialog(getContext(), msg.senderId, msg.senderName, msg.content).show();
    }

    /**
     * The report carries the message text, the jump type and the chat room id, passed in through
     * kingTeamId, inside a JSON string. If building the JSON fails, jsonStr stays unset and the
     * request is still sent.
     */
    private void reportUser(String userId, int type, String content, int jumpType, String kingTeamId) {
        ReportUserProto protocol = new ReportUserProto();
        ReportUserProto.Param param = new ReportUserProto.Param();
        param.clientType = ClientTerminalType.AndroidDoubi.getValue();
        param.dstUuid = userId;
        param.reason = type;
        param.reportAppId = REPORT_APPID.APPID_REPORT_MATCH_CHAT_ROOM_CF.getValue();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("verify_msg", content);
            jsonObject.put("add_type", jumpType);
            jsonObject.put("chat_room_id", kingTeamId);
            param.jsonStr = jsonObject.toString();
        } catch (Exception e) {
            TLog.info(instanceTag, "", e);
        }
        protocol.request(param, new ProtocolCallback<ReportUserProto.ReportUserResult>() {

            @Override
            public void onSuccess(ReportUserProto.ReportUserResult data) {
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                TLog.error(instanceTag, "errorCode:" + errMsg);
            }
        });
    }

    /**
     * No-op callback so each request only overrides what it needs; as an inner class it holds a
     * reference to the fragment while a request is pending.
     */
    private class ProtocolCallbackAdapter<Result> implements ProtocolCallback<Result> {
        @Override
        public void onSuccess(Result data) {

        }

        @Override
        public void onFailure(int errCode, String errMsg) {

        }
    }
}
