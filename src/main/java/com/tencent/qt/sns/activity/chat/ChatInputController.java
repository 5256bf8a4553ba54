/*
 * Connects the chat input bar to ChatManager. It builds a ChatInputView and registers itself as
 * its send listener. On send it either posts a local notice that the peer is a stranger, or sends
 * the text through ChatManager with a serialized FromInfo holding the area and role given to
 * setRoleInfo. openSession must run first, because every send path and the draft save use the
 * session fields it fills. The conversation is created lazily by whichever call first needs it,
 * and the draft is saved when the keyboard hides and restored by openSession.
 */
package com.tencent.qt.sns.activity.chat;

import android.content.Context;
import android.widget.LinearLayout;

import com.tencent.common.log.TLog;
import com.tencent.qt.base.protocol.chat.FromGameInfo;
import com.tencent.qt.base.protocol.chat.FromInfo;
import com.tencent.qt.sns.activity.base.BaseController;
import com.tencent.qt.sns.activity.cf.CFGameFriendsManager;
import com.tencent.qt.sns.datacenter.models.SNSFriendList;
import com.tencent.qt.sns.db.chat.Conversation;
import com.tencent.qt.sns.db.chat.Message;
import com.tencent.qt.sns.profile.FAreaNameManager;

import java.util.Date;

/**
 * 聊天窗口输入事件控制层
 */
public class ChatInputController extends BaseController
        implements ChatInputView.OnSendListener, ChatView.OnKeyBoardListener {

    /**
     * Called from onPickImage; stays null until setOnPickPictureListener runs, and then picking
     * does nothing.
     */
    private OnPickPictureListener pickPictureListener;
    ChatInputView inputView;
    /**
     * Session identity written only by openSession; each lazy createConversation call reads these
     * four fields.
     */
    String sessionKey;
    String sessionId;
    String peerId;
    int sessionType;
    /**
     * Sent as "" whenever it is null.
     */
    String extra;

    /**
     * Role data filled by setRoleInfo; before that areaId is 0 and the names are null, and they
     * are sent as 0 and "".
     */
    int areaId;
    String areaName;
    String roleName;

    ChatManager chatManager;
    /**
     * Created lazily and never replaced once set, so later calls reuse the first conversation.
     */
    Conversation conversation;


    /**
     * 选择图片回调
     */
    public interface OnPickPictureListener {
        public void onPictureSelected();
    }

    public ChatInputController(Context context) {
        super(context);

        inputView = new ChatInputView(context);
        // From here on, send and pick-image clicks reach onSendText and onPickImage.
        inputView.setOnSendListener(this);

        chatManager = ChatManager.getInstance();
    }

    /**
     * 设置选择图片监听器
     */
    public void setOnPickPictureListener(OnPickPictureListener listener) {
        pickPictureListener = listener;
    }

    /**
     * start the chat page
     */
    public void openSession(String sessionId, String peerId, String sessionKey, int sessionType) {
        this.sessionKey = sessionKey;
        this.sessionId = sessionId;
        this.peerId = peerId;
        this.sessionType = sessionType;

        // Restores the draft that onKeyboardHidden stored for this session.
        String defaultInputText = chatManager.getInputingText(this.sessionId);

        inputView.setDefaultInputText(defaultInputText);

        // A second openSession with other IDs keeps the conversation that already exists.
        if (conversation == null) {
            conversation = chatManager.createConversation(this.sessionId, this.peerId, this.sessionKey, sessionType);
        }
    }

    /**
     * 设置附加信息
     */
    public void setExtra(String s) {
        extra = s;
    }

    public void setRoleInfo(int areaId, String areaName, String nickName) {
        TLog.log("TagConstants.ChatTag", "设置聊天昵称  = " + nickName + ",大区 = " + areaName);


        // Without a name, it is looked up from areaId. The log line above runs first, so it can
        // show a null area.
        if (areaName == null) {
            areaName = FAreaNameManager.getInstance().getAreaName(areaId);
        }

        this.areaId = areaId;
        this.areaName = areaName;
        this.roleName = nickName;
    }

    public void addToLayout(LinearLayout layout) {

        layout.addView(inputView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    }


    /**
     * Resends an existing message through sendExistingMessage with the session ID and extra, after
     * making sure a conversation exists.
     */
    public void sendMessageWithGameInfo(Message msg) {

        if (conversation == null) {
            conversation = chatManager.createConversation(sessionId, peerId, sessionKey, sessionType);
        }
        // flags is fixed at 1 and icon_id at 0. Null names become "", so the serialized FromInfo
        // never carries null strings.
        FromGameInfo.Builder fromGameInfoBuilder = new FromGameInfo.Builder()
                .flags(1)
                .area_id(areaId)
                .area_name(areaName != null ? areaName : "")
                .role_name(roleName != null ? roleName : "")
                .icon_id(0);
        FromInfo fromInfo = new FromInfo.Builder()
                .from_game_info(fromGameInfoBuilder.build())
                .build();
        chatManager.sendExistingMessage(msg, sessionId, extra != null ? extra : "", fromInfo.toByteArray());
    }

    /**
     * Builds the same FromInfo, but also stamps area and role onto the message itself. It sends
     * through sendMessage with neither the session ID nor the extra.
     */
    public void sendMessageWithRoleInfo(Message msg) {
        if (conversation == null) {
            conversation = chatManager.createConversation(sessionId, peerId, sessionKey, sessionType);
        }
        FromGameInfo.Builder fromGameInfoBuilder = new FromGameInfo.Builder();
        String area_name = areaName != null ? areaName : "";
        String role_name = roleName != null ? roleName : "";
        fromGameInfoBuilder.flags(1)
                .area_id(areaId)
                .area_name(area_name)
                .role_name(role_name)
                .icon_id(0);
        FromInfo fromInfo = new FromInfo.Builder().from_game_info(fromGameInfoBuilder.build()).build();
        msg.areaId = areaId;
        msg.areaName = area_name;
        msg.roleName = role_name;
        chatManager.sendMessage(msg, fromInfo.toByteArray());
    }


    @Override
    public void onSendText(String text) {

        // If creation still yields null, the text is dropped here, and ChatInputView clears the
        // input box after this call returns anyway.
        if (conversation == null) {//如果本地conversation没有建立
            // 先建立
            conversation = chatManager.createConversation(sessionId, peerId, sessionKey, sessionType);

            if (conversation == null) {
                return;// 还是没有建立，那么只能退出了
            }
        }

        boolean isStranger = false;
        // Only session_type 1 is checked for strangers. Being a CF game friend overrides not being
        // in the SNS friend list.
        if (conversation.session_type == 1) {
            isStranger = isStranger(peerId);
            if (CFGameFriendsManager.getInstance().isFriend(peerId)) {
                isStranger = false;
            }
        }

        // A stranger gets no network send: a local type-10002 message with the peer's ID as
        // content is added instead.
        if (isStranger) {
            // 是陌生人，不能发送消息
            Message msg = new Message();

            msg.sessionId = sessionId;
            msg.content = peerId;
            long now = System.currentTimeMillis();
            // Places the notice one second after the conversation's time, e.g. a conversation at
            // 10:00:00.000 gives 10:00:01.000, or now when the time is null.
            long lastTime = conversation.time != null ? conversation.time.getTime() + 1000 : now;
            msg.senderUuid = peerId;
            msg.time = new Date(lastTime);
            msg.type = 10002;
            msg.status = 0;
            chatManager.addMessage(sessionId, msg, true);
        } else {
            FromGameInfo.Builder fromGameInfoBuilder = new FromGameInfo.Builder()
                    .flags(1)
                    .area_id(areaId)
                    .area_name(areaName != null ? areaName : "")
                    .role_name(roleName != null ? roleName : "")
                    .icon_id(0);
            FromInfo fromInfo = new FromInfo.Builder()
                    .from_game_info(fromGameInfoBuilder.build())
                    .build();

            // 长文本分段发送，避免把表情代码截断
            while (text.length() > 250 + 12) {
                String sub = text.substring(250, 262);
                String[] xs = sub.split("/:\\d{1,3}:", -1);
                String message = text.substring(0, 250) + xs[0];
                String left = text.substring(250 + xs[0].length());
                text = left;
                chatManager.sendTextMessage(message, sessionId, extra != null ? extra : "", fromInfo.toByteArray());
            }

            // After the loop at most 262 chars remain; an empty remainder is not sent.
            if (text.length() > 0) {
                chatManager.sendTextMessage(text, sessionId, extra != null ? extra : "", fromInfo.toByteArray());
            }
        }

    }

    /**
     * True when SNSFriendList does not list the peer; game friends are handled by the caller.
     */
    public boolean isStranger(String peerId) {
        return !SNSFriendList.checkIsFriend(peerId);
    }

    @Override
    public void onPickImage() {
        if (pickPictureListener != null) {
            pickPictureListener.onPictureSelected();
        }
    }

    /**
     * 如果表情工具条显示，隐藏表情工具条
     */
    public boolean dismissFacePanel() {

        // True only if the face panel was showing and has just been hidden.
        return inputView.closeFacePanel();
    }

    /**
     * Stores the current input as the session draft. A conversation is created first only when the
     * text is non-empty.
     */
    public void onKeyboardHidden() {
        String inputText = inputView.getInputText();

        //保存草稿,如果conversation没有建立就先建立
        if (inputText != null && inputText.length() > 0) {
            if (conversation == null) {
                conversation = chatManager.createConversation(sessionId, peerId, sessionKey, sessionType);
            }
        }

        // Runs for empty text as well, so a cleared box is stored too.
        chatManager.setInputingText(sessionId, inputText);
    }

    @Override
    public void onKeyboardShown() {
        // Closes the face panel and resets its toggle, then also dismisses the soft keyboard.
        inputView.hidePlugins();

        inputView.hideKeyboard();
    }
}
