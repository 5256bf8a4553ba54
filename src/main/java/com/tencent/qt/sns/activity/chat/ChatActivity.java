/*
 * Runs one chat session screen. It reads the session from the launch intent's "from" code, wires
 * ChatView for display and ChatInputController for input to ChatManager, and redraws when
 * DataCenter listeners deliver user, room or game-card data. Images are sent one at a time through
 * pendingMessages: each picker appends to it, sendNextPending starts the head on an IO-looper
 * Handler that compresses and uploads it, and uploadCallback removes the head, sends the resulting
 * URL and starts the next. currentMessage marks the upload in flight and is shared by the UI
 * thread, the IO handler and the upload callback. initViews must run before initFromIntent,
 * because initFromIntent already uses the view and the controller.
 */
package com.tencent.qt.sns.activity.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.tencent.common.base.title.QTImageButton;
import com.tencent.common.log.TLog;
import com.tencent.common.mta.MtaHelper;
import com.tencent.common.thread.TaskConsumer;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.imageloader.utils.Util;
import com.tencent.qt.alg.util.FileUtils;
import com.tencent.qt.base.notification.NotificationCenter;
import com.tencent.qt.base.notification.Subscriber;
import com.tencent.qt.base.share.utils.StringUtil;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.cf.CFGameFriendsManager;
import com.tencent.qt.sns.activity.chat.chatinfo.CMutilChatInfoActivity;
import com.tencent.qt.sns.activity.chat.chatinfo.CSingleChatInfoActivity;
import com.tencent.qt.sns.activity.photopicker.CPhotoGridActivity;
import com.tencent.qt.sns.activity.user.UserInfoActivity;
import com.tencent.qt.sns.base.BaseImagePickActivity;
import com.tencent.qt.sns.constants.AppConfig;
import com.tencent.qt.sns.datacenter.BaseCacheData;
import com.tencent.qt.sns.datacenter.DataCenter;
import com.tencent.qt.sns.datacenter.models.PubRoomInfo;
import com.tencent.qt.sns.datacenter.models.SNSFriendList;
import com.tencent.qt.sns.db.card.GameCardInfo;
import com.tencent.qt.sns.db.chat.Conversation;
import com.tencent.qt.sns.db.chat.Message;
import com.tencent.qt.sns.db.chat.MessageDao;
import com.tencent.qt.sns.db.user.User;
import com.tencent.qt.sns.friendsrecommend.RequestAddFriendAction;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.pic.CAbsImageUploader;
import com.tencent.qt.sns.pic.CChatImageUploaderEx;
import com.tencent.qt.sns.pic.CCustomUserHeadUploader;
import com.tencent.qt.sns.profile.FAreaNameManager;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qt.sns.utils.CDirectoryUtil;
import com.tencent.qt.sns.utils.ImageCompressUtil;
import com.tencent.qtcf.step.CFContext;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Properties;

/**
 * 用于聊天
 */
public class ChatActivity extends BaseImagePickActivity implements ChatInputController.OnPickPictureListener, ChatManager.OnChatListener, ChatView.OnChatActionListener, ChatView.OnNeedMoreDataListener, ChatView.OnUserProfileListener {
    /**
     * Log tag passed to TLog by the lifecycle and listener code; the upload path logs under the
     * simple class name instead.
     */
    private static String TAG = "ChatActivity";


    ChatView chatView;//聊天信息显示
    ChatInputController inputController;//聊天信息输入
    ChatManager chatManager;//聊天管理类

    /**
     * Peer uuid for single chats and rooms; for multi chats it holds the comma-joined member list
     * that refreshNickNameSwitch splits.
     */
    String dstUuid;//目标uuid
    String selfUuid;
    String sessionId;//当前会话id
    String sessionName;//当前会话
    /**
     * Session type code as the rest of the class reads it: 1 single chat, 2 and 5 multi chat, 4
     * public room.
     */
    int sessionType;//当前会话类型
    /**
     * Sequence number of the message to jump to; set only for FROM_SESSION_SEQ launches, -1 when
     * the extra is absent.
     */
    int msgSeq;

    String gameName;
    String nickName;
    String areaName;
    int areaId = 0;
    /**
     * Image upload queue. Its head is the message being uploaded and stays there until
     * uploadCallback.onCompleted removes index 0, so sendNextPending can always start from get(0).
     * The list is synchronized because the UI thread, the IO handler and the upload callback all
     * touch it.
     */
    private List<Message> pendingMessages = Collections.synchronizedList(new ArrayList<Message>());
    /**
     * Message whose image is being uploaded, or null when idle. Pickers treat null plus an empty
     * queue as idle and start sending; otherwise they only enqueue.
     */
    private Message currentMessage = null;
    /**
     * Runs the file checks, compression and upload start of sendImageMessage on the IO looper, off
     * the UI thread.
     */
    private Handler handler = new Handler(CFContext.getIoLooper());
    /**
     * Guards the reset of currentMessage to null once an upload finishes, on either the success or
     * the failure path.
     */
    private Object sendLock = new Object();
    /**
     * Updates the title when a ModifyChatNameEvent arrives; subscribed in initContentView and
     * unsubscribed in onDestroy. The chatView check skips events that come before the views exist.
     */
    private Subscriber<ModifyChatNameEvent> modifyNameSubscriber = new Subscriber<ModifyChatNameEvent>() {
        @Override
        public void onEvent(ModifyChatNameEvent event) {
            if (chatView != null) {
                setTitle(event.newName);
            }
        }
    };

    //头像监听
    DataCenter.DataListener roomInfoListener = new DataCenter.DataListener() {

        // Called when DataCenter finishes loading a PubRoomInfo requested by getHeadUrl. It stores
        // the room's head URL in the view's map under its uuid and redraws. When the uuid is the
        // signed-in user's, its name becomes the input controller's extra as well.
        @Override
        public void onDataStateChanged(BaseCacheData data, BaseCacheData.DataState state) {
            PubRoomInfo info = (PubRoomInfo) data;
            chatView.putNickName(info.uuid, info.headUrl);
            chatView.refresh();
            if (info.uuid.equals(AuthorizeSession.getInstance().getUuid())) {
                inputController.setExtra(info.name);
            }
        }

        @Override
        public void onError(int errorCode) {
        }
    };

    /**
     * Callback for getUserFromNet lookups of head images. It stores the head URL at index 0 for
     * the user and redraws, and it refreshes the input extra when the user is the signed-in one.
     */
    DataCenter.DataListener userHeadListener = new DataCenter.DataListener() {

        @Override
        public void onDataStateChanged(BaseCacheData data, BaseCacheData.DataState state) {
            User user = (User) data;
            chatView.putNickName(user.uuid, user.getHeadUrl(0));
            chatView.refresh();
            if (user.uuid.equals(AuthorizeSession.getInstance().getUuid())) {
                inputController.setExtra(user.name);
            }
        }

        @Override
        public void onError(int errorCode) {
        }
    };

    /**
     * Callback for getUser. It replaces the whole User record in the view, not only its head URL,
     * then redraws; the self check keeps the input extra current.
     */
    DataCenter.DataListener userInfoListener = new DataCenter.DataListener() {

        @Override
        public void onDataStateChanged(BaseCacheData data, BaseCacheData.DataState state) {
            User user = (User) data;
            chatView.updateUser(user.uuid, user);
            chatView.refresh();
            if (user.uuid.equals(AuthorizeSession.getInstance().getUuid())) {
                inputController.setExtra(user.name);
            }
        }

        @Override
        public void onError(int errorCode) {
        }
    };

    /**
     * Used only for the FROM_GAME title fallback. It renames the session once the peer's User
     * loads with a non-null name, and ignores any other state.
     */
    DataCenter.DataListener userNameListener = new DataCenter.DataListener() {
        @Override
        public void onDataStateChanged(BaseCacheData data, BaseCacheData.DataState state) {
            if (state == BaseCacheData.DataState.DataStateSUCCESS) {
                User user = (User) data;
                if (user.name != null) {
                    sessionName = user.name;
                    setTitle(sessionName);
                }
            }
        }

        @Override
        public void onError(int errorCode) {
        }
    };

    /**
     * Delivers the signed-in user's game card for the area picked in a FROM_GAME launch. The
     * nickname and area go to the input controller as role info, and the null check on the
     * controller covers a callback that arrives before or after it is present.
     */
    DataCenter.DataListener gameCardListener = new DataCenter.DataListener() {

        @Override
        public void onDataStateChanged(BaseCacheData data, BaseCacheData.DataState state) {
            if (state == BaseCacheData.DataState.DataStateSUCCESS && data instanceof GameCardInfo) {
                GameCardInfo info = (GameCardInfo) data;
                if (info.nickName != null) {
                    nickName = info.nickName;
                    if (inputController != null) {
                        inputController.setRoleInfo((int) info.areaId, null, info.nickName);
                    }
                }
            }
        }

        @Override
        public void onError(int errorCode) {
        }
    };

    /**
     * Hides the invite tip once the add-friend request sent by onInvite succeeds.
     */
    RequestAddFriendAction.OnSuccessCallback addFriendCallback = new RequestAddFriendAction.OnSuccessCallback() {

        @Override
        public void onSuccess() {
            chatView.setNeedTips(false);
        }
    };

    /**
     * Title bar button created in initTitleViewHeight; initFromIntent shows it only for session
     * types 1, 2 and 5.
     */
    private QTImageButton moreButton;
    /**
     * Opens the info screen for the current conversation: types 2 and 5 get the multi-chat screen,
     * type 1 the single-chat screen with the peer uuid. It does nothing for other types, or when
     * ChatManager has no conversation for the session yet.
     */
    View.OnClickListener moreClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            MtaHelper.traceEvent("查看聊天详情", (Properties) null);
            Conversation con = chatManager.findConversation(sessionId);
            if (con == null) {
                TLog.d(TAG, "rigt click con is null");
                return;
            } else {
                if (con.session_type == 2 || con.session_type == 5) {
                    Intent intent = new Intent(ChatActivity.this, CMutilChatInfoActivity.class);
                    intent.putExtra("session_id", con.session_id);
                    startActivity(intent);
                } else if (con.session_type == 1) {//单聊
                    Intent intent = new Intent(ChatActivity.this, CSingleChatInfoActivity.class);
                    intent.putExtra("user_uuid", dstUuid);
                    intent.putExtra("session_id", con.session_id);
                    startActivity(intent);
                }
            }
        }
    };


    /**
     * Marks the session read on every pause, so messages that arrived while the screen was shown
     * do not count as unread.
     */
    @Override
    public void onPause() {
        super.onPause();
        MtaHelper.traceEventStart("每天聊天页面的停留时间", false, null);
        chatManager.markReaded(sessionId, ChatUtil.toSessionTypeValue(sessionType));
    }

    /**
     * Refreshes the nickname switch through TaskConsumer on each resume, because the switch can
     * change in the info screen opened from the more button. The finishing check skips the work if
     * the activity is closing by the time the task runs.
     */
    @Override
    public void onResume() {
        super.onResume();
        MtaHelper.traceEventEnd("每天聊天页面的停留时间", false, null);
        TaskConsumer.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (!isFinishingOrDestroyed()) {
                    refreshNickNameSwitch();
                }
            }
        });
    }

    @Override
    protected void initTitleViewHeight() {
        super.initTitleViewHeight();
        // Adds the more button to the title bar here; the button must exist before initFromIntent
        // sets its visibility and image.
        moreButton = addLeftImageButton(R.drawable.chat_single_talk_more, moreClickListener);
    }

    /**
     * Resolves session id, peer uuid, name and type from the "from" extra, then registers with
     * ChatManager, opens the input session, queues any image path passed in the intent and sets up
     * the more button and the invite tip. It calls finish() and returns early when the session
     * cannot be found or its id is empty, so every later step can assume sessionId is set.
     */
    private void initFromIntent() {
        chatManager = ChatManager.getInstance();

        selfUuid = AuthorizeSession.getInstance().getUuid();
        Intent intent = getIntent();
        // The default of 0 matches none of the FROM_ codes (1 to 8), so an intent without "from"
        // reaches the RuntimeException at the end of the chain.
        fromType = intent.getIntExtra("from", 0);
        if (fromType == FROM_SESSION_ID) {
            sessionId = intent.getStringExtra("session_id");
            if (sessionId != null) {
                Conversation conversation = chatManager.findConversation(sessionId);
                if (conversation == null) {
                    // An unknown session id closes the screen right away; the return skips the
                    // setup below, which needs the conversation fields.
                    finish();
                    TLog.e(TAG, "Conversation session id error! id = " + sessionId);
                    return;
                }

                dstUuid = conversation.getDstUuid();
                sessionName = conversation.getSessionName();
                setTitle(sessionName);
                sessionType = conversation.session_type;
            }
        } else if (fromType == FROM_SESSION_SEQ) {
            sessionId = intent.getStringExtra("session_id");
            if (sessionId != null) {
                Conversation conversation = chatManager.findConversation(sessionId);
                if (conversation == null) {
                    finish();
                    TLog.e(TAG, "Conversation session id error! id = " + sessionId);
                    return;
                }
                dstUuid = conversation.getDstUuid();
                sessionName = conversation.getSessionName();
                setTitle(sessionName);
                sessionType = conversation.session_type;
                // Same lookup as FROM_SESSION_ID; the only difference is the sequence number that
                // initContentView passes to setSelectSeq.
                msgSeq = intent.getIntExtra("msg_seq", -1);
            }
        } else if (fromType == FROM_OTHER) {
            sessionType = 1;
            dstUuid = getIntent().getStringExtra("dst_uuid");
            // Single chats from user screens have no stored id in the intent, so one is built from
            // both uuids.
            sessionId = ChatManager.buildSessionId(selfUuid, dstUuid);
            sessionName = getIntent().getStringExtra("session_name");
            setTitle(sessionName);
        } else if (fromType == FROM_GAME) {
            sessionType = 1;
            dstUuid = getIntent().getStringExtra("dst_uuid");
            gameName = getIntent().getStringExtra("game_name");
            areaId = getIntent().getIntExtra("area_id", 0);
            areaName = getIntent().getStringExtra("area_name");
            if (areaName == null) {
                // Without an area name in the intent, it is looked up from the area id.
                areaName = FAreaNameManager.getInstance().getAreaName(areaId);
            }
            sessionId = ChatManager.buildSessionId(selfUuid, dstUuid);
            sessionName = getIntent().getStringExtra("session_name");
            setTitle(sessionName);

            // Requests the signed-in user's game card for the chosen area. A cached card applies
            // its nickname at once; gameCardListener covers the loaded result.
            GameCardInfo gameCardInfo = DataCenter.getInstance().getGameCardInfo(selfUuid, areaId, gameCardListener, DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_HYBRID);
            if (gameCardInfo.nickName != null) {
                nickName = gameCardInfo.nickName;
                inputController.setRoleInfo((int) gameCardInfo.areaId, null, gameCardInfo.nickName);
            }
        } else if (fromType == FROM_PUB_ROOM) {
            sessionType = 4;
            dstUuid = getIntent().getStringExtra("dst_uuid");
            // A public room uses the room uuid itself as its session id.
            sessionId = dstUuid;
            sessionName = getIntent().getStringExtra("session_name");
            setTitle(sessionName);
        } else if (fromType == FROM_GROUP) {
            sessionType = 2;
            sessionId = getIntent().getStringExtra("session_id");
            dstUuid = getIntent().getStringExtra("dst_uuid");
            sessionName = getIntent().getStringExtra("session_name");
            // Group chats always show the fixed group title string, not the session name taken
            // from the intent.
            setTitle(getResources().getString(R.string.chat_group_title));
        } else if (fromType == FROM_COVERSATION) {
            sessionType = 5;
            sessionId = getIntent().getStringExtra("session_id");
            dstUuid = getIntent().getStringExtra("dst_uuid");
            sessionName = getIntent().getStringExtra("session_name");
            setTitle(sessionName);
        } else if (fromType == FROM_MULTI_CHAT) {
            sessionType = 2;
            sessionId = getIntent().getStringExtra("session_id");
            dstUuid = getIntent().getStringExtra("dst_uuid");
            sessionName = getIntent().getStringExtra("session_name");
            setTitle(sessionName);
        } else {
            // Unknown launch codes fail loudly instead of opening a chat with no session.
            throw new RuntimeException("ChatActivity unknown from =" + fromType);
        }
        // Catches branches that left sessionId empty, for example FROM_OTHER with no dst_uuid,
        // since buildSessionId would get a null peer.
        if (TextUtils.isEmpty(sessionId)) {
            UIUtil.showToast(this, "获取会话信息失败", true);
            finish();
            return;
        }

        //从游戏进入且sessionName为空时，用对方的用户名作标题
        if (sessionName == null || sessionName.isEmpty()) {
            // Only game launches get a fallback title: the peer's cached user name if there is
            // one, otherwise the game name. userNameListener later replaces it when the user
            // loads.
            if (fromType == FROM_GAME) {
                User user = DataCenter.getInstance().getUser(dstUuid, userNameListener, DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_HYBRID);
                if (user != null && user.name != null) {
                    sessionName = user.name;
                    setTitle(sessionName);
                } else {
                    setTitle(gameName);
                }
            }
        }


        // Reports whether the chat was started from the game friend list or from the contacts.
        reportStartType(fromType == FROM_GAME);//上报

        // Makes this activity ChatManager's listener for this session and type; onBeforeFinish
        // clears it with nulls.
        chatManager.setChatListener(this, sessionId, sessionType);
        inputController.openSession(sessionId, dstUuid, sessionName, sessionType);
        chatView.setOnUserProfileListener(this);
        chatView.setOnChatActionListener(this);
        //获取头像
        if (sessionType != 4) {
            // Public room sessions (type 4) skip the self lookup; for others the user's name is
            // set as the input extra as soon as it is cached.
            User user = DataCenter.getInstance().getUserFromNet(selfUuid, userHeadListener);
            if (user != null) {
                inputController.setExtra(user.name);
            }
        }
        // Group sessions (type 2) are not pulled from the server here; every other type fetches
        // its messages.
        if (sessionType != 2) {
            chatManager.pullMessages(sessionId, ChatUtil.toSessionTypeValue(sessionType));
        }

        // An image path passed by startWithPhoto or startWithPhotoForSession goes into the queue
        // with status 5, which sendImageMessage treats as a newly picked file that still needs a
        // local message.
        String image_path = getIntent().getStringExtra("to_send_image_path");
        if (StringUtil.isNotEmpty(image_path)) {
            Message msg = new Message();
            msg.content = image_path;
            msg.status = 5;
            pendingMessages.add(msg);
            sendNextPending();
        }

        // A shared text is sent right away as an ordinary text message.
        String share_msg = getIntent().getStringExtra("share_msg");
        if (StringUtil.isNotEmpty(share_msg)) {
            inputController.onSendText(share_msg);
        }

        // The tip and the more button start hidden; the branches below turn them on per session
        // type.
        chatView.setNeedTips(false);
        moreButton.setVisibility(View.GONE);
        if (sessionType == 1 || sessionType == 2 || sessionType == 5) {
            moreButton.setVisibility(View.VISIBLE);
            if (sessionType == 1) {
                moreButton.setImage(R.drawable.chat_single_talk_more);
                //是否需要邀请
                if (!SNSFriendList.checkIsFriend(dstUuid)) {//不是游戏并肩好友
                    // The invite tip shows only for a peer who is not an SNS friend but is a game
                    // friend.
                    if (CFGameFriendsManager.getInstance().isFriend(dstUuid)) {
                        chatView.setNeedTips(true);
                    }
                }
            } else {
                moreButton.setImage(R.drawable.chat_mutl_talk_more);
            }
        }
        chatView.setSessionType(sessionType);
    }

    /**
     * Applies the show-nicknames setting to the view for multi chats (types 2 and 5). Rooms with
     * more than 5 members have the setting forced on and saved. The view update is posted to the
     * UI thread, since onResume runs this through TaskConsumer.
     */
    private void refreshNickNameSwitch() {
        if (sessionType == 2 || sessionType == 5) {
            final Conversation conversation = chatManager.findConversation(sessionId);
            if (conversation == null) {
                return;
            }
            if (TextUtils.isEmpty(conversation.getDstUuid())) {
                return;
            }
            // Example: dstUuid "a,b,c,d,e,f" splits into 6 entries, so a switch of 0 becomes 1 and
            // is saved. Exactly 5 entries leave the switch as it is.
            String[] users = TextUtils.split(conversation.getDstUuid(), ",");

            if (users.length > 5) {//超过5个人，默认显示昵称
                // Only a switch of 0 is overwritten, so the setting is written once rather than on
                // every resume.
                if (conversation.showUserNameSwitch == 0) {
                    conversation.showUserNameSwitch = 1;
                    ChatManager.getInstance().setShowUserNameSwitch(conversation.session_id, conversation.showUserNameSwitch);
                }
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final boolean isShow = conversation.showUserNameSwitch == 1;
                    chatView.setShowNickName(isShow);
                }
            });
        }
    }

    /**
     * Compares with one fixed session id; initContentView uses the result only to count views of
     * that session.
     */
    public boolean isAssistantSession() {
        return sessionId != null && "1d71220d-4bc1-42ac-a2ff-3ab51bbfa067".equals(sessionId);
    }

    /**
     * Builds the screen: views first, then the intent state that needs them, then the stored
     * messages. Messages that were still sending when the screen opened are marked failed before
     * they are shown.
     */
    @Override
    protected void initContentView() {
        super.initContentView();
        initViews();
        initFromIntent();
        // Marks the session read before loading, so the conversation list stops counting these
        // messages as new.
        chatManager.markSessionRead(sessionId);
        List<Message> messages = chatManager.getMessages(sessionId);
        for (Message msg : messages) {
            long instval = System.currentTimeMillis() - msg.time.getTime();
            // 发送中超过20秒的消息视为发送失败
            if (msg.status == 1 && System.currentTimeMillis() - msg.time.getTime() > 20000L) {
                // Example: a message with status 1 stamped 25000 ms ago passes the 20000 ms limit
                // and becomes status 2. One stamped 15000 ms ago keeps status 1.
                msg.status = 2;
            }
        }

        // setSelectSeq comes before setMessages, so the view knows which message to jump to when
        // the list fills.
        if (fromType == FROM_SESSION_SEQ) {
            chatView.setSelectSeq(msgSeq);
        }


        chatView.setMessages(messages);

        if (isAssistantSession()) {
            MtaHelper.traceEvent("火线姐浏览次数");
        }
        // Subscribes last, after chatView exists, because the subscriber sets the title through
        // it.
        NotificationCenter.getInstance().subscribe(ModifyChatNameEvent.class, modifyNameSubscriber);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Clears the image loader's memory cache as the chat screen goes away, then drops the rename
     * subscription added in initContentView.
     */
    @Override
    public void onDestroy() {
        ImageLoader.getInstance().clearMemoryCache();
        super.onDestroy();
        NotificationCenter.getInstance().unsubscribe(ModifyChatNameEvent.class, modifyNameSubscriber);
    }

    /**
     * Re-reads the session from ChatManager and shows it, marking it read first so messages that
     * just arrived do not stay unread while the screen is open.
     */
    private void reloadMessages() {
        chatManager.markSessionRead(sessionId);
        List<Message> messages = chatManager.getMessages(sessionId);

        chatView.setMessages(messages);
    }

    /**
     * Releases the input controller and detaches from ChatManager before finishing, so callbacks
     * no longer reach a closing activity.
     */
    @Override
    protected void onBeforeFinish() {
        if (inputController != null) {
            inputController.release();
        }
        if (chatManager != null) {
            chatManager.setChatListener(null, null, 0);
        }
    }

    /**
     * ChatManager may call this off the UI thread, so the reload is posted to it.
     */
    @Override
    public void onMessagesChanged() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                reloadMessages();
            }
        });
    }

    /**
     * Returns the cached head URL, or null when nothing is cached yet; the listener then fills the
     * view in later. Session type 1 looks up a PubRoomInfo, and other types look up a User and
     * take its head URL at index 0.
     */
    @Override
    public String getHeadUrl(String uuid, int sessionType) {
        String headUrl = null;
        if (sessionType == 1) {
            PubRoomInfo roomInfo = DataCenter.getInstance().getPubRoomInfo(uuid, roomInfoListener, DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_HYBRID);
            if (roomInfo != null) {
                headUrl = roomInfo.headUrl;
            }
        } else {
            User user = DataCenter.getInstance().getUserFromNet(uuid, userHeadListener);
            if (user != null) {
                headUrl = user.getHeadUrl(0);
            }
        }
        return headUrl;
    }

    /**
     * Returns the cached User or null; userInfoListener sends the full record to the view once it
     * loads.
     */
    @Override
    public User getUser(String uuid, int sessionType) {
        User user = DataCenter.getInstance().getUserFromNet(uuid, userInfoListener);
        return user;
    }

    /**
     * A click removes the message from ChatManager and redraws the list from its current state.
     */
    @Override
    public void onMessageClick(Message msg) {
        chatManager.removeMessage(msg);
        chatView.setMessages(chatManager.getMessages(sessionId));
    }

    /**
     * Long press resends a message. In a single chat with a peer who is neither an SNS friend nor
     * a game friend, only the add-friend tip is inserted and nothing is sent. Otherwise text and
     * game messages go back through the input controller, and images either resend their uploaded
     * URL or queue the local file for a new upload.
     */
    @Override
    public void onMessageLongClick(final Message message) {
        if (sessionType == 1) {
            boolean needShow = !SNSFriendList.checkIsFriend(dstUuid);
            if (CFGameFriendsManager.getInstance().isFriend(dstUuid)) {
                needShow = false;
            }
            if (needShow) {
                // Tip message of type 10002 carrying the peer uuid. It is stamped 1 ms after the
                // latest stored message when there is one, so it sorts last; otherwise it uses the
                // current time.
                Message tmp = new Message();
                tmp.sessionId = sessionId;
                tmp.peerUin = dstUuid;
                long t = System.currentTimeMillis();
                Context ctx = CFContext.getContext();
                MessageDao msgDao = new MessageDao(ctx, AuthorizeSession.getInstance().getUin());
                Message lastMsg = msgDao.getLatestMessage(sessionId);
                tmp.time = new Date(t);
                if (lastMsg != null) {
                    tmp.time = new Date(lastMsg.time.getTime() + 1);
                }
                tmp.content = dstUuid;
                tmp.type = 10002;
                tmp.status = 0;
                chatManager.addMessage(sessionId, tmp, true);//不保存最近会话
                return;
            }
        }

        if (message.type == 1) {
            if (message.content.startsWith("http://")) {
                inputController.sendMessageWithRoleInfo(message);
                chatView.setMessages(chatManager.getMessages(sessionId));
            } else {
                // While another upload is in progress, the message waits in the queue. Otherwise
                // it heads the queue and starts at once. Either way it gets status 3, so it is
                // compressed again.
                if (currentMessage != null) {
                    message.status = 3;
                    message.content = message.content.replace("file://", "");
                    pendingMessages.add(message);
                } else {
                    currentMessage = message;
                    currentMessage.status = 3;
                    currentMessage.content = currentMessage.content.replace("file://", "");
                    pendingMessages.add(currentMessage);
                    sendImageMessage(currentMessage);
                }
            }
        } else {
            inputController.sendMessageWithGameInfo(message);
            chatView.setMessages(chatManager.getMessages(sessionId));
        }
    }

    /**
     * Back first closes the face panel when it is open and consumes the key; only a closed panel
     * lets the key reach the default handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (!inputController.dismissFacePanel()) {
                    return super.onKeyUp(keyCode, event);
                }
                return true;
            default:
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    private void openUserInfo(String uuid) {
        UserInfoActivity.startUserInfoByUuid(this, uuid);
    }

    /**
     * Handles the invite tip in single chats: for a peer already on the SNS friend list the tip is
     * shown, otherwise an add-friend request is sent and addFriendCallback hides the tip on
     * success.
     */
    @Override
    public void onInvite() {
        //如果需要发出添加请求
        if (sessionType == 1) {
            if (SNSFriendList.checkIsFriend(dstUuid)) {//已经添加过
                chatView.setNeedTips(true);
            } else {
                new RequestAddFriendAction(activity, dstUuid, addFriendCallback, null).addFriend();
            }
        }
    }

    /**
     * The user's own profile always opens; other profiles open in every session type except public
     * rooms (type 4).
     */
    @Override
    public void onUserClick(String uuid) {
        if (uuid.equals(selfUuid)) {
            openUserInfo(uuid);
        } else if (sessionType != 4) {
            openUserInfo(uuid);
        }
    }

    /**
     * Compresses a camera bitmap to about 400 * 1024 bytes and saves it in the cache directory as
     * "<current ms>.jpg", then queues it with status 5. Sending starts only when the queue was
     * empty and nothing was uploading; otherwise uploadCallback reaches it in turn.
     */
    @Override
    protected void onBitmapPicked(Bitmap bm) {
        byte[] bytes = ImageCompressUtil.compressToSize(bm, true, 400 * 1024);
        long t = System.currentTimeMillis();
        String path = CDirectoryUtil.cacheDir + t + ".jpg";
        ImageCompressUtil.saveBytesToFile(bytes, path);
        Message msg = new Message();
        msg.content = path;
        msg.status = 5;
        boolean idle = pendingMessages.isEmpty() && currentMessage == null;
        pendingMessages.add(msg);
        if (idle) {
            sendNextPending();
        }
    }

    /**
     * Starts a single chat with a user; FROM_OTHER builds the session id from both uuids.
     */
    static public void startFromUser(Context context, String uuid, String nickname, boolean isAppUser) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("from", FROM_OTHER);
        intent.putExtra("session_name", nickname);
        intent.putExtra("dst_uuid", uuid);
        intent.putExtra("app_user", isAppUser);
        context.startActivity(intent);
    }

    /**
     * Opens an existing conversation as type 5, passing its id, members and name.
     */
    static public void startFromConversation(Context context, Conversation conversation) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("from", FROM_COVERSATION);
        intent.putExtra("session_id", conversation.session_id);
        intent.putExtra("dst_uuid", conversation.getDstUuid());
        intent.putExtra("session_name", conversation.getSessionName());
        context.startActivity(intent);
    }

    /**
     * Starts a single chat from the game friend list. Area id and name pick the game card, and
     * session_name is not set, so the title falls back as in initFromIntent.
     */
    static public void startFromGame(Context context, String uuid, String gameName, int areaId, String areaName) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("from", FROM_GAME);
        intent.putExtra("game_name", gameName);
        intent.putExtra("dst_uuid", uuid);
        intent.putExtra("area_id", areaId);
        intent.putExtra("area_name", areaName);
        context.startActivity(intent);
    }

    /**
     * Opens a public room; the room uuid doubles as session id.
     */
    static public void startFromPublicRoom(Context context, String uuid, String roomName) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("from", FROM_PUB_ROOM);
        intent.putExtra("session_name", roomName);
        intent.putExtra("dst_uuid", uuid);
        context.startActivity(intent);
    }

    /**
     * Sends a "start chat" analytics event tagged with where the chat came from.
     */
    private static void reportStartType(boolean fromGame) {
        Properties properties = new Properties();
        properties.put("type", fromGame ? "通过游戏好友" : "通过通讯录");
        MtaHelper.traceEvent("用户发起聊天", properties);
    }

    /**
     * Opens an existing conversation by id only; the rest is read back from ChatManager.
     */
    static public void startFromSession(Context context, Conversation conversation) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("from", FROM_SESSION_ID);
        intent.putExtra("session_id", conversation.session_id);
        context.startActivity(intent);
    }

    /**
     * Like startFromSession, but also passes the sequence number of the message to select.
     */
    static public void startAtMessage(Context context, Conversation conversation, int seq) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("from", FROM_SESSION_SEQ);
        intent.putExtra("session_id", conversation.session_id);
        intent.putExtra("msg_seq", seq);
        context.startActivity(intent);
    }

    /**
     * Compresses and saves the bitmap before launching, so only the file path travels in the
     * intent; initFromIntent queues it as a new image.
     */
    static public void startWithPhoto(Context context, String uuid, String nickname, boolean isAppUser, Bitmap bm) {
        byte[] bytes = ImageCompressUtil.compressToSize(bm, true, 400 * 1024);
        long t = System.currentTimeMillis();
        String path = CDirectoryUtil.cacheDir + t + ".jpg";
        ImageCompressUtil.saveBytesToFile(bytes, path);

        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("from", FROM_OTHER);
        intent.putExtra("session_name", nickname);
        intent.putExtra("dst_uuid", uuid);
        intent.putExtra("app_user", isAppUser);
        intent.putExtra("to_send_image_path", path);
        context.startActivity(intent);

    }

    /**
     * Same as startWithPhoto, but for a stored session looked up by id.
     */
    static public void startWithPhotoForSession(Context context, String sessionId, Bitmap bm) {
        byte[] bytes = ImageCompressUtil.compressToSize(bm, true, 400 * 1024);
        long t = System.currentTimeMillis();
        String path = CDirectoryUtil.cacheDir + t + ".jpg";
        ImageCompressUtil.saveBytesToFile(bytes, path);

        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("from", FROM_SESSION_ID);
        intent.putExtra("session_id", sessionId);
        intent.putExtra("to_send_image_path", path);
        context.startActivity(intent);

    }

    /**
     * Starts a single chat and sends share_msg as text as soon as the session is set up.
     */
    static public void startWithShare(Context context, String uuid, String nickname, boolean isAppUser, String share_msg) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("from", FROM_OTHER);
        intent.putExtra("session_name", nickname);
        intent.putExtra("dst_uuid", uuid);
        intent.putExtra("app_user", isAppUser);
        intent.putExtra("share_msg", share_msg);
        context.startActivity(intent);
    }

    /**
     * Sends share_msg in a stored session looked up by id.
     */
    static public void startSessionWithShare(Context context, String sessionId, String share_msg) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("from", FROM_SESSION_ID);
        intent.putExtra("session_id", sessionId);
        intent.putExtra("share_msg", share_msg);
        context.startActivity(intent);
    }

    /**
     * Opens a conversation as a group chat (type 2), which shows the group title and skips the
     * message pull.
     */
    static public void startGroupChat(Context context, Conversation conversation) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("from", FROM_GROUP);
        intent.putExtra("session_id", conversation.session_id);
        intent.putExtra("dst_uuid", conversation.getDstUuid());
        intent.putExtra("session_name", conversation.getSessionName());
        context.startActivity(intent);
    }

    /**
     * Opens a conversation as multi chat: type 2 like groups, but titled with the session name.
     */
    static public void startMultiChat(Context context, Conversation conversation) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("from", FROM_MULTI_CHAT);
        intent.putExtra("session_id", conversation.session_id);
        intent.putExtra("dst_uuid", conversation.getDstUuid());
        intent.putExtra("session_name", conversation.getSessionName());
        context.startActivity(intent);
    }

    /**
     * Launch codes stored in the "from" extra; each start method writes one and initFromIntent has
     * a matching branch.
     */
    static final int FROM_SESSION_ID = 2;
    static final int FROM_SESSION_SEQ = 7;
    static final int FROM_OTHER = 1;
    static final int FROM_GAME = 4;
    static final int FROM_PUB_ROOM = 5;
    static final int FROM_COVERSATION = 6;
    static final int FROM_GROUP = 3;
    static final int FROM_MULTI_CHAT = 8;
    private int fromType;

    /**
     * Creates ChatView as the content, docks the input controller in its input area and links
     * keyboard, picture-pick and load-more callbacks.
     */
    private void initViews() {
        chatView = new ChatView(this);
        setQtContentView(chatView);
        inputController = new ChatInputController(this);
        inputController.addToLayout(chatView.getChatInputContainer());
        inputController.setOnPickPictureListener(this);
        chatView.setOnKeyBoardListener(inputController);
        chatView.setOnNeedMoreListener(this);

    }

    /**
     * Progress stages shown on the uploading message: 1 while preparing, 5 when the upload starts,
     * 95 on success; onProgress maps the uploader's 0 to 100 into the 5 to 95 range.
     */
    private final static int UPLOAD_PREPARE = 1;
    private final static int UPLOAD_START = 5;
    private final static int UPLOAD_COMPLETE = 95;
    /**
     * Key in AppConfig.properties for a host that overrides the default image URL host.
     */
    private final String urlHostKey = "chat_url_host";
    private CAbsImageUploader.Callback uploadCallback = new CAbsImageUploader.Callback() {

        // Rescales the uploader's percent with integer math: 0 gives 5, 100 gives 95, and 50 gives
        // 50 * 90 / 100 + 5 = 50.
        @Override
        public void onProgress(int percent) {
            TLog.i(ChatActivity.class.getSimpleName(), "onProgress percent = " + percent);
            int up_percent = percent * (UPLOAD_COMPLETE - UPLOAD_START) / 100 + UPLOAD_START;
            setUploadProgress(up_percent);
        }

        // Ends one upload. The queue head is removed first on both paths. On success the URL
        // replaces the local path and the message is saved and sent; on failure the message is
        // marked status 2. Either way currentMessage is cleared and the next queued image starts.
        // It is also called with error 1 from sendImageMessage when the file is missing or cannot
        // be decoded.
        @Override
        public void onCompleted(int err, Object obj) {
            if (pendingMessages.size() > 0) {
                pendingMessages.remove(0);
            }
            String url = null;
            TLog.i(ChatActivity.class.getSimpleName(), "onCompleted start err = " + err);

            if (err == 0 && obj != null) {
                CCustomUserHeadUploader.UploaderResult result = (CCustomUserHeadUploader.UploaderResult) obj;
                String host = AppConfig.properties.getProperty(urlHostKey);
                try {
                    // The URL is the default host plus the uploader's UTF-8 path bytes; a
                    // non-empty configured host replaces the default one.
                    url = "http://p.qpic.cn/" + new String(result.urlBytes, "utf8");
                    if (!TextUtils.isEmpty(host)) {
                        url = "http://" + host + "/" + new String(result.urlBytes, "utf8");
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if (url != null) {
                    // Deletes the compressed copy uploaded from the cache directory, now that the
                    // message points at the remote URL.
                    final File cacheFile = new File(currentMessage.content.replace("file://", ""));
                    boolean ret = cacheFile.delete();
                    if (ret) {
                        TLog.i(ChatActivity.class.getSimpleName(), "onCompleted url = " + url + ", cacheFile = " + cacheFile.getAbsolutePath() + ", curMessage = " + currentMessage.toString());
                    }

                    // Status 1 with the remote URL is saved to the database before sending, so a
                    // reload shows the uploaded image.
                    currentMessage.content = url;
                    currentMessage.status = 1;
                    MessageDao msgDao = new MessageDao(ChatActivity.this, AuthorizeSession.getInstance().getUin());
                    msgDao.updateMessage(currentMessage);
                    setUploadProgress(UPLOAD_COMPLETE);
                    inputController.sendMessageWithRoleInfo(currentMessage);

                    // Waits 200 ms after sending before the next image starts.
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // currentMessage is cleared before sendNextPending, because the next upload
                    // assigns its own message to it. onMessageLongClick also holds a resend back
                    // in the queue only while it is non-null.
                    synchronized (sendLock) {
                        currentMessage = null;
                    }
                    sendNextPending();
                }
            } else {
                // The failed message keeps its local path and gets status 2; the progress is reset
                // to 0.
                if (currentMessage != null) {
                    currentMessage.status = 2;
                    MessageDao msgDao = new MessageDao(ChatActivity.this, AuthorizeSession.getInstance().getUin());
                    msgDao.updateMessage(currentMessage);
                    setUploadProgress(0);
                }

                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                synchronized (sendLock) {
                    currentMessage = null;
                }
                sendNextPending();

                // The reload and the failure toast run on the UI thread, since this callback can
                // come from the IO thread or the uploader.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        reloadMessages();
                        UIUtil.showToast(ChatActivity.this, "上传图片失败", false);
                    }
                });

            }
        }
    };

    /**
     * Stores the progress on the uploading message and redraws on the UI thread; it is called from
     * the IO handler and from upload callbacks.
     */
    private void setUploadProgress(int progress) {
        if (currentMessage != null) {
            currentMessage.progress = progress;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                chatView.refresh();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10 matches openPhotoGrid. All chosen paths are queued in order and only the
        // head is started, unless an upload is already running; the rest follow one per upload
        // completion.
        if (requestCode == 10
                && resultCode == Activity.RESULT_OK) {
            List<String> paths = data
                    .getStringArrayListExtra("photos");
            if (paths == null) {
                return;
            }

            boolean idle = pendingMessages.isEmpty() && currentMessage == null;
            for (String path : paths) {
                Message msg = new Message();
                msg.content = path;
                msg.status = 5;
                pendingMessages.add(msg);
            }
            if (idle) {
                sendNextPending();
            }
        }
    }

    /**
     * Scrolls to the newest message after a local image message is added.
     */
    private void refreshChatView() {
        chatView.scrollToBottom();
    }

    /**
     * Sends one queued image without removing it from the queue. It first makes sure a
     * conversation exists, creating one through ChatManager and giving up when that fails. A
     * stranger in a single chat gets the add-friend tip instead. Any other image goes to the IO
     * handler, which prepares the file and starts the upload that uploadCallback completes.
     */
    private void sendImageMessage(final Message imageMessage) {
        if (inputController == null) {
            return;
        } else {
            if (inputController.conversation == null) {
                inputController.conversation = chatManager.createConversation(sessionId, dstUuid, sessionName, sessionType);
                if (inputController.conversation == null) {
                    return;
                }
            }


            boolean needShow = false;
            // Only single chats check the peer: a stranger is blocked unless they are a game
            // friend.
            if (inputController.conversation.session_type == 1) {
                needShow = inputController.isStranger(dstUuid);
                if (CFGameFriendsManager.getInstance().isFriend(dstUuid)) {
                    needShow = false;
                }
            }

            // In a single chat with a stranger who is not a game friend, a type 10002 tip carrying
            // the peer uuid is added and the image is not uploaded. The tip is stamped 1000 ms
            // after the conversation time when there is one, so it sorts after it. The queue is
            // emptied, as none of its images can go to the stranger, so the next pick starts anew.
            if (needShow) {
                pendingMessages.clear();
                Message msg = new Message();
                msg.sessionId = sessionId;
                msg.peerUin = dstUuid;
                long cur_time = System.currentTimeMillis();
                if (inputController.conversation.time != null) {
                    cur_time = inputController.conversation.time.getTime() + 1000;
                }
                msg.content = dstUuid;
                msg.time = new Date(cur_time);
                msg.type = 10002;
                msg.status = 0;
                chatManager.addMessage(sessionId, msg, true);

            } else {
                // A null path returns early, so the image stays at the queue head and
                // currentMessage keeps its value.
                final String path = imageMessage.content;
                if (path == null) {
                    return;
                }
                TLog.i(ChatActivity.class.getSimpleName(), "sendImage init path = " + path);
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // A file that no longer exists ends the attempt through the failure path,
                        // which drops it from the queue and moves on.
                        File file = new File(path);
                        if (!file.exists()) {
                            uploadCallback.onCompleted(1, null);
                            return;
                        }

                        // 5: 新选的图片，需先生成本地消息
                        if (imageMessage.status == 5) {
                            // Status 5 means a new pick. A local message with the file URI is
                            // created and becomes currentMessage; the user's name (empty when not
                            // cached) is passed with it, and the list is refreshed on the UI
                            // thread.
                            User user = DataCenter.getInstance().getUserFromNet(selfUuid, userHeadListener);
                            String headUrl = "";
                            if (user != null) {
                                headUrl = user.name;
                            }
                            String headurl = Util.toFileUri(path);
                            Message msg = chatManager.createLocalMessage(headurl, sessionId, headUrl);
                            currentMessage = msg;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    chatView.setMessages(chatManager.getMessages(sessionId));
                                    refreshChatView();
                                }
                            });
                            // Setting status 3 sends the new pick through compression below, like
                            // a resent local image.
                            msg.status = 3;
                        } else {
                            // Resends from onMessageLongClick already have a local message, so it
                            // is reused as is.
                            currentMessage = imageMessage;
                        }

                        setUploadProgress(UPLOAD_PREPARE);

                        File cache_file;
                        // Only status 3 is compressed into a fresh cache file; any other status
                        // uploads the original file unchanged.
                        if (currentMessage.status == 3) {
                            long t = System.currentTimeMillis();
                            // Example: a 300 KB ".jpg" is copied as is. A 300 KB ".png", or a
                            // ".jpg" of 400 * 1024 bytes or more, is decoded to at most 1280x1280
                            // and compressed to about 400 KB.
                            if ((file.length() < (400 * 1024)) && (path.endsWith(".jpg"))) {
                                cache_file = new File(CDirectoryUtil.cacheDir + t + ".jpg");
                                FileUtils.copyFile(file, cache_file);
                            } else {
                                // A bitmap that cannot be decoded fails the upload through the
                                // callback, like a missing file.
                                Bitmap bm = ImageCompressUtil.decodeSampledBitmap(path, 1280, 1280);
                                if (bm == null) {
                                    uploadCallback.onCompleted(1, null);
                                    return;
                                }
                                byte[] bytes = ImageCompressUtil.compressToSize(bm, true, 400 * 1024);

                                String cache_path = CDirectoryUtil.cacheDir + t + ".jpg";
                                ImageCompressUtil.saveBytesToFile(bytes, cache_path);
                                cache_file = new File(cache_path);
                            }
                        } else {
                            cache_file = file;
                        }

                        TLog.i(ChatActivity.class.getSimpleName(), "sendImage after compress cache = " + cache_file.getAbsolutePath() + ", curSending = " + currentMessage.toString());

                        setUploadProgress(UPLOAD_START);

                        // The message now points at the cache file and shows as sending (status
                        // 1); onCompleted later swaps in the remote URL or marks it failed.
                        currentMessage.content = Util.toFileUri(cache_file.getAbsolutePath());
                        currentMessage.status = 1;
                        CChatImageUploaderEx imageUploader = new CChatImageUploaderEx();
                        imageUploader.setCallback(uploadCallback);
                        String cache_path = cache_file.getAbsolutePath();
                        ImageCompressUtil.Size size = ImageCompressUtil.getImageSize(cache_path);
                        // Uploads with the image's width and height; progress and the result
                        // arrive through uploadCallback.
                        imageUploader.uploadImage(cache_path, size.width, size.height, (byte) 1);
                    }
                });
            }
        }
    }

    /**
     * Starts the queue head if there is one; the head is removed only in onCompleted, not here.
     */
    private void sendNextPending() {
        if (pendingMessages.size() == 0)
            return;
        sendImageMessage(pendingMessages.get(0));
    }

    /**
     * Request code 10 is the one onActivityResult checks for the photo grid result.
     */
    private void openPhotoGrid() {
        Intent intent = new Intent(this, CPhotoGridActivity.class);
        startActivityForResult(intent, 10);
    }

    /**
     * Picking needs mounted external storage; otherwise a toast explains it and nothing opens.
     */
    void showPickPhotoDialog() {
        String status = Environment.getExternalStorageState();
        if (!(status.equals(Environment.MEDIA_MOUNTED))) {
            UIUtil.showToast(this,
                    getResources().getString(R.string.media_ejected_readonly), false);
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_select_photo);
        builder.setItems(optionLabels, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Option 0 takes a photo, which returns through onBitmapPicked; option 1 opens the
                // grid, which returns through onActivityResult; any other choice dismisses.
                if (which == 0) {
                    takePhotoReturnData();
                } else if (which == 1) {
                    openPhotoGrid();
                } else {
                    dialog.dismiss();
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * The input controller's picture button opens the source choice dialog.
     */
    @Override
    public void onPictureSelected() {
        showPickPhotoDialog();
    }

    /**
     * Loads up to 10 older messages, refreshes the list and uses the value from loadMoreMessages
     * as the selection position, for example position 10 when it returns 10.
     */
    @Override
    public void onNeedMoreData() {
        int diff = chatManager.loadMoreMessages(sessionId, 10);
        chatView.setMessages(chatManager.getMessages(sessionId));
        chatView.setSelection(diff);
    }

}
