/*
 * Keeps the signed-in account's chat conversations and per-session message lists in memory,
 * mirrors them into ConversationDao and MessageDao, and exchanges chat requests with the servers
 * through NetworkEngine. Server pushes arrive through onBroadcast and handlePush, and most chat
 * notices there only call pullMessages. Replies to those pulls reach chatMessageHandler and then
 * handleSessionMessages, which builds Message objects, drops duplicates by sequence number, merges
 * them into the caches, and raises listener callbacks and notifications. Outgoing messages are
 * added locally first, sent with the request kind chosen by currentChannelType, and parked in
 * sentMessages until sendHandler marks them sent or failed. The conversations list, messageCache
 * and each Conversation's packed cur_msg_seq are the state that every one of these paths reads and
 * writes.
 */
package com.tencent.qt.sns.activity.chat;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;

import com.squareup.wire.Wire;
import com.tencent.common.log.TLog;
import com.tencent.common.mta.MtaHelper;
import com.tencent.common.pb.wire.WireHelper;
import com.tencent.common.util.ByteStringUtils;
import com.tencent.component.base.Tips.TipsManager;
import com.tencent.imageloader.core.DisplayImageOptions;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.qt.base.net.BroadcastHandler;
import com.tencent.qt.base.net.MessageHandler;
import com.tencent.qt.base.net.NetworkEngine;
import com.tencent.qt.base.net.Request;
import com.tencent.qt.base.notification.NotificationCenter;
import com.tencent.qt.base.notification.Subscriber;
import com.tencent.qt.base.protocol.cf.personplay.CFappBroadcastMsg;
import com.tencent.qt.base.protocol.chat.BusinessType;
import com.tencent.qt.base.protocol.chat.ExpressMsg;
import com.tencent.qt.base.protocol.chat.FromGameInfo;
import com.tencent.qt.base.protocol.chat.FromInfo;
import com.tencent.qt.base.protocol.chat.MsgBody;
import com.tencent.qt.base.protocol.chat.MsgHead;
import com.tencent.qt.base.protocol.chat.MsgImage;
import com.tencent.qt.base.protocol.chat.MsgInfo;
import com.tencent.qt.base.protocol.chat.MsgText;
import com.tencent.qt.base.protocol.chat.QueryChatMessageReq;
import com.tencent.qt.base.protocol.chat.QueryChatMessageResp;
import com.tencent.qt.base.protocol.chat.QueryLatestChatMessageReq;
import com.tencent.qt.base.protocol.chat.QueryLatestChatMessageResp;
import com.tencent.qt.base.protocol.chat.ReceivedNotify;
import com.tencent.qt.base.protocol.chat.ReceivedNotify_1v1;
import com.tencent.qt.base.protocol.chat.ReceivedNotify_group;
import com.tencent.qt.base.protocol.chat.SendGroupMessageReq;
import com.tencent.qt.base.protocol.chat.SendGroupMessageResp;
import com.tencent.qt.base.protocol.chat.SendUserMessageReq;
import com.tencent.qt.base.protocol.chat.SendUserMessageResp;
import com.tencent.qt.base.protocol.chat.TextHead;
import com.tencent.qt.base.protocol.chat.UpdateReadedMsgSeqNotify;
import com.tencent.qt.base.protocol.chat.UpdateReadedMsgSeqReq;
import com.tencent.qt.base.protocol.chat.UpdateReadedMsgSeqResp;
import com.tencent.qt.base.protocol.chat.chat_msg_types;
import com.tencent.qt.base.protocol.chat.chatmgrsvr.ChatSessionInfo;
import com.tencent.qt.base.protocol.chat.chatmgrsvr.CreateChatSessionReq;
import com.tencent.qt.base.protocol.chat.chatmgrsvr.CreateChatSessionResp;
import com.tencent.qt.base.protocol.chat.chatmgrsvr.KickOutChatSessionNotifyMsgInfo;
import com.tencent.qt.base.protocol.chat.chatmgrsvr.ModeifyChatMemberNotifyMsgInfo;
import com.tencent.qt.base.protocol.chat.chatmgrsvr.ModifyChatNameNotifyMsgInfo;
import com.tencent.qt.base.protocol.chat.chatmgrsvr.QueryNewChatSessionReq;
import com.tencent.qt.base.protocol.chat.chatmgrsvr.QueryNewChatSessionResp;
import com.tencent.qt.base.protocol.chat.chatmgrsvr.chatmgrsvr_cmd_types;
import com.tencent.qt.base.protocol.chat.chatmgrsvr.chatmgrsvr_subcmd_types;
import com.tencent.qt.base.protocol.chat.chatsvr_cmd_types;
import com.tencent.qt.base.protocol.chat.chatsvr_subcmd_types;
import com.tencent.qt.base.protocol.chat.chattips.TipExpressMsg;
import com.tencent.qt.base.protocol.chat.datasvr.ChatMemberInfo;
import com.tencent.qt.base.protocol.chat.datasvr.ChatSessionMsg;
import com.tencent.qt.base.protocol.gamecycle.MsgType;
import com.tencent.qt.base.protocol.gamecycle.SessionType;
import com.tencent.qt.base.protocol.member.SNSChanged;
import com.tencent.qt.base.protocol.member.SNSMsgBoxNotify;
import com.tencent.qt.base.protocol.member.SNSOpAction;
import com.tencent.qt.base.protocol.pubroom.ClientSendPublicAccountMessageReq;
import com.tencent.qt.base.protocol.pubroom.ClientSendPublicAccountMessageRsp;
import com.tencent.qt.base.protocol.pubroom.publicmgrsvr_cmd_types;
import com.tencent.qt.base.protocol.pubroom.publicmgrsvr_subcmd_types;
import com.tencent.qt.base.protocol.scoresvr.UserLevelUpGradeBroadCastMsg;
import com.tencent.qt.base.protocol.serviceproxy.KickUser;
import com.tencent.qt.base.protocol.serviceproxy.PushNotify;
import com.tencent.qt.base.protocol.serviceproxy.serviceproxy_cmd_types;
import com.tencent.qt.base.protocol.serviceproxy.serviceproxy_subcmd;
import com.tencent.qt.sns.NotificationHelper;
import com.tencent.qt.sns.QTService;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.setting.ConfigManager;
import com.tencent.qt.sns.activity.user.growth.LevelUpgradeEvent;
import com.tencent.qt.sns.base.push.MessageNewEvent;
import com.tencent.qt.sns.base.push.MsgBoxEvent;
import com.tencent.qt.sns.base.push.NetworkDidConnectEvent;
import com.tencent.qt.sns.datacenter.BaseCacheData;
import com.tencent.qt.sns.datacenter.DataCenter;
import com.tencent.qt.sns.datacenter.models.PubroomList;
import com.tencent.qt.sns.datacenter.models.SNSFriendList;
import com.tencent.qt.sns.db.chat.Conversation;
import com.tencent.qt.sns.db.chat.ConversationDao;
import com.tencent.qt.sns.db.chat.Message;
import com.tencent.qt.sns.db.chat.MessageDao;
import com.tencent.qt.sns.login.loginservice.LoginEvent;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.mta.MtaReport;
import com.tencent.qt.sns.profile.ChatUtilProfile;
import com.tencent.qt.sns.profile.QTWire;
import com.tencent.qt.sns.zone.ZoneManager;
import com.tencent.qt.sns.zone.protocol.ChangeZoneEvent;
import com.tencent.qtcf.step.CFContext;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import okio.ByteString;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used as a process-wide singleton through getInstance. Its match accepts only service-proxy push
 * frames, and onBroadcast checks the same command pair again before it hands the frame to
 * handlePush.
 */
public class ChatManager implements BroadcastHandler {


    /**
     * Set lazily by getInstance and never reassigned in this class, so the uin captured by the
     * first constructor call stays fixed for the life of the instance.
     */
    public static ChatManager instance = null;

    /**
     * Account key passed to nearly every ConversationDao and MessageDao built here.
     * queryNewSessions and pullMessages compare it with AuthorizeSession's current uin and send
     * nothing when the two differ.
     */
    private long uin;// 用户的uin

    /**
     * Callback for an open chat screen. The calls in this class do not filter by session, so it
     * fires after a change to the cached messages of any session, not only currentSessionId.
     */
    public static interface OnChatListener {
        void onMessagesChanged();
    }

    /**
     * Receives the live conversations field itself rather than a copy, so the listener also sees
     * later in-place changes to that list.
     */
    public static interface OnConversationListener {
        void onConversationsChanged(List<Conversation> conversations);
    }

    /**
     * Only one listener of each kind is held at a time, and a new setter call replaces the old
     * one. Every call site checks for null, so setting null simply turns the callbacks off.
     */
    OnConversationListener conversationListener;
    OnChatListener chatListener;

    /**
     * Last public-account id list obtained from DataCenter. reloadSessions and pubroomListener
     * both replace it and then pull two service sessions for each entry.
     */
    PubroomList pubroomList;

    /**
     * Tag in the form "[versionName:versionCode]" from getVersionTag, or empty when lookup fails.
     * sendTextMessage puts it in front of the text that goes out on channel type 4.
     */
    private String appVersion = null;
    /**
     * Preview text that updateLastText writes into last_text for messages of type 1.
     */
    private String imageLabel = "【图片】";

    // 免打扰
    private boolean isMuted = false;

    /**
     * Runs after the network reconnects. It asks the server for new sessions, pulls every
     * public-account session, publishes a message-box event and reloads the local friend list.
     */
    Subscriber<NetworkDidConnectEvent> networkSubscriber = new Subscriber<NetworkDidConnectEvent>() {
        @Override
        public void onEvent(NetworkDidConnectEvent event) {
            // 重连成功，刷新会话列表
            queryNewSessions();
            // 更新聊天详细信息
            reloadSessions();
            notifyMsgBox();
            // 刷新好友列表
            reloadFriends();
        }
    };

    /**
     * Reacts to a zone change only when the current zone is 1. In that case it reloads
     * conversations and their cached messages from the database, then repeats the reconnect
     * refresh, but without the friend reload.
     */
    Subscriber<ChangeZoneEvent> zoneSubscriber = new Subscriber<ChangeZoneEvent>() {
        @Override
        public void onEvent(ChangeZoneEvent event) {
            TLog.d("TagConstants.ChatTag", "get ChangeZoneEvent");
            if (ZoneManager.getInstance().getCurrentZone() == 1) {
                // 新大区重新加载
                loadConversations();
                // loadConversations replaces the list object, so the listener has to receive the
                // new reference here or it would keep showing the old list.
                if (conversationListener != null && conversations != null) {
                    conversationListener.onConversationsChanged(conversations);
                }

                // 重新获取会话列表
                queryNewSessions();
                reloadSessions();
                notifyMsgBox();
            }
        }
    };

    /**
     * Fetches the locally cached friend list from DataCenter and asks it to reload. The cast
     * requires getFriendsSummary to hand back an SNSFriendList.
     */
    private void reloadFriends() {
        SNSFriendList userlist = (SNSFriendList) DataCenter.getInstance()
                .getFriendsSummary(null, DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_LOCAL);
        userlist.reload();
    }

    /**
     * Registers pubroomListener with DataCenter for a later result, but also pulls right away for
     * whatever ids the returned list already holds. Each account is pulled twice as a service
     * session: once by its bare id and once by the sorted pair with the user's own id.
     */
    public void reloadSessions() {
        pubroomList = DataCenter.getInstance().getPubroomList(pubroomListener);
        for (int i = 0; i < pubroomList.size(); i++) {
            String iPubRoom = pubroomList.get(i);
            pullMessages(iPubRoom, SessionType.SessService.getValue());
            // Example: account "p1" with own id "u9" gives "p1:u9". handleSessionMessages then
            // maps that pair id back onto the conversation stored under "p1".
            pullMessages(buildSessionId(iPubRoom, AuthorizeSession.getInstance().getSessionId()),
                    SessionType.SessService.getValue());
        }
    }

    /**
     * appVersion is read once; the conversation list stays empty until loadConversations fills it.
     * The manager belongs to the account signed in when it is first asked for.
     */
    public ChatManager() {
        appVersion = getVersionTag(CFContext.getContext());
        uin = AuthorizeSession.getInstance().getUin();
        conversations = new ArrayList<Conversation>();
    }

    /**
     * Synchronized so that concurrent first calls build only one manager.
     */
    public static synchronized ChatManager getInstance() {
        if (instance == null) {
            instance = new ChatManager();
        }
        return instance;
    }

    /**
     * Only command and subcommand are checked. seq is ignored, so every service-proxy push reaches
     * onBroadcast.
     */
    @Override
    public boolean match(int cmd, int subcmd, int seq) {
        return cmd == serviceproxy_cmd_types.CMD_SERVICEPROXY.getValue()
                && subcmd == serviceproxy_subcmd.SUBCMD_SERVICEPROXY_PUSH.getValue();
    }

    /**
     * Cached conversation list shared with the listeners. findConversation scans it linearly by
     * session_id. openConversation adds a new entry only after findConversation missed, so ids do
     * not repeat through that path.
     */
    private List<Conversation> conversations;

    /**
     * Both fields are set together by setChatListener. currentSessionId suppresses new-message
     * notifications for that session. currentChannelType selects the send request: 4 builds the
     * public-account request, 2 or 5 the group request, 1 the user request, and any other value
     * sends nothing.
     */
    String currentSessionId = null;
    int currentChannelType = 0;

    /**
     * Counts chained follow-up pulls per session id, used by shouldPullMessages.
     */
    private HashMap<String, Integer> pullCounts = new HashMap<String, Integer>();

    /**
     * After each batch, records the highest server sequence fetched for that session.
     */
    private ChatUtilProfile chatUtilProfile = new ChatUtilProfile();

    /**
     * Adds up unReadNum across all conversations into msgCount and counts the conversations that
     * have unread messages into msgType.
     */
    public MessageNewEvent getUnreadSummary() {
        int unReadNum = 0;
        int openUnReadNum = 0; // 有未读消息的会话数
        MessageNewEvent event = new MessageNewEvent();
        Conversation unReadConversation = null;
        for (Conversation conv : conversations) {
            unReadNum += conv.unReadNum;
            if (conv.unReadNum != 0) {
                openUnReadNum++;
                unReadConversation = conv;
            }
        }

        event.msgCount = unReadNum;
        event.msgType = openUnReadNum;
        // Title and content are filled only when exactly one conversation has unread messages.
        // Example: unread counts 3, 0 and 2 give msgCount 5, msgType 2 and no title.
        if (openUnReadNum == 1) {
            event.title = unReadConversation.session_id;
            event.content = unReadConversation.getSessionName();
        }

        return event;
    }

    /**
     * Stores the draft and copies it into last_text with the draft label, so the list shows it.
     * Unknown session ids are ignored, and the conversation row is rewritten for both setting and
     * clearing.
     */
    public void setInputingText(String sessionId, String text) {
        Conversation conv = findConversation(sessionId);
        if (conv != null) {
            conv.inputing_text = text;
            if (text != null && !text.equals("")) {
                conv.last_text = "【草稿】" + text;
            } else {
                // 清掉草稿标签
                if (conv.last_text != null && conv.last_text.startsWith("【草稿】")) {
                    // Reset only while the preview still carries the draft label, so a real
                    // message preview written after the draft survives. A single space rather than
                    // an empty string keeps the conversation listed, because
                    // getVisibleConversations hides only null or zero-length previews.
                    conv.last_text = " ";
                }
            }
            // Persisting last_text together with inputing_text keeps the draft preview after a
            // restart.
            new ConversationDao(CFContext.getContext(), uin).updateConversation(conv);
        }
    }

    public String getInputingText(String sessionId) {
        Conversation conv = findConversation(sessionId);
        if (conv != null) {
            return conv.inputing_text;
        }
        return null;
    }

    /**
     * Clears a session's history from the cache and the database and refreshes the chat screen.
     * The conversation entry itself stays in the list.
     */
    public void clearMessages(String sessionId) {
        Conversation conv = findConversation(sessionId);
        if (conv != null) {
            conv.unReadNum = 0;
            // A single space counts as non-empty in getVisibleConversations, so a cleared chat
            // stays in the list.
            conv.last_text = " ";

        }
        // The cached list is emptied in place rather than removed from the map, so views that
        // already hold this list object also see it empty.
        List<Message> messages = messageCache.get(sessionId);
        if (messages != null) {
            messages.clear();
        }
        // 删除所有本地历史记录
        new MessageDao(CFContext.getContext(), uin).deleteMessagesBySession(sessionId);
        // 如果在聊天状态，刷新聊天界面
        if (chatListener != null) {
            chatListener.onMessagesChanged();
        }
    }

    /**
     * Zeroes the unread count and persists it. Does nothing when the session is not cached.
     */
    public void markSessionRead(String sessionId) {

        Conversation conv = findConversation(sessionId);
        if (conv != null) {

            conv.unReadNum = 0;
            new ConversationDao(CFContext.getContext(), uin).updateConversation(conv);
            // 通知联系人状态改变
            MessageNewEvent event = getUnreadSummary();
            NotificationCenter.defaultCenter().publish(event);
            ChatNotification.getInstance().onEvent(event);
        }
    }

    /**
     * Per-session message lists kept newest first. Single messages are inserted at index 0, and
     * loadMoreMessages appends older pages at the end. getMessages hands out these list objects
     * themselves, so changes here are visible to their holders.
     */
    private Map<String, List<Message>> messageCache = new HashMap<String, List<Message>>();

    /**
     * Searches only the cached list of the session. Messages stored in the database but not loaded
     * into the cache are not found.
     */
    public Message findMessageBySeq(String sessionId, int seq) {
        if (messageCache.containsKey(sessionId)) {
            List<Message> messages = messageCache.get(sessionId);
            if (messages != null) {
                for (Message message : messages) {
                    if (message.seq == seq) {
                        return message;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 删除消息
     */
    public boolean removeMessage(Message message) {
        // 手动删除消息
        String sessionId = message.sessionId;
        // Removal happens only when the message is in the cached list. A message present only in
        // the database returns false and is left in place.
        List<Message> messages = messageCache.get(sessionId);
        if (messages != null && messages.contains(message)) {
            messages.remove(message);
            new MessageDao(CFContext.getContext(), AuthorizeSession.getInstance().getUin()).deleteMessage(message);

            // 更新最后一条消息
            ConversationDao ac = new ConversationDao(CFContext.getContext(), AuthorizeSession.getInstance().getUin());
            // The conversation is read back from the database. When none is stored, the message
            // removal still counts as success and no preview is rebuilt.
            Conversation conv = ac.getConversation(sessionId);
            List<Message> msgList = getMessages(sessionId);
            if (conv == null)
                return true;
            // An emptied session gets the single-space preview. Otherwise index 0, the newest
            // remaining message, supplies the preview.
            if (msgList.size() == 0)
                updateLastText(conv, null);
            else
                updateLastText(conv, msgList.get(0));
            ac.updateConversation(conv);
            return true;
        }
        return false;
    }

    /**
     * 删除会话
     */
    public void removeConversation(Conversation conv) {

        // Matches on session_id rather than object identity, so a Conversation copy loaded
        // elsewhere still removes the cached entry. A conversation that is not cached is left
        // alone, including its stored row.
        int convIndex = -1;
        for (int i = 0; i < conversations.size(); i++) {
            Conversation con = conversations.get(i);
            if (con.session_id.equals(conv.session_id)) {
                convIndex = i;
                break;
            }
        }
        if (convIndex != -1) {
            // 从缓存中删除该会话
            conversations.remove(convIndex);

            // 从数据库中删除该会话
            new ConversationDao(CFContext.getContext(), uin).deleteConversation(conv);

            // 清除该会话所有缓存的消息
            if (messageCache.containsKey(conv.session_id)) {
                messageCache.remove(conv.session_id);
            }

            // 从数据库中删除该会话所有的聊天消息记录
            new MessageDao(CFContext.getContext(), uin).deleteMessagesBySession(conv.session_id);

            // 触发删除会话的列表刷新
            NotificationCenter.defaultCenter().publish(conv);
        }
    }

    /**
     * Expects the peer's id and rebuilds the one-to-one session id from it, so only sessions keyed
     * by the sorted id pair are found. Example: peer "a1" with own id "b2" looks up "a1:b2".
     */
    public void removeConversationById(String sessionId) {
        String real_session_id = null;
        real_session_id = ChatManager.buildSessionId(AuthorizeSession.getInstance().getSessionId(), sessionId);
        for (Conversation conv : conversations) {
            if (conv.session_id.equals(real_session_id)) {
                removeConversation(conv);
                break;
            }
        }
    }

    /**
     * Orders the two ids with String.compareTo and joins them with a colon, so both participants
     * derive the same id. For example, ("x","a") and ("a","x") both give "a:x". A null on either
     * side returns null, and equal ids give "id:id".
     */
    public static String buildSessionId(String uuid1, String uuid2) {
        if (uuid2 == null || uuid1 == null) {
            return null;
        }
        if (uuid1.compareTo(uuid2) < 0) {
            return uuid1 + ":" + uuid2;
        } else {
            return uuid2 + ":" + uuid1;
        }
    }

    /**
     * Copies the incoming fields onto the cached instance but restores the cached unread count,
     * time and preview, which stay owned by message handling. Only memory changes, and a session
     * that is not cached is ignored.
     */
    public void updateConversation(Conversation conversation) {
        Conversation conv = findConversation(conversation.session_id);
        if (conv != null) {
            int unReadNum = conv.unReadNum;
            Date time = conv.time;
            String last_text = conv.last_text;
            conv.copyFrom(conversation);
            conv.unReadNum = unReadNum;
            conv.time = time;
            conv.last_text = last_text;
        }
    }

    /**
     * Sort type 1 stamps the conversation with the current time, so it sorts as recent. Local type
     * 2 keeps it visible even while its preview is empty.
     */
    public void addGroupConversation(Conversation conv) {
        openConversation(conv.session_id, conv.getDstUuid(), conv.session_name, 2, 1);
        if (conversationListener != null) {
            conversationListener.onConversationsChanged(conversations);
        }
    }

    /**
     * Same as addGroupConversation, except it uses local type 5.
     */
    public void addLbsConversation(Conversation conv) {
        openConversation(conv.session_id, conv.getDstUuid(), conv.session_name, 5,
                1);
        if (conversationListener != null) {
            conversationListener.onConversationsChanged(conversations);
        }
    }

    /**
     * Sort type 2 gives a new conversation the epoch as its time. It therefore moves up only once
     * a newer message sets the time, and handleSessionMessages always treats the first synced
     * message as newer.
     */
    public Conversation createConversation(String id, String dstUuid, String name, int type) {
        return openConversation(id, dstUuid, name, type, 2);
    }

    /**
     * Synchronized on the manager. A cached conversation is returned with only conId and isAppUser
     * reset. Otherwise the stored row or a new object is adopted, its identity fields are
     * overwritten, and it is appended to the cached list. Every call writes to the database. A
     * null id returns null and touches nothing.
     */
    public synchronized Conversation openConversation(String id, String dstUuid, String name, int type, int sort_type) {
        Conversation conv = null;

        if (id == null)
            return conv;
        conv = findConversation(id);
        ConversationDao ac = new ConversationDao(CFContext.getContext(), uin);
        Conversation rep_conv = ac.getConversation(id);

        if (conv == null) {
            String owner_uuid = AuthorizeSession.getInstance().getSessionId();

            // A stored row keeps its extra fields, such as switches, while the fields below are
            // overwritten.
            if (rep_conv != null) {// 如果数据库里已经有了，则从数据中读出
                conv = rep_conv;
            } else {
                conv = new Conversation();
            }

            conv.session_type = type;
            conv.session_id = id;
            conv.session_name = name;
            conv.owner_uuid = owner_uuid;

            // With the position reset to 0, the next pullMessages for this conversation asks for
            // the latest messages instead of messages after a stored position.
            conv.cur_msg_seq = 0;
            conv.setDstUuid(dstUuid);
            conv.conId = 0;
            conv.isAppUser = true;
            // Sort type 2 places the conversation at the epoch. Any other value stamps the current
            // time.
            if (2 == sort_type) {
                conv.time = new Date(0);
            } else
                conv.time = new Date();
            conv.unReadNum = 0;
            conversations.add(conv);
        } else {
            conv.conId = 0;
            conv.isAppUser = true;
        }
        // The row is inserted when the database had none for this id, and updated otherwise. The
        // check uses the lookup done before any change.
        if (rep_conv == null) {
            ac.insertConversation(conv);
            TLog.v("ChatTag", "sessionId = " + id + ", uin = " + uin);
            TLog.v("ChatTag", "会话插入数据库成功");
        } else
            ac.updateConversation(conv);
        return conv;
    }

    /**
     * Returns the first cached conversation whose session_id equals id, or null. A null id finds
     * nothing, because equals(null) is false.
     */
    public Conversation findConversation(String id) {
        Conversation conversation = null;
        for (Conversation conv : conversations) {
            if (conv.session_id.equals(id)) {
                conversation = conv;
                break;
            }
        }
        return conversation;
    }

    /**
     * Changes only the cached conversation, not ConversationDao. The flag is persisted only when a
     * later call writes the conversation. A value of 1 suppresses notifications in
     * handleSessionMessages.
     */
    public void setPushSwitch(String uuid, int pushswitch) {
        Conversation conv = findConversation(uuid);
        if (conv != null) {
            conv.pushSwitch = pushswitch;
        }
    }

    /**
     * Memory only, like setPushSwitch, and ignored when the session is not cached.
     */
    public void setTopSwitch(String uuid, int topswitch) {
        Conversation conv = findConversation(uuid);
        if (conv != null) {
            conv.topSwitch = topswitch;
        }
    }

    /**
     * Memory only, like setPushSwitch, and ignored when the session is not cached.
     */
    public void setShowUserNameSwitch(String uuid, int showswitch) {
        Conversation conv = findConversation(uuid);
        if (conv != null) {
            conv.showUserNameSwitch = showswitch;
        }
    }

    public void setConversationListener(OnConversationListener listener) {
        conversationListener = listener;
    }

    /**
     * The id and channel type given here decide which session's notifications are suppressed and
     * which request kind the send methods build. A null id lets notifications through for every
     * session.
     */
    public void setChatListener(OnChatListener listener, String id, int type) {
        chatListener = listener;
        currentSessionId = id;
        currentChannelType = type;
    }

    /**
     * Replaces the cached list with the stored conversations from getContainMeConversations, or an
     * empty list when the DAO returns null. It then preloads up to 20 newest messages per session,
     * overwriting cached lists for those ids. Cache entries for other sessions are kept.
     */
    private void loadConversations() {
        conversations = new ConversationDao(CFContext.getContext(), uin).getContainMeConversations();
        if (conversations == null) {
            conversations = new ArrayList<Conversation>();
        }
        for (Conversation conv : conversations) {
            TLog.v("ChatTag", "session id = " + conv.session_id);
            TLog.v("ChatTag", "session name = " + conv.session_name);
            List<Message> messages = new MessageDao(CFContext.getContext(), uin).getMessagesBefore(conv.session_id, null,
                    20);
            messageCache.put(conv.session_id, messages);
        }

    }

    /**
     * Local types 2 and 5 always show. Other types need a non-empty last_text, which is why
     * cleared previews use a single space instead.
     */
    public List<Conversation> getVisibleConversations() {
        List<Conversation> visibleConversations = new ArrayList<Conversation>();
        for (Conversation conversation : conversations) {
            if (conversation.session_type == 2
                    || conversation.session_type == 5
                    || (conversation.last_text != null && conversation.last_text.length() != 0)) {
                visibleConversations.add(conversation);
            }
        }
        return visibleConversations;
    }

    /**
     * Applies the same rule as getVisibleConversations to a single conversation.
     */
    public boolean isConversationVisible(Conversation conversation) {
        if (conversation.session_type == 2
                || conversation.session_type == 5) {
            return true;
        }
        if (conversation.last_text == null || conversation.last_text.length() == 0) {
            return false;
        }
        return true;
    }

    /**
     * On the first call for a session, reads all of its stored messages rather than a page. The
     * result is cached even when empty, so later calls do not query the database again. The cached
     * list itself is returned.
     */
    public List<Message> getMessages(String sessionId) {
        List<Message> messages = messageCache.get(sessionId);

        if (messages == null) {
            messages = new MessageDao(CFContext.getContext(), uin).getMessagesBySession(sessionId);
            if (messages == null) {
                messages = new ArrayList<Message>();
            }
            messageCache.put(sessionId, messages);
        }
        return messages;
    }

    /**
     * Returns how many messages were added. With a missing or empty cache it loads the newest
     * count messages. Otherwise it fetches count messages older than the last cached one and
     * appends them. For example, 20 cached with count 20 returns at most 20 and grows the list to
     * at most 40.
     */
    public int loadMoreMessages(String sessionId, int count) {
        int size = 0;
        List<Message> messages = messageCache.get(sessionId);
        MessageDao md = new MessageDao(CFContext.getContext(), uin);
        if (messages == null || messages.size() == 0) {
            messages = md.getMessagesBefore(sessionId, null, count);
            if (messages == null) {
                messages = new ArrayList<Message>();
            } else {
                size = messages.size();
            }
            messageCache.put(sessionId, messages);
        } else {
            // The last entry is the oldest, because the list is kept newest first.
            List<Message> loadMessages = md.getMessagesBefore(sessionId, messages.get(messages.size() - 1), count);
            if (loadMessages != null) {
                size = loadMessages.size();
                messages.addAll(loadMessages);
            }
        }
        return size;
    }

    /**
     * Wraps an image URL in a MsgInfo body inside a ChatSessionMsg. The sender and open id are
     * both the session id from AuthorizeSession, and client type is 15.
     */
    private ChatSessionMsg buildImageSessionMsg(String url, String nick, byte[] msgFrom) {
        AuthorizeSession as = AuthorizeSession.getInstance();
        ChatSessionMsg.Builder b = new ChatSessionMsg.Builder();
        b.sender_id(ByteStringUtils.encodeUtf8(as.getSessionId()));
        b.sender_nick(ByteStringUtils.encodeUtf8(nick));
        b.open_id(ByteStringUtils.encodeUtf8(as.getSessionId()));
        // msgFrom is handed straight to ByteString.of, so callers must supply a non-null array.
        b.msg_from(ByteString.of(msgFrom));
        b.client_type(15);
        MsgInfo.Builder infoBuilder = new MsgInfo.Builder();
        MsgHead.Builder headBuilder = new MsgHead.Builder();
        MsgBody.Builder bodyBuilder = new MsgBody.Builder();
        MsgImage.Builder imageBuilder = new MsgImage.Builder();
        imageBuilder.url(url);
        List<MsgImage> images = new ArrayList<MsgImage>();
        images.add(imageBuilder.build());
        bodyBuilder.Image(images);
        infoBuilder.Head(headBuilder.build());
        infoBuilder.NewMsgBody(bodyBuilder.build());
        b.msg_body(ByteString.of(infoBuilder.build().toByteArray()));
        return b.build();
    }

    /**
     * Text variant of buildImageSessionMsg. msg_from is set only when msgFrom is given, and the
     * caller passes the exact text to send, including any version prefix.
     */
    private ChatSessionMsg buildTextSessionMsg(String content, String nick, byte[] msgFrom) {
        AuthorizeSession as = AuthorizeSession.getInstance();
        ChatSessionMsg.Builder b = new ChatSessionMsg.Builder();
        b.sender_id(ByteStringUtils.encodeUtf8(as.getSessionId()));
        b.sender_nick(ByteStringUtils.encodeUtf8(nick));
        b.open_id(ByteStringUtils.encodeUtf8(as.getSessionId()));
        if (msgFrom != null) {
            b.msg_from(ByteString.of(msgFrom));
        }
        b.client_type(15);
        MsgInfo.Builder infoBuilder = new MsgInfo.Builder();
        MsgHead.Builder headBuilder = new MsgHead.Builder();
        MsgBody.Builder bodyBuilder = new MsgBody.Builder();
        MsgText.Builder textBuilder = new MsgText.Builder();
        textBuilder.str(ByteStringUtils.encodeUtf8(content));
        TextHead.Builder textHeadBuilder = new TextHead.Builder();
        // Seconds since the epoch, truncated to int for the TextHead field.
        textHeadBuilder.time((int) (System.currentTimeMillis() / 1000L));
        textBuilder.Head(textHeadBuilder.build());
        bodyBuilder.Text(textBuilder.build());
        infoBuilder.Head(headBuilder.build());
        infoBuilder.NewMsgBody(bodyBuilder.build());
        b.msg_body(ByteString.of(infoBuilder.build().toByteArray()));
        return b.build();
    }

    // cur_msg_seq 的高32位和低32位各存一个消息序号
    private long extractSeq(long value, boolean high) {
        // high selects bits 32 to 63, otherwise bits 0 to 31, both returned as non-negative longs.
        // Example: 0x0000000500000009 gives 5 for high and 9 for low. Service conversations keep
        // the bare-id channel in the high half and the pair-id channel in the low half. Other
        // conversations use only the low half.
        return high ? value >> 32 & 0xffffffffL : value & 0xffffffffL;
    }

    /**
     * Writes seq into one half and keeps the other half of current. Example: seq 7 with current
     * 0x0000000500000009 gives 0x0000000500000007 for low and 0x0000000700000009 for high. A
     * negative int seq is masked to 32 bits in both cases, so it cannot spill into the other half.
     */
    private long mergeSeq(long seq, long current, boolean high) {
        return high ? seq << 32 & ~0xffffffffL | current & 0xffffffffL : current & ~0xffffffffL | seq & 0xffffffffL;
    }

    /**
     * Receives the replies to pullMessages. match accepts every frame, and onMessage filters by
     * command. Both reply kinds carry the same fields and go through handleSessionMessages.
     * Timeouts are ignored, so nothing from here sends a lost pull again.
     */
    MessageHandler chatMessageHandler = new MessageHandler() {

        @Override
        public boolean match(int cmd, int subCmd, int mark) {
            return true;
        }

        @Override
        public void onTimeout(Request request) {
        }

        @Override
        public void onMessage(Request request, com.tencent.qt.base.net.Message netMsg) {
            boolean success = false;

            if (netMsg.command == chatsvr_cmd_types.CMD_CHATSVR.getValue()
                    && netMsg.subcmd == chatsvr_subcmd_types.SUBMCD_QUERY_CHAT_MESSAGE.getValue()) {
                try {
                    QueryChatMessageResp resp = QTWire.getWire().parseFrom(netMsg.payload, QueryChatMessageResp.class);
                    // Only result 0 is processed. A non-zero result or a parse failure drops the
                    // reply with no state change.
                    if (Wire.get(resp.result, QueryChatMessageResp.DEFAULT_RESULT).intValue() == 0) {
                        String sessionId = Wire.get(resp.chat_session_id, "");
                        String userId = Wire.get(resp.user_id, "");
                        List<ChatSessionMsg> sessionMsgList = Wire.get(resp.session_msg_list,
                                QueryChatMessageResp.DEFAULT_SESSION_MSG_LIST);
                        int currMsgSeq = Wire.get(resp.curr_msg_seq, QueryChatMessageResp.DEFAULT_CURR_MSG_SEQ);
                        int readedMsgSeq = Wire.get(resp.readed_msg_seq, QueryChatMessageResp.DEFAULT_READED_MSG_SEQ);
                        int session_type = Wire.get(resp.session_type, QueryLatestChatMessageResp.DEFAULT_SESSION_TYPE);
                        TLog.v("TagConstants.ChatTag", "session type = " + session_type);
                        handleSessionMessages(sessionId, userId, sessionMsgList, currMsgSeq, readedMsgSeq, session_type);
                        success = true;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (netMsg.command == chatsvr_cmd_types.CMD_CHATSVR.getValue()
                    && netMsg.subcmd == chatsvr_subcmd_types.SUBMCD_QUERY_LATEST_CHAT_MESSAGE.getValue()) {
                // 拉取最新消息协议应答回来
                try {
                    QueryLatestChatMessageResp resp = QTWire.getWire().parseFrom(netMsg.payload,
                            QueryLatestChatMessageResp.class);
                    if (Wire.get(resp.result, QueryLatestChatMessageResp.DEFAULT_RESULT).intValue() == 0) {
                        String sessionId = Wire.get(resp.chat_session_id, "");
                        String userId = Wire.get(resp.user_id, "");
                        List<ChatSessionMsg> sessionMsgList = Wire.get(resp.session_msg_list,
                                QueryLatestChatMessageResp.DEFAULT_SESSION_MSG_LIST);
                        int currMsgSeq = Wire.get(resp.curr_msg_seq, QueryLatestChatMessageResp.DEFAULT_CURR_MSG_SEQ);
                        int readedMsgSeq = Wire.get(resp.readed_msg_seq, QueryChatMessageResp.DEFAULT_READED_MSG_SEQ);
                        int session_type = Wire.get(resp.session_type, QueryLatestChatMessageResp.DEFAULT_SESSION_TYPE);
                        handleSessionMessages(sessionId, userId, sessionMsgList, currMsgSeq, readedMsgSeq, session_type);
                        success = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        // Returns null with no side effects for an empty list or an empty session or user id. For
        // each message it fills a Message, skips hidden or unparseable ones, finds or creates the
        // conversation, drops known sequences, and collects the rest. Afterwards it adds unread
        // counts, stores the batch max sequence, saves to cache and database, fires listeners,
        // chains another pull while the server holds more, and may notify.
        private Conversation handleSessionMessages(String chatSessionId, String userId,
                List<ChatSessionMsg> sessionMsgList, int currMsgSeq, int readedMsgSeq, int session_type) {
            Conversation conversation = null;
            if (sessionMsgList == null || sessionMsgList.size() == 0) {
                return conversation;
            }

            if (chatSessionId == null || chatSessionId.equals("")) {
                return conversation;
            }

            if (userId == null || userId.equals("")) {
                return conversation;
            }

            String sessionId = chatSessionId;
            boolean isMulti = false;
            boolean isPublicAccount = false;
            int lastUnReadNum = 0; // 新的未读消息数

            // For service sessions, a pair id whose second part is the user's own id maps to the
            // account id alone, so "p1:u9" becomes "p1". When the own id sorts first, as in
            // "u9:z1", the pair id is kept. A bare id is the multi channel. Both channels of an
            // account therefore share one conversation, and isMulti picks the half of cur_msg_seq.
            if (session_type == SessionType.SessService.getValue()) {
                if (chatSessionId.contains(":")) {
                    isPublicAccount = true;
                    String[] tmp = chatSessionId.split(":");
                    if (tmp[1].equals(AuthorizeSession.getInstance().getSessionId())) {
                        sessionId = tmp[0];
                    }
                } else {
                    isPublicAccount = true;
                    isMulti = true;
                    sessionId = chatSessionId;
                }
            }

            String myUuid = AuthorizeSession.getInstance().getSessionId();
            String notificationContent = "";
            // Highest server sequence in the batch. It is updated before any skip, so hidden,
            // unparseable and already-known messages still move it forward.
            int seq = 0;
            List<Message> messages = new ArrayList<Message>();
            for (int i = 0; i < sessionMsgList.size(); i++) {
                ChatSessionMsg msg = sessionMsgList.get(i);
                int client_type = Wire.get(msg.client_type, ChatSessionMsg.DEFAULT_CLIENT_TYPE);
                Message m = new Message();
                m.sessionId = sessionId;
                m.seq = Wire.get(msg.chat_msg_seq, ChatSessionMsg.DEFAULT_CHAT_MSG_SEQ);
                m.senderUuid = ByteStringUtils.utf8OrEmpty(Wire.get(msg.sender_id, ChatSessionMsg.DEFAULT_SENDER_ID));
                m.nick = ByteStringUtils.utf8OrEmpty(Wire.get(msg.sender_nick, ChatSessionMsg.DEFAULT_SENDER_NICK));
                // send_time is in seconds and Date expects milliseconds.
                m.time = new Date(Wire.get(msg.send_time, ChatSessionMsg.DEFAULT_SEND_TIME) * 1000L);
                m.openId = ByteStringUtils.utf8OrEmpty(Wire.get(msg.open_id, ChatSessionMsg.DEFAULT_OPEN_ID));
                TLog.v("TagConstants.ChatTag", "chat session msg seq = " + m.seq);
                TLog.v("TagConstants.ChatTag", "client type = "
                        + String.valueOf(Wire.get(msg.client_type, ChatSessionMsg.DEFAULT_CLIENT_TYPE)));
                int msg_type = Wire.get(msg.msg_type, chat_msg_types.CHAT_MSG_TYPE_DEFAULT.getValue());
                TLog.v("TagConstants.ChatTag", "msg type = " + msg_type);

                // This comes before the type-500 and parse skips, so the stored position also
                // moves past messages that are never shown.
                if (seq < m.seq) {
                    seq = m.seq;
                }
                if (msg_type == 500) {
                    // 该类型消息不显示
                    continue;
                } else if (msg_type == MsgType.MSG_TYPE_SYSTEM_MESSEGE.getValue()) {
                    // Local types 10001 and 10003 are set before the body is parsed. In the
                    // public-account branch, parseMessageData's type overwrites them.
                    m.type = 10001;
                } else if (msg_type == MsgType.MSG_TYPE_LBS_INFO.getValue()) {
                    m.type = 10003;
                }

                // 解析消息内容
                try {
                    // Public-account bodies are JSON text rather than MsgInfo. When
                    // parseMessageData returns null for unknown JSON, reading data.content throws,
                    // and the catch below turns that into a skip.
                    if (isPublicAccount) {
                        m.remoteFlag = 1;
                        ChatConstants.MessageData data = parseMessageData(msg.msg_body.utf8());
                        m.content = data.content;
                        m.type = data.type;
                        if (m.content == null) {
                            continue;
                        }
                    } else {
                        // Messages of type 10003 keep their raw body as UTF-8 text.
                        if (m.type == 10003) {
                            m.content = msg.msg_body.utf8();
                        } else {
                            MsgInfo msgInfo = QTWire.getWire().parseFrom(
                                    Wire.get(msg.msg_body, ChatSessionMsg.DEFAULT_MSG_BODY).toByteArray(),
                                    MsgInfo.class);
                            if (msgInfo != null) {
                                MsgBody body = msgInfo.NewMsgBody;
                                MsgText msgtext = body.Text;
                                // An image takes priority over text: the first image URL becomes
                                // the content, with type 1. Otherwise the text string is used and
                                // the type stays as set above.
                                if (Wire.get(body.Image, MsgBody.DEFAULT_IMAGE).size() > 0) {
                                    m.type = 1;
                                    m.content = Wire.get(body.Image, MsgBody.DEFAULT_IMAGE).get(0).url;

                                    // Only the final 0 is removed and the slash is kept, so
                                    // ".../0" becomes ".../" and the preload below requests
                                    // ".../200".
                                    if (m.content.endsWith("/0")) {
                                        m.content = m.content.substring(0, m.content.length() - 1); // 去掉结尾的0
                                    }

                                    // 预加载图片
                                    DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
                                    builder.cacheInMemory(true);

                                    builder.cacheOnDisk(true);
                                    // Passing no listener means this call only warms the memory
                                    // and disk caches for the chat screen.
                                    ImageLoader.getInstance().loadImage(m.content + "200", builder.build(), null);
                                } else {
                                    m.content = ByteStringUtils.utf8OrEmpty(Wire.get(msgtext.str, MsgText.DEFAULT_STR));

                                }
                            }
                        }
                    }

                } catch (Exception e) {
                    TLog.e("TagConstants.ChatTag", "拉取消息解包失败");
                    continue;
                }

                // Looked up again for each message, so after the loop the variable holds the
                // conversation of the last message that got this far.
                conversation = findConversation(sessionId);
                FromGameInfo fromGameInfo = null;
                boolean isAppChannelUserMsg = false;
                // A message carrying game info clears the found conversation, so the branch below
                // calls openConversation or createConversation. For a cached conversation, that
                // resets conId and isAppUser and rewrites the row. A parse failure is only logged.
                try {
                    FromInfo fromInfo = QTWire.getWire().parseFrom(
                            Wire.get(msg.msg_from, ChatSessionMsg.DEFAULT_MSG_FROM).toByteArray(),
                            FromInfo.class);
                    if (Wire.get(fromInfo.from_game_info, null) != null) {
                        fromGameInfo = fromInfo.from_game_info;
                        m.areaId = Wire.get(fromGameInfo.area_id, FromGameInfo.DEFAULT_AREA_ID);
                        m.roleName = Wire.get(fromGameInfo.role_name, "");
                        m.areaName = Wire.get(fromGameInfo.area_name, "");
                        m.gameInfoFlag = Wire.get(fromGameInfo.flags, FromGameInfo.DEFAULT_FLAGS);
                        conversation = null;
                    }
                } catch (Exception e) {
                    TLog.printStackTrace(e);
                }

                // Missing conversations get the local type matching the server session type:
                // multi-user 2, LBS multi-user 5, service 4 named after the sender, one-to-one 1.
                // Any other server type leaves conversation null, and the message is not
                // collected.
                if (conversation == null) {
                    if (session_type == SessionType.SessMultiUser.getValue()) {
                        conversation = openConversation(sessionId, null, "", 2, 2);
                    } else if (session_type == SessionType.SessLbsMultiUser.getValue()) {
                        conversation = openConversation(sessionId, null, "", 5, 2);
                    } else if (session_type == SessionType.SessService.getValue()) {
                        // 公众号
                        conversation = createConversation(sessionId, m.senderUuid, m.nick, 4);
                    } else if (session_type == SessionType.Sess1VS1.getValue()) {
                        // For one's own message synced from another device, the peer id comes from
                        // the session id and the nick is cleared, so the conversation is not named
                        // after oneself. A session id that yields no peer skips the message.
                        String dstUuid = m.senderUuid;
                        if (myUuid.equals(m.senderUuid)) {
                            dstUuid = ChatUtil.getOtherUuid(sessionId, myUuid);
                            if (dstUuid == null) {
                                TLog.e("ChatManager", "同步自己消息解析sessionid失败 sessionid:" + sessionId);
                                continue;
                            }
                            m.nick = null;
                        }
                        conversation = createConversation(sessionId, dstUuid, m.nick, 1);
                    }
                }

                // 存大区信息
                if (conversation != null && fromGameInfo != null && isAppChannelUserMsg) {
                    conversation.conId = Wire.get(fromGameInfo.icon_id, FromGameInfo.DEFAULT_ICON_ID);
                    conversation.isAppUser = Wire.get(fromGameInfo.flags, FromGameInfo.DEFAULT_FLAGS) == 1;
                    conversation.regionId = Wire.get(fromGameInfo.area_id, FromGameInfo.DEFAULT_AREA_ID);
                    conversation.regionname = Wire.get(fromGameInfo.area_name, "");
                    conversation.gamename = Wire.get(fromGameInfo.role_name, "");
                }

                if (conversation != null) {
                    // 检查消息序号是否已经存在，如果这个不是最新的序号，则做个检查，是否这个消息已经存在了

                    long cur_msg_seq = conversation.cur_msg_seq;
                    // First duplicate check: anything at or below the stored position for this
                    // channel half is already known. Example: stored low half 40 with incoming 38
                    // and 41 keeps only 41.
                    if (extractSeq(cur_msg_seq, isMulti) >= m.seq) {
                        TLog.v("TagConstants.ChatTag", "chat session msg seq = " + m.seq + " already exist!");
                        continue;
                    }

                    // Second duplicate check: catches copies already in the cached list that the
                    // stored position did not cover.
                    Message msgIn = findMessageBySeq(m.sessionId, m.seq);
                    if (msgIn != null) {
                        TLog.v("TagConstants.ChatTag", "chat session msg seq = " + m.seq + " already exist!");
                        continue;
                    }

                    // Inserting at 0 puts later list entries ahead of earlier ones in the batch.
                    messages.add(0, m);
                    // Time and preview follow only messages newer than the conversation's time, so
                    // replaying an old batch does not overwrite a fresher preview.
                    if (conversation.time == null || m.time.after(conversation.time)) {
                        if (conversation.session_type == 1) {
                        }
                        conversation.time = m.time;
                        updateLastText(conversation, m);
                        // 日常活跃的Mta上报
                        MtaReport.reportDailyMessage(conversation, m, false, client_type == 18);
                    } else {
                        TLog.v("TagConstants.ChatTag", "会话时间大于消息时间，不用更新了");
                    }

                }
                // Only the final list entry sets the notification text, and only if no continue
                // above skipped it; otherwise the text stays empty. A null nick, as for one's own
                // messages, makes showNewMessageNotification return early.
                if (i == (sessionMsgList.size() - 1)) {
                    if (isAppChannelUserMsg && conversation != null) {
                        notificationContent = conversation.gamename;
                    } else {
                        notificationContent = m.nick;
                    }
                }
                // Counted after all skips, so hidden, duplicate and unparseable messages never
                // raise the unread count. Example: read seq 40 with new messages 41 and 42 from
                // others adds 2.
                if (!myUuid.equals(m.senderUuid)) {
                    if (m.seq > readedMsgSeq) {
                        // 根据消息seq确定消息读取情况
                        lastUnReadNum++;
                    }
                }
            }

            // Uses the conversation of the last processed message. The batch max is written into
            // the half that matches the channel, e.g. a multi-channel max of 12 sets the high half
            // to 12.
            if (conversation != null) {
                conversation.unReadNum += lastUnReadNum;
                conversation.cur_msg_seq = mergeSeq(seq, conversation.cur_msg_seq, isMulti);
                new ConversationDao(CFContext.getContext(), uin).updateConversation(conversation);
            }

            // The batch goes in front of the existing cached list, or becomes the cache entry when
            // none exists. The key is the mapped session id, not the raw service pair id.
            if (messageCache.containsKey(sessionId)) {
                messageCache.get(sessionId).addAll(0, messages);
            } else {
                messageCache.put(sessionId, messages);
            }

            // 保存到本地DB
            new MessageDao(CFContext.getContext(), uin).saveMessages(messages);

            // 如果在聊天状态，刷新聊天界面
            if (chatListener != null) {
                chatListener.onMessagesChanged();
            }
            // 通知会话列表刷新
            if (conversationListener != null) {
                conversationListener.onConversationsChanged(conversations);
            }

            // 保存拉下来的最大消息序号到本地profile
            if (seq > 0 && sessionId != null) {
                chatUtilProfile.updateGotMsgSeq(sessionId, seq);
            }

            // 如果拉下来的最大序号小于服务器当前序号，可能还有消息，再拉一下
            if (seq > 0 && seq < currMsgSeq && shouldPullMessages(sessionId)) {
                pullMessages(sessionId, session_type);
                TLog.v("TagConstants.ChatTag", "可能还有消息，去拉一下, maxSeq:" + seq + ",seq:" + currMsgSeq);
            }

            // 查看推送设置，决定是否需要通知
            ConfigManager cm = ConfigManager.getInstance();
            // Notifies only when push is enabled globally, the conversation's pushSwitch is not 1,
            // the session is not the one on screen, and this batch added unread messages.
            if (conversation != null) {
                if (cm.isPushMessageEnabled() && conversation.pushSwitch != 1) {
                    if (currentSessionId == null || !currentSessionId.equals(sessionId)) {
                        if (lastUnReadNum != 0) {
                            MessageNewEvent event = getUnreadSummary();
                            NotificationCenter.defaultCenter().publish(event);
                            showNewMessageNotification(notificationContent);
                            ChatNotification.getInstance().onEvent(event);
                        }
                    }
                }
            }

            return conversation;
        }

        // Allows a first pull and then five more in a row. Trace: absent gives 0 and true, then
        // 0→1 through 4→5 each return true, and at 5 the entry is removed and false is returned,
        // so the next chain starts fresh. A chain that stops early leaves its count in place for
        // the next one.
        private boolean shouldPullMessages(String sessionId) {
            boolean should = false;
            if (pullCounts.containsKey(sessionId)) {
                int pullCount = pullCounts.get(sessionId).intValue();
                if (pullCount < 5) {
                    pullCounts.put(sessionId, pullCount + 1);
                    should = true;
                } else {
                    pullCounts.remove(sessionId);
                }
            } else {
                pullCounts.put(sessionId, 0);
                should = true;
            }
            return should;
        }

        // Posts a notification whose tap starts QTService, using notification id 1316 so each new
        // one replaces the last. The content is the sender name with a fixed suffix. A null
        // ConfigManager or null content posts nothing.
        private void showNewMessageNotification(String content) {
            ConfigManager cm = ConfigManager.getInstance();
            if (cm == null || content == null) {
                return;
            }
            content += "发来1条消息";
            // 不免打扰的用户才显示手机信息栏通知
            Intent messageIntent = new Intent(CFContext.getContext(), QTService.class);
            messageIntent.setAction("com.tencent.qt.qtl.message");
            String title = CFContext.getContext().getString(R.string.app_name);
            // With FLAG_UPDATE_CURRENT and a fixed request code, one PendingIntent is reused and
            // refreshed rather than a new one created each time.
            PendingIntent resultIntent = PendingIntent.getService(CFContext.getContext(), 1316, messageIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            Notification notification = NotificationHelper.create(CFContext.getContext(),
                    R.drawable.ic_launcher, title, content, resultIntent);
            notification.flags = Notification.FLAG_AUTO_CANCEL;

            // Starts from whatever defaults NotificationHelper set and only adds sound or
            // vibration as ConfigManager allows.
            int defaults = notification.defaults;
            if (cm.isToneEnabled()) {
                defaults |= Notification.DEFAULT_SOUND;
            }
            if (cm.isVibrationEnabled()) {
                defaults |= Notification.DEFAULT_VIBRATE;
            }
            notification.defaults = defaults;

            final NotificationManager manager = (NotificationManager) CFContext.getContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(1316, notification);
            // new Handler() binds to the calling thread's Looper, so this must run on a thread
            // that has one. The notification is cancelled one second after posting.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    manager.cancel(1316);
                }
            }, 1000);

        }
    };

    // 创建会话
    static class PendingSession {
        /**
         * A soft reference keeps a pending request from holding the requesting screen in memory.
         * If the listener has been collected, replies and timeouts are dropped silently, and on
         * success no conversation is opened.
         */
        SoftReference<OnSessionLisener> listenerRef;
        /**
         * Template built in createSession. Only its dst uuid and name are used when the reply
         * arrives.
         */
        Conversation conversation;
    }

    public static interface OnSessionLisener {
        void onSessionTimeout();

        /**
         * Receives 0 with the new session id on success, the server's non-zero result with null on
         * a rejected request, or -1 with null when the request could not be sent.
         */
        void onSessionCreated(int resultCode, String sessionId);
    }

    /**
     * Pending create-session requests keyed by NetworkEngine sequence number. Every access locks
     * the array itself.
     */
    private final SparseArray<PendingSession> sessionRequests = new SparseArray<PendingSession>();

    /**
     * Completes createSession. On success, if the session is not cached yet and the listener is
     * still reachable, it opens the session as local type 2 with the pending name and reports the
     * id. On a non-zero result it reports that result with null. Timeouts notify the listener and
     * drop the entry.
     */
    MessageHandler createSessionHandler = new MessageHandler() {

        @Override
        public boolean match(int cmd, int subcmd, int seq) {
            return true;
        }

        @Override
        public void onTimeout(Request req) {
            // The entry is removed whether or not the listener is still reachable.
            synchronized (sessionRequests) {
                int index = req.sequenceNumber;
                PendingSession pending = sessionRequests.get(index);
                if (pending != null) {
                    OnSessionLisener l = pending.listenerRef.get();
                    if (l != null) {
                        l.onSessionTimeout();
                    }
                    sessionRequests.remove(index);
                }
            }
        }

        @Override
        public void onMessage(Request req, com.tencent.qt.base.net.Message msg) {
            if (msg.command == chatmgrsvr_cmd_types.CMD_CHATMGRSVR.getValue()
                    && msg.subcmd == chatmgrsvr_subcmd_types.SUBMCD_CREATE_CHAT_SESSION.getValue()) {
                // 创建会话 协议应答
                try {
                    CreateChatSessionResp resp = QTWire.getWire().parseFrom(msg.payload, CreateChatSessionResp.class);
                    TLog.v("TagConstants.ChatTag", resp.toString());
                    int result = Wire.get(resp.result, CreateChatSessionResp.DEFAULT_RESULT);
                    if (result == 0) {
                        String ownerId = Wire.get(resp.owner_id, "");
                        String sessionId = Wire.get(resp.chat_session_id, "");
                        TLog.v("TagConstants.ChatTag", ownerId + "," + sessionId);
                        // If the session is already cached, the listener is not called for this
                        // reply.
                        if (findConversation(sessionId) == null) {
                            synchronized (sessionRequests) {
                                int index = req.sequenceNumber;
                                PendingSession pending = sessionRequests.get(index);
                                OnSessionLisener l = null;
                                if (pending != null) {
                                    l = pending.listenerRef.get();
                                    if (l != null) {
                                        Conversation pendingConv = pending.conversation;
                                        openConversation(sessionId, pendingConv.getDstUuid(), pendingConv.session_name,
                                                2, 1);
                                        l.onSessionCreated(result, sessionId);
                                    }
                                }
                            }
                            if (conversationListener != null) {
                                conversationListener.onConversationsChanged(conversations);
                            }
                        } else {
                            TLog.v("TagConstants.ChatTag", "sessionId已经有了，不用再插入了  也不用再创建了");
                        }
                    } else {
                        synchronized (sessionRequests) {
                            int index = req.sequenceNumber;
                            PendingSession pending = sessionRequests.get(index);
                            if (pending != null) {
                                OnSessionLisener l = pending.listenerRef.get();
                                if (l != null) {
                                    l.onSessionCreated(result, null);
                                }
                            }
                        }
                    }
                } catch (IOException e) {
                    TLog.printStackTrace(e);
                }
                // Removal runs after every reply of this kind, including a parse failure, so no
                // entry outlives its reply.
                synchronized (sessionRequests) {
                    int index = req.sequenceNumber;
                    sessionRequests.remove(index);
                }

            }
        }
    };

    /**
     * Handles replies to queryNewSessions. It keeps one-to-one sessions whose id contains the
     * returned user id, plus multi-user and LBS multi-user sessions, and pulls each one through
     * fetchSessions. Other ids, including service sessions, are only logged.
     */
    MessageHandler newSessionHandler = new MessageHandler() {

        @Override
        public boolean match(int cmd, int subcmd, int seq) {
            return true;
        }

        @Override
        public void onTimeout(Request req) {
        }

        @Override
        public void onMessage(Request req, com.tencent.qt.base.net.Message msg) {
            if (msg.command == chatmgrsvr_cmd_types.CMD_CHATMGRSVR.getValue()
                    && msg.subcmd == chatmgrsvr_subcmd_types.SUBMCD_QUERY_NEW_CHAT_SESSION.getValue()) {
                try {
                    QueryNewChatSessionResp resp = QTWire.getWire().parseFrom(msg.payload, QueryNewChatSessionResp.class);
                    int result = Wire.get(resp.result, QueryNewChatSessionResp.DEFAULT_RESULT);
                    TLog.v("TagConstants.ChatTag", "new result = " + result);
                    if (result == 0) {
                        List<String> sessionIds = new ArrayList<String>();
                        List<Integer> sessionTypes = new ArrayList<Integer>();
                        String idGot = Wire.get(resp.user_id, "");
                        int chatCnt = Wire.get(resp.chat_session_list, QueryNewChatSessionResp.DEFAULT_CHAT_SESSION_LIST)
                                .size();
                        TLog.v("TagConstants.ChatTag", "new count = " + chatCnt);
                        for (int i = 0; i < chatCnt; i++) {
                            ChatSessionInfo sessionInfo = Wire.get(resp.chat_session_list,
                                    QueryNewChatSessionResp.DEFAULT_CHAT_SESSION_LIST).get(i);
                            TLog.v("TagConstants.ChatTag", "new message session id= " + Wire.get(sessionInfo.chat_session_id, ""));
                            String sessionId = Wire.get(sessionInfo.chat_session_id, "").toString();
                            TLog.v("TagConstants.ChatTag", "new message session type= "
                                    + String.valueOf(Wire.get(sessionInfo.session_type, ChatSessionInfo.DEFAULT_SESSION_TYPE)));
                            // The contains check keeps only one-to-one ids built with this user's
                            // id, such as "a1:u9" for user "u9".
                            if (sessionId.contains(idGot)
                                    && Wire.get(sessionInfo.session_type, ChatSessionInfo.DEFAULT_SESSION_TYPE) == SessionType.Sess1VS1.getValue()) {
                                sessionIds.add(Wire.get(sessionInfo.chat_session_id, "").toString());
                                sessionTypes.add(SessionType.Sess1VS1.getValue());
                            } else if (Wire.get(sessionInfo.session_type, ChatSessionInfo.DEFAULT_SESSION_TYPE) == SessionType.SessMultiUser.getValue()) {
                                sessionIds.add(Wire.get(sessionInfo.chat_session_id, "").toString());
                                sessionTypes.add(SessionType.SessMultiUser.getValue());
                            } else if (Wire.get(sessionInfo.session_type, ChatSessionInfo.DEFAULT_SESSION_TYPE) == SessionType.SessLbsMultiUser.getValue()) {
                                sessionIds.add(Wire.get(sessionInfo.chat_session_id, "").toString());
                                sessionTypes.add(SessionType.SessLbsMultiUser.getValue());
                            } else {
                                TLog.d("TagConstants.ChatTag", "session Id error = " + sessionId);
                            }
                        }
                        if (sessionIds.size() > 0) {
                            fetchSessions(sessionIds, sessionTypes);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Sends a multi-user create request whose members are the given ids plus the user's own id. A
     * negative request sequence reports -1 at once and returns false. Otherwise the template
     * conversation and a soft listener reference wait under that sequence for
     * createSessionHandler.
     */
    public boolean createSession(List<String> uuids, OnSessionLisener listener) {
        boolean ret = true;
        AuthorizeSession as = AuthorizeSession.getInstance();
        // Adds the own id to the caller's list itself, so the caller sees the change.
        if (!uuids.contains(AuthorizeSession.getInstance().getSessionId())) {
            uuids.add(AuthorizeSession.getInstance().getSessionId());
        }
        String name = ChatUtil.joinUserNames(uuids);
        // The joined name is cut to its first 20 characters, e.g. a 26-character join keeps only
        // 20.
        if (name.length() > 20) {
            name = name.substring(0, 20);
        }

        CreateChatSessionReq.Builder b = new CreateChatSessionReq.Builder();
        b.owner_id(as.getSessionId());
        b.open_id(as.getPlatOpenId());
        b.session_type(2);
        b.session_name(ByteStringUtils.encodeUtf8(name));

        List<ChatMemberInfo> members = new ArrayList<ChatMemberInfo>();
        for (String uuid : uuids) {
            ChatMemberInfo.Builder c = new ChatMemberInfo.Builder();
            c.user_id(ByteStringUtils.encodeUtf8(uuid));
            c.open_id(ByteStringUtils.encodeUtf8(uuid));
            members.add(c.build());
        }
        b.members_list(members);

        byte[] data = b.build().toByteArray();

        int seq = NetworkEngine.shareEngine().sendRequest(chatmgrsvr_cmd_types.CMD_CHATMGRSVR.getValue(),
                chatmgrsvr_subcmd_types.SUBMCD_CREATE_CHAT_SESSION.getValue(), data, createSessionHandler);
        // A negative sequence means NetworkEngine did not send the request, so no reply or timeout
        // will follow.
        if (seq < 0) {
            listener.onSessionCreated(-1, null);
            ret = false;
        } else {
            Conversation cv = new Conversation();
            String myUuid = AuthorizeSession.getInstance().getSessionId();
            if (!uuids.contains(myUuid)) {
                uuids.add(myUuid);
            }
            cv.session_type = 1;
            cv.setDstUuid(ChatUtil.joinWithComma(uuids));
            cv.session_name = name;
            cv.owner_uuid = as.getSessionId();
            cv.time = new Date();

            PendingSession pending = new PendingSession();
            pending.conversation = cv;
            pending.listenerRef = new SoftReference<OnSessionLisener>(listener);

            synchronized (sessionRequests) {
                sessionRequests.put(seq, pending);
            }
        }

        return ret;
    }

    /**
     * Returns false and sends nothing when the signed-in uin no longer matches. Otherwise it
     * returns true without checking the request sequence.
     */
    public boolean queryNewSessions() {

        boolean ret = true;

        AuthorizeSession as = AuthorizeSession.getInstance();
        // The uin field is fixed at construction, so after an account change this manager stops
        // querying.
        if (as.getUin() != uin) {
            ret = false;
        } else {
            QueryNewChatSessionReq.Builder b = new QueryNewChatSessionReq.Builder();
            b.user_id(as.getSessionId());
            b.open_id(as.getPlatOpenId());

            byte[] data = b.build().toByteArray();

            NetworkEngine.shareEngine().sendRequest(chatmgrsvr_cmd_types.CMD_CHATMGRSVR.getValue(),
                    chatmgrsvr_subcmd_types.SUBMCD_QUERY_NEW_CHAT_SESSION.getValue(), data, newSessionHandler);
        }

        return ret;
    }

    // 新建本地图片消息项
    public Message createLocalMessage(String content, String sessionId, String nick) {
        AuthorizeSession as = AuthorizeSession.getInstance();
        // Builds an outgoing image message (type 1) and, for a cached conversation, moves its time
        // and preview to this message. The message is saved with status 2, and then only the
        // in-memory copy is set to status 1 before it is inserted at the front of the session's
        // cache.
        Message m = new Message();
        m.sessionId = sessionId;
        m.senderUuid = as.getSessionId();
        m.openId = as.getPlatOpenId();
        m.content = content;
        m.nick = nick;
        m.status = 2;
        m.time = new Date();
        m.type = 1;
        m.remoteFlag = 0;
        if (currentChannelType == 4) {
            MtaHelper.traceEvent("用户图片反馈次数", (Properties) null);
        }

        Conversation conv = findConversation(sessionId);
        if (conv != null) {
            conv.time = m.time;
            updateLastText(conv, m);

            // 在发送之前先更新本地会话时间,方便立即显示
            new ConversationDao(CFContext.getContext(), uin).updateConversation(conv);
            if (conversationListener != null) {
                conversationListener.onConversationsChanged(conversations);
            }
        }
        // 保存到本地DB
        new MessageDao(CFContext.getContext(), uin).saveMessage(m);
        m.status = 1;

        List<Message> messages = getMessages(sessionId);
        if (null != messages) {
            messages.add(0, m);
        } else {
            messages = new ArrayList<Message>();
            messages.add(0, m);
            messageCache.put(sessionId, messages);
        }
        return m;
    }

    /**
     * Sends an already created image message, with imageMsgContent placed into msg_from. On
     * success the message is parked in sentMessages under its request sequence; on failure it gets
     * status 2. The chat listener refreshes in both cases.
     */
    public boolean sendMessage(Message message, byte[] imageMsgContent) {
        AuthorizeSession as = AuthorizeSession.getInstance();
        ChatSessionMsg sessionMsg = buildImageSessionMsg(message.content, message.nick, imageMsgContent);
        // 会话ID带有&后缀时，发送前去掉
        String realDstId = message.sessionId;
        // Cuts from the last "&" onward, e.g. "g1&x" sends to "g1", while the message keeps the
        // full id for caching.
        if (message.sessionId.contains("&")) {
            int index = message.sessionId.lastIndexOf("&");
            realDstId = message.sessionId.substring(0, index);
        }
        int seq = -1;
        if (currentChannelType == 4) {
            ClientSendPublicAccountMessageReq.Builder b = new ClientSendPublicAccountMessageReq.Builder();
            b.user_id(as.getSessionId());
            b.open_id(as.getPlatOpenId());
            b.client_type(15);

            b.open_app_id(realDstId);
            b.session_type(6);
            b.session_msg(sessionMsg);

            byte[] data = b.build().toByteArray();
            seq = NetworkEngine.shareEngine().sendRequest(publicmgrsvr_cmd_types.CMD_PUBLIC_MGR_SVR.getValue(),
                    publicmgrsvr_subcmd_types.SUBCMD_CLIENT_SEND_PUBLIC_ACCOUNT_MSG.getValue(), data, sendHandler);

        } else if (currentChannelType == 2
                || currentChannelType == 5) {
            SendGroupMessageReq.Builder b = new SendGroupMessageReq.Builder();
            b.user_id(as.getSessionId());
            b.open_id(as.getPlatOpenId());
            b.client_type(15);
            b.chat_session_id(realDstId);
            b.session_msg(sessionMsg);

            byte[] data = b.build().toByteArray();
            seq = NetworkEngine.shareEngine().sendRequest(chatsvr_cmd_types.CMD_CHATSVR.getValue(),
                    chatsvr_subcmd_types.SUBMCD_SEND_GROUP_MESSAGE.getValue(), data, sendHandler);

        } else if (currentChannelType == 1) {
            SendUserMessageReq.Builder b = new SendUserMessageReq.Builder();
            b.user_id(as.getSessionId());
            b.open_id(as.getPlatOpenId());
            b.client_type(15);
            b.chat_session_id(realDstId);
            b.session_msg(sessionMsg);
            b.open_appid(10001);

            byte[] data = b.build().toByteArray();
            seq = NetworkEngine.shareEngine().sendRequest(chatsvr_cmd_types.CMD_CHATSVR.getValue(),
                    chatsvr_subcmd_types.SUBMCD_SEND_USER_MESSAGE.getValue(), data, sendHandler);
        }
        TLog.i("ChatManager", "seq = " + seq + ", uin = " + as.getUin());
        // The key is the request sequence as a decimal string, which is how sendHandler and the
        // result methods look it up.
        if (seq >= 0) {
            sentMessages.put("" + seq, message);
        } else {
            message.status = 2;
        }
        /**
         * 无论成功还是失败，都刷新一次
         */
        if (chatListener != null) {
            chatListener.onMessagesChanged();
        }

        return seq >= 0;
    }

    // 更新conv的最后显示文本，即聊天列表会话项目下的那条简略消息文本行
    private void updateLastText(Conversation conv, Message m) {

        // A null message, or a type not listed below, leaves the single-space preview, which still
        // counts as visible. Type 2 takes the first news title, which can be null; type 1 takes
        // the image label; types 0 and 10001 take the raw content.
        if (m == null) {
            conv.last_text = " ";
        } else {
            conv.last_text = " ";
            if (m.type == 2) {
                String json = m.content;
                conv.last_text = extractNewsText(json);
            } else if (m.type == 1) {
                conv.last_text = imageLabel;
            } else if (m.type == 0 || m.type == 10001) {
                conv.last_text = m.content;
            }

            // In local types 2 and 5, messages from others (other than type 10001) get the sender
            // nick in front, e.g. nick "n1" with text "hi" gives "n1:hi".
            if (conv.session_type == 2
                    || conv.session_type == 5) {
                if (m.type != 10001
                        && !m.senderUuid.equals(AuthorizeSession.getInstance().getSessionId())) {
                    conv.last_text = m.nick + ":" + conv.last_text;
                }
            }
        }
    }

    /**
     * Returns the first article title, or null when parsing fails or yields no article. Failures
     * are printed, not thrown.
     */
    private String extractNewsText(String json) {
        String html = null;
        try {
            List<ChatNews> articles = ChatUtil.parseChatNews(json);
            if (articles != null && articles.size() > 0) {
                ChatNews n = articles.get(0);
                html = n.getTitle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return html;
    }

    /**
     * Builds a received message from the arguments, with sec in whole seconds. It is cached,
     * saved, counted as unread and reported to the badges only when its session is cached.
     */
    private void addSystemMessage(String srcId, String sessionId, boolean isMulti, String text, int seq, int sec) {
        Message m = new Message();
        m.sessionId = sessionId;
        m.seq = seq;
        m.senderUuid = srcId;
        m.nick = "";
        m.time = new Date(sec * 1000L);
        m.openId = "";
        m.remoteFlag = 1;
        m.status = 0;

        m.content = text;
        // Without a cached conversation the message is not stored anywhere.
        Conversation conv = findConversation(sessionId);
        if (conv != null) {
            addMessage(sessionId, m, true);

            conv.unReadNum++;
            new ConversationDao(CFContext.getContext(), uin).updateConversation(conv);

            // addMessage sets status 1 after saving, so the status goes back to 0 and the row is
            // written again.
            m.status = 0;
            new MessageDao(CFContext.getContext(), uin).updateMessage(m);
            MessageNewEvent event = getUnreadSummary();
            ChatNotification.getInstance().onEvent(event);
            NotificationCenter.defaultCenter().publish(event);
        }
    }

    /**
     * Returns "[versionName:versionCode]", or an empty string when the name is empty or the code
     * is not positive.
     */
    public static String getVersionTag(Context ctx) { // 获取版本号
        String vn = "";
        int vc = 0;
        try {
            String pkName = ctx.getPackageName();
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(pkName, 0);
            vn = pi.versionName;
            vc = pi.versionCode;
            if (vn != null && vn.length() > 0 && vc > 0) {

            } else {
                TLog.d("ChatManager", "获得版本号失败");

                return "";
            }
        } catch (Exception e) {
            // On an exception the defaults fall through, so the result is "[:0]".
            TLog.w("ChatManager", "get VersionInfo Exception", e);
        }
        return "[" + vn + ":" + vc + "]";
    }

    // 发送文本消息
    public boolean sendTextMessage(String content, String sessionId, String nick, byte[] msgFrom) {
        // Text counterpart of sendMessage. Game info parsed from msgFrom is copied onto the
        // message, and a parse failure is only logged. The message is added locally before the
        // request, so it appears whatever the network result.
        AuthorizeSession as = AuthorizeSession.getInstance();
        Message m = new Message();

        // 如果是有大区信息的，要存到消息中
        if (msgFrom != null) {
            try {
                FromInfo fromInfo = QTWire.getWire().parseFrom(msgFrom, FromInfo.class);

                if (Wire.get(fromInfo.from_game_info, null) != null) {
                    FromGameInfo fromGameInfo = fromInfo.from_game_info;
                    m.areaId = Wire.get(fromGameInfo.area_id, FromGameInfo.DEFAULT_AREA_ID);
                    m.areaName = Wire.get(fromGameInfo.area_name, "");
                    m.roleName = Wire.get(fromGameInfo.role_name, "");
                    m.gameInfoFlag = Wire.get(fromGameInfo.flags, FromGameInfo.DEFAULT_FLAGS);
                }
            } catch (Exception e) {
                TLog.printStackTrace(e);
            }
        }

        m.sessionId = sessionId;
        m.senderUuid = as.getSessionId();
        m.openId = as.getPlatOpenId();
        m.content = content;
        m.nick = nick;
        m.status = 2;
        m.time = new Date();
        m.type = 0;
        m.remoteFlag = 0;

        // addMessage saves the row with status 2 and then sets the in-memory status to 1 until the
        // send reply arrives.
        addMessage(sessionId, m, false);

        // The prefix goes only into the text sent out; the stored and displayed content stays as
        // typed.
        if (currentChannelType == 4) {
            content = appVersion + content;
        }
        ChatSessionMsg sessionMsg = buildTextSessionMsg(content, nick, msgFrom);

        int seq = -1;
        if (currentChannelType == 4) {
            ClientSendPublicAccountMessageReq.Builder b = new ClientSendPublicAccountMessageReq.Builder();
            b.user_id(as.getSessionId());
            b.open_id(as.getPlatOpenId());
            b.client_type(15);

            b.open_app_id(sessionId);
            b.session_type(6);
            b.session_msg(sessionMsg);

            byte[] data = b.build().toByteArray();
            if (m.type == 0) {
                MtaHelper.traceEvent("用户文字反馈", (Properties) null);
            }
            seq = NetworkEngine.shareEngine().sendRequest(publicmgrsvr_cmd_types.CMD_PUBLIC_MGR_SVR.getValue(),
                    publicmgrsvr_subcmd_types.SUBCMD_CLIENT_SEND_PUBLIC_ACCOUNT_MSG.getValue(), data, sendHandler);

        } else if (currentChannelType == 2
                || currentChannelType == 5) {
            SendGroupMessageReq.Builder b = new SendGroupMessageReq.Builder();
            b.user_id(as.getSessionId());
            b.open_id(as.getPlatOpenId());
            b.client_type(15);
            b.chat_session_id(sessionId);
            b.session_msg(sessionMsg);

            byte[] data = b.build().toByteArray();
            seq = NetworkEngine.shareEngine().sendRequest(chatsvr_cmd_types.CMD_CHATSVR.getValue(),
                    chatsvr_subcmd_types.SUBMCD_SEND_GROUP_MESSAGE.getValue(), data, sendHandler);

        } else if (currentChannelType == 1) {
            SendUserMessageReq.Builder b = new SendUserMessageReq.Builder();
            b.user_id(as.getSessionId());
            b.open_id(as.getPlatOpenId());
            b.client_type(15);
            b.chat_session_id(sessionId);
            b.session_msg(sessionMsg);
            b.open_appid(10001);

            byte[] data = b.build().toByteArray();
            seq = NetworkEngine.shareEngine().sendRequest(chatsvr_cmd_types.CMD_CHATSVR.getValue(),
                    chatsvr_subcmd_types.SUBMCD_SEND_USER_MESSAGE.getValue(), data, sendHandler);

        }
        if (seq >= 0) {
            sentMessages.put("" + seq, m);
        } else {
            m.status = 2;
        }
        /**
         * 无论成功还是失败，都刷新一次
         */

        if (chatListener != null) {
            chatListener.onMessagesChanged();
        }

        return seq >= 0;
    }

    /**
     * Inserts the message at the front of the session's cached list, saves it, and then sets
     * status 1 unless the type is 10002, so the saved row keeps the status from before the call.
     * For a cached conversation, time and preview follow this message whatever its age. notify
     * controls only the chat listener.
     */
    public void addMessage(String sessionId, Message m, boolean notify) {
        Conversation conv = findConversation(sessionId);
        if (conv != null) {
            conv.time = m.time;

            // 更新最后一条消息
            updateLastText(conv, m);
            new ConversationDao(CFContext.getContext(), uin).updateConversation(conv);
            if (conversationListener != null) {
                conversationListener.onConversationsChanged(conversations);
            }
        }
        // getMessages loads the stored history on first use, so the new message lands in front of
        // it.
        List<Message> messages = getMessages(sessionId);
        if (null != messages) {
            messages.add(0, m);
        } else {
            messages = new ArrayList<Message>();
            messages.add(0, m);
            messageCache.put(sessionId, messages);
        }

        // 保存到本地DB
        new MessageDao(CFContext.getContext(), uin).saveMessage(m);

        // Messages of type 10002 keep the status they arrived with.
        if (m.type != 10002) {
            m.status = 1;
        }

        if (notify) {
            if (chatListener != null) {
                chatListener.onMessagesChanged();
            }
        }
    }

    /**
     * 重发已有的消息
     *
     * @param m
     * @param sessionId
     * @param nick
     * @param fromMsg
     * @return
     */
    public boolean sendExistingMessage(Message m, String sessionId, String nick, byte[] fromMsg) {

        // Sends the cached message's content again as text with the given sender info, without
        // adding it to the cache a second time.
        AuthorizeSession as = AuthorizeSession.getInstance();
        ChatSessionMsg sessionMsg = buildTextSessionMsg(m.content, nick, fromMsg);
        int seq = -1;
        if (currentChannelType == 4) {
            ClientSendPublicAccountMessageReq.Builder b = new ClientSendPublicAccountMessageReq.Builder();
            b.user_id(as.getSessionId());
            b.open_id(as.getPlatOpenId());
            b.client_type(15);

            b.open_app_id(sessionId);
            b.session_type(6);
            b.session_msg(sessionMsg);

            byte[] data = b.build().toByteArray();
            seq = NetworkEngine.shareEngine().sendRequest(publicmgrsvr_cmd_types.CMD_PUBLIC_MGR_SVR.getValue(),
                    publicmgrsvr_subcmd_types.SUBCMD_CLIENT_SEND_PUBLIC_ACCOUNT_MSG.getValue(), data, sendHandler);

        } else if (currentChannelType == 2
                || currentChannelType == 5) {
            SendGroupMessageReq.Builder b = new SendGroupMessageReq.Builder();
            b.user_id(as.getSessionId());
            b.open_id(as.getPlatOpenId());
            b.client_type(15);
            b.chat_session_id(sessionId);
            b.session_msg(sessionMsg);

            byte[] data = b.build().toByteArray();
            seq = NetworkEngine.shareEngine().sendRequest(chatsvr_cmd_types.CMD_CHATSVR.getValue(),
                    chatsvr_subcmd_types.SUBMCD_SEND_GROUP_MESSAGE.getValue(), data, sendHandler);

        } else if (currentChannelType == 1) {
            SendUserMessageReq.Builder b = new SendUserMessageReq.Builder();
            b.user_id(as.getSessionId());
            b.open_id(as.getPlatOpenId());
            b.client_type(15);
            b.chat_session_id(sessionId);
            b.session_msg(sessionMsg);
            b.open_appid(10001);

            byte[] data = b.build().toByteArray();
            seq = NetworkEngine.shareEngine().sendRequest(chatsvr_cmd_types.CMD_CHATSVR.getValue(),
                    chatsvr_subcmd_types.SUBMCD_SEND_USER_MESSAGE.getValue(), data, sendHandler);

        }

        sentMessages.put("" + seq, m);
        if (seq >= 0) {
            m.status = 1;
            sentMessages.put("" + seq, m);
        } else {
            m.status = 2;
        }
        if (chatListener != null) {
            chatListener.onMessagesChanged();
        }
        return seq >= 0;
    }

    /**
     * Messages awaiting a send reply, keyed by request sequence as a string. Replies and timeouts
     * for known sequences remove their entries.
     */
    Map<String, Message> sentMessages = new HashMap<String, Message>();
    /**
     * Sends the three send-reply kinds to their result methods by command and subcommand. match
     * accepts every frame.
     */
    MessageHandler sendHandler = new MessageHandler() {

        @Override
        public boolean match(int cmd, int subcmd, int seq) {
            return true;
        }

        @Override
        public void onTimeout(Request req) {
            // A timeout marks the parked message as failed (status 2, progress 0) and refreshes
            // the chat. Unknown sequences are ignored.
            Message m = sentMessages.remove("" + req.sequenceNumber);
            if (m != null) {
                m.status = 2;
                m.progress = 0;
                if (chatListener != null) {
                    chatListener.onMessagesChanged();
                }
            }

        }

        @Override
        public void onMessage(Request req, com.tencent.qt.base.net.Message msg) {
            if (msg.command == chatsvr_cmd_types.CMD_CHATSVR.getValue()) {
                if (msg.subcmd == chatsvr_subcmd_types.SUBMCD_SEND_USER_MESSAGE.getValue()) {
                    onUserSendResult(msg);
                } else if (msg.subcmd == chatsvr_subcmd_types.SUBMCD_SEND_GROUP_MESSAGE.getValue()) {
                    onGroupSendResult(msg);
                }
            } else if (msg.command == publicmgrsvr_cmd_types.CMD_PUBLIC_MGR_SVR.getValue()) {
                if (msg.subcmd == publicmgrsvr_subcmd_types.SUBCMD_CLIENT_SEND_PUBLIC_ACCOUNT_MSG.getValue()) {
                    onPublicSendResult(msg);
                }
            }
        }

    };

    /**
     * On success the message takes the server time when non-zero and the server sequence, gets
     * status 0 and progress 100, and is saved. The sequence goes into the low half of the
     * conversation's cur_msg_seq. A failure marks the message failed. Both listeners refresh even
     * when the sequence is unknown.
     */
    private void onPublicSendResult(com.tencent.qt.base.net.Message msg) {
        try {
            ClientSendPublicAccountMessageRsp resp = QTWire.getWire().parseFrom(msg.payload,
                    ClientSendPublicAccountMessageRsp.class);

            int result = Wire.get(resp.result, ClientSendPublicAccountMessageRsp.DEFAULT_RESULT);
            TLog.v("TagConstants.ChatTag pubroom", "发送result = " + result);
            if (result == 0) {
                // 发送成功，更新数据库中的发送成功
                if (sentMessages.containsKey("" + msg.sequenceNumber)) {

                    Message m = sentMessages.get("" + msg.sequenceNumber);
                    sentMessages.remove("" + msg.sequenceNumber);
                    int time = Wire.get(resp.send_time, ClientSendPublicAccountMessageRsp.DEFAULT_SEND_TIME);
                    int seq = Wire.get(resp.chat_msg_seq, ClientSendPublicAccountMessageRsp.DEFAULT_CHAT_MSG_SEQ);

                    MessageDao md = new MessageDao(CFContext.getContext(), uin);
                    // A zero server time keeps the local send time.
                    if (time != 0) {
                        m.time = new Date(time * 1000L);
                    }
                    m.seq = seq;
                    m.status = 0;
                    m.progress = 100;
                    md.updateMessage(m);

                    Conversation conv = findConversation(m.sessionId);
                    if (conv != null) {
                        MtaReport.reportDailyMessage(conv, m, true, false);

                        conv.time = m.time;
                        // The low half is the pair-id channel, so sending does not disturb the
                        // multi-channel position in the high half.
                        conv.cur_msg_seq = mergeSeq(m.seq, conv.cur_msg_seq, false);
                        new ConversationDao(CFContext.getContext(), uin).updateConversation(conv);

                    }

                    // Using time + 1 orders the thank-you notice after the sent message. It reuses
                    // that message's sequence, so no server sequence is consumed.
                    addSystemMessage(m.sessionId, m.sessionId, false, "谢谢您的反馈，我们会尽快处理！", m.seq, time + 1);
                }
            } else {
                if (sentMessages.containsKey("" + msg.sequenceNumber)) {
                    Message m = sentMessages.get("" + msg.sequenceNumber);
                    m.status = 2;
                    m.progress = 0;
                    sentMessages.remove("" + msg.sequenceNumber);
                }
            }
            if (chatListener != null) {
                chatListener.onMessagesChanged();
            }
            if (conversationListener != null) {
                conversationListener.onConversationsChanged(conversations);
            }
        } catch (IOException e) {
            TLog.printStackTrace(e);
        }
    }

    /**
     * Like onPublicSendResult, but cur_msg_seq is raised to the new sequence only when it is
     * larger, and no system message is added. An IllegalStateException thrown inside is handled
     * like a failure reply.
     */
    private void onUserSendResult(com.tencent.qt.base.net.Message msg) {
        try {
            SendUserMessageResp resp = QTWire.getWire().parseFrom(msg.payload, SendUserMessageResp.class);
            int result = Wire.get(resp.result, SendUserMessageResp.DEFAULT_RESULT);
            if (result == 0) {
                // 发送成功，更新数据库中的发送成功
                if (sentMessages.containsKey("" + msg.sequenceNumber)) {
                    Message m = sentMessages.get("" + msg.sequenceNumber);
                    sentMessages.remove("" + msg.sequenceNumber);
                    int time = Wire.get(resp.send_time, SendUserMessageResp.DEFAULT_SEND_TIME);
                    int seq = Wire.get(resp.chat_msg_seq, SendUserMessageResp.DEFAULT_CHAT_MSG_SEQ);
                    MessageDao md = new MessageDao(CFContext.getContext(), uin);
                    if (time != 0) {
                        m.time = new Date(time * 1000L);
                    }
                    TLog.v("chatuser", "seq = " + seq + ",time = " + time);

                    m.seq = seq;
                    m.status = 0;
                    m.progress = 100;
                    md.updateMessage(m);

                    Conversation conv = findConversation(m.sessionId);
                    if (conv != null) {
                        MtaReport.reportDailyMessage(conv, m, true, false);

                        conv.time = m.time;
                        // Only moves forward, so a late reply for an older send cannot lower the
                        // stored position.
                        if (conv.cur_msg_seq < seq) {
                            conv.cur_msg_seq = seq;
                        }
                        new ConversationDao(CFContext.getContext(), uin).updateConversation(conv);
                    }
                }
            } else {
                if (sentMessages.containsKey("" + msg.sequenceNumber)) {
                    Message m = sentMessages.get("" + msg.sequenceNumber);
                    m.status = 2;
                    m.progress = 0;
                    sentMessages.remove("" + msg.sequenceNumber);
                }
            }
            if (chatListener != null) {
                chatListener.onMessagesChanged();
            }
            if (conversationListener != null) {
                conversationListener.onConversationsChanged(conversations);
            }
        } catch (IOException e) {
            TLog.printStackTrace(e);
        } catch (IllegalStateException e) {
            // The message is marked failed and both listeners refresh, just as for a non-zero
            // result.
            TLog.e("服务器返回result错误", e.getMessage());
            if (sentMessages.containsKey("" + msg.sequenceNumber)) {
                Message m = sentMessages.get("" + msg.sequenceNumber);
                m.status = 2;
                m.progress = 0;
                sentMessages.remove("" + msg.sequenceNumber);
            }
            if (chatListener != null) {
                chatListener.onMessagesChanged();
            }
            if (conversationListener != null) {
                conversationListener.onConversationsChanged(conversations);
            }
        }
    }

    /**
     * Mirrors onUserSendResult for group and LBS group sends.
     */
    private void onGroupSendResult(com.tencent.qt.base.net.Message msg) {
        try {
            SendGroupMessageResp resp = QTWire.getWire().parseFrom(msg.payload, SendGroupMessageResp.class);

            int result = Wire.get(resp.result, SendGroupMessageResp.DEFAULT_RESULT);
            TLog.v("TagConstants.ChatTag", "发送result = " + result);
            if (result == 0) {
                // 发送成功，更新数据库中的发送成功
                if (sentMessages.containsKey("" + msg.sequenceNumber)) {

                    Message m = sentMessages.get("" + msg.sequenceNumber);
                    sentMessages.remove("" + msg.sequenceNumber);
                    int time = Wire.get(resp.send_time, SendGroupMessageResp.DEFAULT_SEND_TIME);
                    int seq = Wire.get(resp.chat_msg_seq, SendGroupMessageResp.DEFAULT_CHAT_MSG_SEQ);
                    MessageDao md = new MessageDao(CFContext.getContext(), uin);
                    if (time != 0) {
                        m.time = new Date(time * 1000L);
                    }
                    TLog.v("TagConstants.ChatTag", "seq = " + seq + ",time = " + time);
                    m.seq = seq;
                    m.status = 0;
                    m.progress = 100;
                    md.updateMessage(m);

                    Conversation conv = findConversation(m.sessionId);
                    if (conv != null) {
                        MtaReport.reportDailyMessage(conv, m, true, false);
                        conv.time = m.time;
                        if (conv.cur_msg_seq < seq) {
                            conv.cur_msg_seq = seq;
                        }
                        new ConversationDao(CFContext.getContext(), uin).updateConversation(conv);
                    }
                }
            } else {
                if (sentMessages.containsKey("" + msg.sequenceNumber)) {
                    Message m = sentMessages.get("" + msg.sequenceNumber);
                    m.status = 2;
                    m.progress = 0;
                    sentMessages.remove("" + msg.sequenceNumber);
                }
            }
            if (chatListener != null) {
                chatListener.onMessagesChanged();
            }
            if (conversationListener != null) {
                conversationListener.onConversationsChanged(conversations);
            }
        } catch (IOException e) {
            TLog.printStackTrace(e);
        } catch (IllegalStateException e) {
            TLog.e("服务器返回result错误", e.getMessage());
            if (sentMessages.containsKey("" + msg.sequenceNumber)) {
                Message m = sentMessages.get("" + msg.sequenceNumber);
                m.status = 2;
                m.progress = 0;
                sentMessages.remove("" + msg.sequenceNumber);
            }
            if (chatListener != null) {
                chatListener.onMessagesChanged();
            }
            if (conversationListener != null) {
                conversationListener.onConversationsChanged(conversations);
            }
        }

    }

    /**
     * Handles replies to read-position updates. A non-zero result is only logged, and timeouts are
     * ignored.
     */
    MessageHandler readedSeqHandler = new MessageHandler() {
        @Override
        public boolean match(int command, int subcmd, int clientType) {
            return false;
        }

        @Override
        public void onTimeout(Request request) {

        }

        @Override
        public void onMessage(Request req, com.tencent.qt.base.net.Message message) {
            // 已读消息上报应答
            if (message.command == chatsvr_cmd_types.CMD_CHATSVR.getValue()
                    && message.subcmd == chatsvr_subcmd_types.SUBMCD_UPDATE_READED_MSG_SEQ.getValue()) {
                try {
                    UpdateReadedMsgSeqResp readedResp = QTWire.getWire().parseFrom(message.payload,
                            UpdateReadedMsgSeqResp.class);
                    if (Wire.get(readedResp.result, UpdateReadedMsgSeqResp.DEFAULT_RESULT).intValue() != 0) {
                        TLog.d("ChatManager", "更新未读消息数目响应解析失败");
                    }
                } catch (IOException e) {
                    TLog.printStackTrace(e);
                }
            }
        }
    };

    /**
     * Serializes a read-position update for the session id and sequence the caller chooses, with
     * client type 15.
     */
    public byte[] buildReadedSeqReq(String sessionId, int seq) {
        AuthorizeSession as = AuthorizeSession.getInstance();
        UpdateReadedMsgSeqReq.Builder b = new UpdateReadedMsgSeqReq.Builder();
        b.user_id(as.getSessionId());
        b.open_id(as.getPlatOpenId());
        b.client_type(15);
        b.chat_session_id(sessionId);
        b.readed_msg_seq(seq);
        byte[] data = b.build().toByteArray();

        return data;
    }

    /**
     * For service conversations, reports the high half under the bare id and the low half under
     * the id with ":" and the own id appended. Example: "p1" with 0x0000000500000009 sends 5 for
     * "p1" and 9 for "p1:u9". Uncached ids send nothing.
     */
    public void sendReadedSeq(String sessionId) {
        Conversation conv = findConversation(sessionId);
        if (conv != null) {
            int readedSeq = 0;
            byte[] data = buildReadedSeqReq(sessionId, (int) extractSeq(conv.cur_msg_seq, true));
            NetworkEngine.shareEngine().sendRequest(chatsvr_cmd_types.CMD_CHATSVR.getValue(),
                    chatsvr_subcmd_types.SUBMCD_UPDATE_READED_MSG_SEQ.getValue(), data, readedSeqHandler);

            readedSeq = (int) extractSeq(conv.cur_msg_seq, false);
            byte[] data2 = buildReadedSeqReq(sessionId + ":" + AuthorizeSession.getInstance().getSessionId(), readedSeq);
            NetworkEngine.shareEngine().sendRequest(chatsvr_cmd_types.CMD_CHATSVR.getValue(),
                    chatsvr_subcmd_types.SUBMCD_UPDATE_READED_MSG_SEQ.getValue(), data2, readedSeqHandler);
        }
    }

    /**
     * Casting to int keeps the low 32 bits, which is where non-service conversations hold their
     * position.
     */
    public void sendReadedSeqSingle(String sessionId) {
        Conversation conv = findConversation(sessionId);
        if (conv != null) {
            byte[] data = buildReadedSeqReq(sessionId, (int) conv.cur_msg_seq);
            NetworkEngine.shareEngine().sendRequest(chatsvr_cmd_types.CMD_CHATSVR.getValue(),
                    chatsvr_subcmd_types.SUBMCD_UPDATE_READED_MSG_SEQ.getValue(), data, readedSeqHandler);
        }
    }

    // 标已阅读
    public void markReaded(String sessionId, int channelType) {
        // Service sessions report both channels; every other type reports one.
        if (channelType == SessionType.SessService.getValue()) {
            sendReadedSeq(sessionId);
        } else {
            sendReadedSeqSingle(sessionId);
        }
    }

    /**
     * Returns false and sends nothing for a null id or a changed uin; otherwise returns true. The
     * known position is the matching half of cur_msg_seq for service sessions and the whole value
     * otherwise. Both request kinds reply to chatMessageHandler.
     */
    public boolean pullMessages(String sessionId, int sessionType) {
        boolean ret = true;
        Conversation conv = null;
        long maxSeq = 0;

        AuthorizeSession as = AuthorizeSession.getInstance();
        if (sessionId == null || as.getUin() != uin) {
            return false;
        }

        // Service ids are mapped to the local conversation id first, because handleSessionMessages
        // stores pair ids under the account id.
        if (sessionType == SessionType.SessService.getValue()) {
            conv = findConversation(getRealSessionId(sessionId));
        } else {
            conv = findConversation(sessionId);
        }

        if (conv != null) {
            if (sessionType == SessionType.SessService.getValue()) {
                boolean isMulti = false;
                if (!sessionId.contains(":")) {
                    isMulti = true;
                }
                maxSeq = extractSeq(conv.cur_msg_seq, isMulti);
            } else {
                maxSeq = conv.cur_msg_seq;
            }

            if (conv.session_type == 5) {

            } else if (conv.session_type == 2) {

            } else {

            }

        }

        // With no conversation, or position 0 as set by openConversation, only the latest messages
        // are requested. Otherwise the server is asked for messages after got_msg_seq.
        if (conv == null || maxSeq == 0) {
            QueryLatestChatMessageReq.Builder b = new QueryLatestChatMessageReq.Builder();
            b.chat_session_id(sessionId);
            b.client_type(15);
            b.user_id(AuthorizeSession.getInstance().getSessionId());
            b.session_type(sessionType);
            byte[] data = b.build().toByteArray();
            // 拉取最新消息协议
            NetworkEngine.shareEngine().sendRequest(chatsvr_cmd_types.CMD_CHATSVR.getValue(),
                    chatsvr_subcmd_types.SUBMCD_QUERY_LATEST_CHAT_MESSAGE.getValue(), data, chatMessageHandler);
        } else {
            // 请求服务器拉消息协议
            QueryChatMessageReq.Builder b2 = new QueryChatMessageReq.Builder();
            b2.chat_session_id(sessionId);
            b2.client_type(15);
            b2.user_id(AuthorizeSession.getInstance().getSessionId());
            b2.session_type(sessionType);
            // For service sessions extractSeq already fits in 32 bits, so the cast loses nothing.
            b2.got_msg_seq((int) maxSeq);
            byte[] data = b2.build().toByteArray();
            NetworkEngine.shareEngine().sendRequest(chatsvr_cmd_types.CMD_CHATSVR.getValue(),
                    chatsvr_subcmd_types.SUBMCD_QUERY_CHAT_MESSAGE.getValue(), data, chatMessageHandler);
        }

        return ret;
    }

    /**
     * Removes the own id from a two-part id on whichever side it appears. With own id "u9",
     * "p1:u9" gives "p1" and "u9:z1" gives "z1". Ids without a colon, or without the own id, come
     * back unchanged, and null stays null.
     */
    private String getRealSessionId(String sessionId) {
        String retrunSessionId = sessionId;
        if (retrunSessionId != null) {
            if (retrunSessionId.contains(":")) {
                String[] tmp = retrunSessionId.split(":");
                if (tmp[1].equals(AuthorizeSession.getInstance().getSessionId())) {
                    retrunSessionId = tmp[0];
                } else if (tmp[0].equals(AuthorizeSession.getInstance().getSessionId())) {
                    retrunSessionId = tmp[1];
                }
            }
        }

        return retrunSessionId;
    }

    /**
     * JSON type 1 becomes local type 2 with the submsg array as text, which extractNewsText reads
     * later. JSON type 0 becomes local type 0 with the title. Other types and JSON errors return
     * null. A non-string title throws ClassCastException to the caller.
     */
    private ChatConstants.MessageData parseMessageData(String data) {
        try {

            ChatConstants.MessageData message = new ChatConstants.MessageData();
            JSONObject object = new JSONObject(data);
            int type = object.getInt("type");
            if (type == 1) {
                message.content = object.getJSONArray("submsg").toString();
                message.type = 2;
                return message;
            } else if (type == 0) {
                message.content = (String) object.get("title");
                message.type = 0;
                return message;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    // 消息推送处理
    private boolean handlePush(com.tencent.qt.base.net.Message msg) {
        // A push may bundle several bodies, each handled by business type, and continue only moves
        // on to the next body. Any exception ends the whole push, so bodies after a failing one
        // are dropped. The method returns true in every case.
        try {

            // The push envelope and ExpressMsg are parsed with WireHelper; the business payloads
            // below use QTWire.
            PushNotify notify = WireHelper.getWire().parseFrom(msg.payload, PushNotify.class);
            TLog.w("TagConstants.ChatTag", "PushNotify size = " + notify.body.size());
            for (ByteString body : notify.body) {
                ExpressMsg expressMsg = WireHelper.getWire().parseFrom(body.toByteArray(), ExpressMsg.class);
                TLog.v("TagConstants.ChatTag", "express type = " + expressMsg.business_type);
                if (Wire.get(expressMsg.business_type, ExpressMsg.DEFAULT_BUSINESS_TYPE) == BusinessType.BUSINESS_TYPE_1V1CHAT_NOTIFY
                        .getValue()) {
                    ReceivedNotify_1v1 received1v1Notify = QTWire.getWire().parseFrom(expressMsg.content.toByteArray(),
                            ReceivedNotify_1v1.class);
                    Wire.get(received1v1Notify.chat_msg_seq, ReceivedNotify_1v1.DEFAULT_CHAT_MSG_SEQ);
                    String sessionId = Wire.get(received1v1Notify.dest_chat_session_id, "");
                    TLog.v("TagConstants.ChatTag", "sessionId = " + sessionId);
                    // One-to-one notices are pulled only when the session id contains the user's
                    // own id.
                    if (sessionId.contains(AuthorizeSession.getInstance().getSessionId())) {
                        pullMessages(sessionId, SessionType.Sess1VS1.getValue());
                    } else {
                        TLog.v("TagConstants.ChatTag", "session Id error = " + sessionId);
                    }
                    if (conversationListener != null) {
                        conversationListener.onConversationsChanged(conversations);
                    }
                } else if (Wire.get(expressMsg.business_type, ExpressMsg.DEFAULT_BUSINESS_TYPE) == BusinessType.BUSINESS_TYPE_MULTICHAT_NOTIFY
                        .getValue()) {
                    ReceivedNotify_group receivedNotify = QTWire.getWire().parseFrom(expressMsg.content.toByteArray(),
                            ReceivedNotify_group.class);
                    String senderId = Wire.get(receivedNotify.sender_id, "");
                    String sessionId = Wire.get(receivedNotify.dest_chat_session_id, "");
                    TLog.v("TagConstants.ChatTag", "sessionId = " + sessionId);
                    AuthorizeSession.getInstance().getSessionId();
                    pullMessages(sessionId, SessionType.SessMultiUser.getValue());
                    // 如果自己加入了新的会话，则通知界面更新数据
                    if (conversationListener != null) {
                        conversationListener.onConversationsChanged(conversations);
                    }

                } else if (Wire.get(expressMsg.business_type, ExpressMsg.DEFAULT_BUSINESS_TYPE) == BusinessType.BUSINESS_TYPE_RECEIVED_NOTIFY
                        .getValue()) {
                    ReceivedNotify receivedNotify = QTWire.getWire().parseFrom(expressMsg.content.toByteArray(),
                            ReceivedNotify.class);
                    String sessionId = Wire.get(receivedNotify.chat_session_id, "");
                    // This notice carries its own session type, so it can trigger a pull of any
                    // session kind, including service sessions.
                    int sessionType = Wire.get(receivedNotify.session_type, ReceivedNotify.DEFAULT_SESSION_TYPE);
                    TLog.v("TagConstants.ChatTag", "sessionId = " + sessionId);
                    pullMessages(sessionId, sessionType);
                    if (conversationListener != null) {
                        conversationListener.onConversationsChanged(conversations);
                    }
                }

                // 收到群成员变更的消息通知
                else if (Wire.get(expressMsg.business_type, ExpressMsg.DEFAULT_BUSINESS_TYPE) == BusinessType.BUSINESS_TYPE_MODIFY_CHAT_MEMBER_MOTIFY
                        .getValue()) {
                    ModeifyChatMemberNotifyMsgInfo info = QTWire.getWire().parseFrom(expressMsg.content.toByteArray(),
                            ModeifyChatMemberNotifyMsgInfo.class);
                    String sessionId = Wire.get(info.chat_session_id, "");
                    int addCount = Wire.get(info.chat_member_num, ModeifyChatMemberNotifyMsgInfo.DEFAULT_CHAT_MEMBER_NUM)
                            .intValue();
                    String uuid = Wire.get(info.user_id, "");
                    int optype = Wire.get(info.op_type, ModeifyChatMemberNotifyMsgInfo.DEFAULT_OP_TYPE).intValue();
                    // Only cached sessions are refreshed from the network.
                    // conversationDataListener then copies the new member list into the cached
                    // conversation.
                    if (findConversation(sessionId) != null) {
                        // 从服务器拉取新的会话信息
                        DataCenter.getInstance().getConversationFrom(sessionId, conversationDataListener,
                                DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_NET);
                    } else {
                        continue;
                    }
                } else if (Wire.get(expressMsg.business_type, ExpressMsg.DEFAULT_BUSINESS_TYPE) == BusinessType.BUSINESS_TYPE_SNS_MSGBOX_NOTIFY
                        .getValue()) {
                    // The message-box event is published before the body is parsed, so it fires
                    // even if parsing fails afterwards.
                    notifyMsgBox();
                    SNSMsgBoxNotify receivedNotify = QTWire.getWire().parseFrom(expressMsg.content.toByteArray(),
                            SNSMsgBoxNotify.class);
                    if (Wire.get(receivedNotify.action, SNSMsgBoxNotify.DEFAULT_ACTION).intValue() == SNSOpAction.ActAgree
                            .getValue()) {
                        String from_user_id = Wire.get(receivedNotify.from_user_id, "");
                        String to_user_id = Wire.get(receivedNotify.to_user_id, "");
                        // action类型为好友已被同意
                        if (from_user_id.equals(AuthorizeSession.getInstance().getSessionId())) {
                            // When one's own friend request was accepted, the accepting user is
                            // added to the local friend list.
                            SNSFriendList userlist = (SNSFriendList) DataCenter.getInstance().getFriendsSummary(null,
                                    DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_LOCAL);
                            userlist.addUser(to_user_id);
                        }
                    }
                } else if (Wire.get(expressMsg.business_type, ExpressMsg.DEFAULT_BUSINESS_TYPE) == BusinessType.BUSINESS_TYPE_SNS_CHANGED
                        .getValue()) {
                    SNSChanged snsChanged = QTWire.getWire().parseFrom(expressMsg.content.toByteArray(),
                            SNSChanged.class);
                    List<String> del_users = Wire.get(snsChanged.del_user_list, SNSChanged.DEFAULT_DEL_USER_LIST);
                    if (del_users.size() > 0) {
                        ArrayList<String> del_list = new ArrayList<String>();
                        for (String user : del_users
                        ) {
                            // Ids containing "GROUP" are left out of friend-list updates, for
                            // removals and additions alike.
                            if (!user.contains("GROUP")) {
                                del_list.add(user);
                            }
                        }
                        SNSFriendList userlist = (SNSFriendList) DataCenter.getInstance().getFriendsSummary(null,
                                DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_LOCAL);
                        userlist.removeUserListFromLocal(del_list);
                    }
                    List<String> add_users = Wire.get(snsChanged.add_user_list, SNSChanged.DEFAULT_ADD_USER_LIST);
                    if (add_users.size() > 0) {
                        ArrayList<String> add_list = new ArrayList<String>();
                        for (String user : add_users
                                ) {
                            if (!user.contains("GROUP")) {
                                add_list.add(user);
                            }
                        }
                        SNSFriendList userlist = (SNSFriendList) DataCenter.getInstance().getFriendsSummary(null,
                                DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_LOCAL);
                        userlist.addUserList(add_list);
                    }
                } else if (Wire.get(expressMsg.business_type, ExpressMsg.DEFAULT_BUSINESS_TYPE) == BusinessType.BUSINESS_TYPE_KICK_OUT_SESSION_NOTIFY
                        .getValue()) {
                    KickOutChatSessionNotifyMsgInfo kickOutChatSessionNotifyMsgInfo = QTWire.getWire().parseFrom(
                            expressMsg.content.toByteArray(), KickOutChatSessionNotifyMsgInfo.class);
                    String sessionId = Wire.get(kickOutChatSessionNotifyMsgInfo.chat_session_id, "");
                    if (sessionId != null) {
                        markKickedOff(sessionId);
                    }
                } else if (Wire.get(expressMsg.business_type, ExpressMsg.DEFAULT_BUSINESS_TYPE) == BusinessType.BUSINESS_TYPE_MODIFY_CHAT_NAME_NOTIFY
                        .getValue()) {
                    ModifyChatNameNotifyMsgInfo modifyChatNameNotifyMsgInfo = QTWire.getWire().parseFrom(
                            expressMsg.content.toByteArray(), ModifyChatNameNotifyMsgInfo.class);
                    String sessionId = Wire.get(modifyChatNameNotifyMsgInfo.chat_session_id, "");
                    String new_name = Wire.get(modifyChatNameNotifyMsgInfo.new_session_name,
                            ModifyChatNameNotifyMsgInfo.DEFAULT_NEW_SESSION_NAME).utf8();
                    // Empty names are ignored, so a blank notice cannot wipe a title.
                    if (!new_name.equals("")) {
                        renameConversation(sessionId, new_name);
                    }

                } else if (Wire.get(expressMsg.business_type, ExpressMsg.DEFAULT_BUSINESS_TYPE) == BusinessType.BUSINESS_TYPE_SEND_TIP
                        .getValue()) {
                    TipExpressMsg tipExpressMsg = QTWire.getWire().parseFrom(expressMsg.content.toByteArray(), TipExpressMsg.class);
                    String publicAccountId = Wire.get(tipExpressMsg.public_account_id, "");
                    int isRed = Wire.get(tipExpressMsg.red_dot_flag, TipExpressMsg.DEFAULT_RED_DOT_FLAG);
                    int isMulti = Wire.get(tipExpressMsg.global_or_private, TipExpressMsg.DEFAULT_GLOBAL_OR_PRIVATE);
                    // Flag 1 pulls the bare account id, which handleSessionMessages treats as the
                    // multi channel. Any other value pulls the sorted pair id with the own id.
                    boolean is_multi = isMulti == 1 ? true : false;
                    TLog.v("TagConstants.ChatTag", "isMulti:" + isMulti);
                    // 拉一下响应的会话
                    if (is_multi) {
                        pullMessages(publicAccountId, SessionType.SessService.getValue());
                    } else {
                        pullMessages(buildSessionId(publicAccountId, AuthorizeSession.getInstance().getSessionId()),
                                SessionType.SessService.getValue());

                    }
                    if (conversationListener != null) {
                        conversationListener.onConversationsChanged(conversations);
                    }

                } else if (Wire.get(expressMsg.business_type, ExpressMsg.DEFAULT_BUSINESS_TYPE) == BusinessType.BUSINESS_TYPE_UPDATE_READED_MSG_SEQ_NOTIFY
                        .getValue()) {
                    UpdateReadedMsgSeqNotify readedMsgSeqNotify = QTWire.getWire().parseFrom(
                            expressMsg.content.toByteArray(), UpdateReadedMsgSeqNotify.class);
                    String suuid = Wire.get(readedMsgSeqNotify.user_id, "");
                    String openid = Wire.get(readedMsgSeqNotify.open_id, "");
                    int clientType = Wire.get(readedMsgSeqNotify.client_type,
                            UpdateReadedMsgSeqNotify.DEFAULT_CLIENT_TYPE).intValue();
                    String keyId = Wire.get(readedMsgSeqNotify.chat_session_id, "");
                    int seq = Wire.get(readedMsgSeqNotify.readed_msg_seq, UpdateReadedMsgSeqNotify.DEFAULT_READED_MSG_SEQ)
                            .intValue();
                    String myUuid = AuthorizeSession.getInstance().getSessionId();
                    // Unread counts are cleared only for read reports from the same user sent by a
                    // client type other than 15, the type this manager sends itself. The reported
                    // sequence is passed along, but clearUnreadNum does not use it.
                    if (myUuid.equals(suuid) && 15 != clientType) {
                        // 其他终端已读，清空未读数
                        clearUnreadNum(keyId, seq);
                    } else {
                        continue;
                    }
                } else if (Wire.get(expressMsg.business_type, ExpressMsg.DEFAULT_BUSINESS_TYPE) == BusinessType.BUSINESS_TYPE_CF_RARE_ITEM_REWARD_NOTIFY
                        .getValue()) {
                    CFappBroadcastMsg cFappBroadcastMsg = QTWire.getWire().parseFrom(
                            expressMsg.content.toByteArray(), CFappBroadcastMsg.class);
                    // Tips are added only while lottery messages are enabled in ConfigManager.
                    if (cFappBroadcastMsg != null && ConfigManager.getInstance().isLotteryMsgEnabled()) {
                        TipsManager.getInstance().addTips(cFappBroadcastMsg);
                    }
                } else if (Wire.get(expressMsg.business_type, ExpressMsg.DEFAULT_BUSINESS_TYPE)
                            == BusinessType.BUSINESS_TYPE_CF_EASTER_EGG.getValue()) {
                    TLog.v("ChatManager", "chrismas lottery BroadcastMessage");
                    String chrisMsgValue = Wire.get(expressMsg.content, ExpressMsg.DEFAULT_CONTENT).utf8();
                    TLog.v("ChatManager", "content :" + chrisMsgValue);
                    if (!TextUtils.isEmpty(chrisMsgValue)) {
                        //圣诞节彩蛋活动的消息
                        int activityAppearPosition = -1;
                        // Only these two exact strings select a position. Anything else is
                        // ignored, and nothing is shown while an activity tip is already showing.
                        if (chrisMsgValue.equals("EasterEgg")) {
                            activityAppearPosition = 1;//彩蛋
                        } else if (chrisMsgValue.equals("HongBao")) {
                            activityAppearPosition = 2;//红包
                        }
                        if (activityAppearPosition > 0 && !TipsManager.getInstance().isActivityTipsShowing()) {
                            TipsManager.getInstance().showActivityTips(activityAppearPosition);
                        }
                    }

                } else if (Wire.get(expressMsg.business_type, ExpressMsg.DEFAULT_BUSINESS_TYPE) == BusinessType.BUSINESS_TYPE_CF_APP_LEVEL_UPGRADE_MSG_NOTIFY
                        .getValue()) {
                    UserLevelUpGradeBroadCastMsg cFUserLevelUpGradeMsg = QTWire.getWire().parseFrom(
                            expressMsg.content.toByteArray(), UserLevelUpGradeBroadCastMsg.class);
                    String uuid = Wire.get(cFUserLevelUpGradeMsg.uuid, UserLevelUpGradeBroadCastMsg.DEFAULT_UUID).utf8();
                    // A level event is published only when the upgraded uuid is the user's own.
                    if (uuid.equals(AuthorizeSession.getInstance().getSessionId())) {
                        int newLevel = Wire.get(cFUserLevelUpGradeMsg.new_level, UserLevelUpGradeBroadCastMsg.DEFAULT_NEW_LEVEL).intValue();
                        TLog.w("ScoreDataLoader", "upgrade to new level:" + newLevel);
                        LevelUpgradeEvent event = new LevelUpgradeEvent();
                        event.level = newLevel;
                        NotificationCenter.defaultCenter().publish(event);
                    } else {
                        continue;
                    }
                } else if (Wire.get(expressMsg.business_type, ExpressMsg.DEFAULT_BUSINESS_TYPE) == BusinessType.BUSINESS_TYPE_KICK_OFF_USER_NOTIFY
                        .getValue()) {
                    // This body has its own try, so a bad kick-off payload skips only this notice.
                    // The message text is published in a KickOutEvent.
                    try {
                        String message = WireHelper.getWire().parseFrom(expressMsg.content.toByteArray(), KickUser.class)
                                .message_info.utf8();
                        NotificationCenter.defaultCenter().publish(new LoginEvent.KickOutEvent(message));
                    } catch (Exception e) {
                        TLog.printStackTrace(e);
                    }
                }
            }
            return true;
        } catch (Exception e) {
            TLog.printStackTrace(e);
        }
        return true;
    }

    /**
     * For cached conversations of local type 2 or 5, adds a local notice of type 10001, saves it,
     * puts it at the front of the cache, makes it the preview and refreshes both listeners. Other
     * sessions are ignored.
     */
    private void markKickedOff(String sessionId) {
        Conversation conv = findConversation(sessionId);
        TLog.i("ChatManager", "setConversationLastMsgKickOff " + sessionId + " " + conv);
        if (conv != null && (conv.session_type == 2 || conv.session_type == 5)) {
            List<Message> msgs = messageCache.get(sessionId);
            if (msgs == null) {
                msgs = new ArrayList<>();
                messageCache.put(sessionId, msgs);
            }
            MessageDao md = new MessageDao(CFContext.getContext(), uin);

            Message last = md.getLatestMessage(sessionId);

            Message m = new Message();
            m.sessionId = sessionId;
            m.type = 10001;
            m.content = CFContext.getContext().getString(R.string.notice_not_in_chat_group);
            m.time = new Date();

            // The notice reuses the newest stored message's sequence and sits one millisecond
            // after it, so it sorts last without taking a new server sequence. With no stored
            // message it keeps the current time and its default sequence.
            if (last != null) {
                m.seq = last.seq;
                if (last.time != null) {
                    m.time = new Date(last.time.getTime() + 1);
                }
            }
            md.saveMessage(m);

            msgs.add(0, m);
            updateLastText(conv, m);

            new ConversationDao(CFContext.getContext(), uin).updateConversation(conv);
            if (chatListener != null) {
                chatListener.onMessagesChanged();
            }

            if (conversationListener != null) {
                conversationListener.onConversationsChanged(conversations);
            }
        }
    }

    @Override
    public void onBroadcast(com.tencent.qt.base.net.Message msg) {
        // Repeats the check from match, so frames of any other kind are ignored even if delivered
        // here.
        if (msg.command == serviceproxy_cmd_types.CMD_SERVICEPROXY.getValue()
                && msg.subcmd == serviceproxy_subcmd.SUBCMD_SERVICEPROXY_PUSH.getValue()) {
            handlePush(msg);
        }
    }

    /**
     * 重新拉取会话
     *
     * @param sessionIds
     * @param sessionTypes
     */
    public void fetchSessions(List<String> sessionIds, List<Integer> sessionTypes) {
        // The two lists are paired by index, so sessionTypes must be at least as long as
        // sessionIds.
        for (int index = 0; index < sessionIds.size(); index++) {
            pullMessages(sessionIds.get(index), sessionTypes.get(index));
        }
    }

    /**
     * 清空未读消息数
     *
     * @param keyId
     * @param seq
     */
    private void clearUnreadNum(String keyId, int seq) {
        // Null or empty ids return at once.
        if (null == keyId || keyId.isEmpty()) {
            return;
        }
        Conversation conv = findConversation(keyId);
        if (conv != null) {
            // Only local types 1, 2 and 5 are zeroed. Other types keep their count, but their row
            // is still rewritten and the listener still fires.
            if (conv.session_type == 2
                    || conv.session_type == 5
                    || conv.session_type == 1) {
                conv.unReadNum = 0;
            }
            new ConversationDao(CFContext.getContext(), uin).updateConversation(conv);
            if (conversationListener != null) {
                conversationListener.onConversationsChanged(conversations);
            }
        }

    }

    /**
     * Publishes a new MsgBoxEvent that carries no data.
     */
    private void notifyMsgBox() {
        MsgBoxEvent msgBoxEvent = new MsgBoxEvent();
        NotificationCenter.defaultCenter().publish(msgBoxEvent);
    }

    /**
     * Renames only cached conversations, persists the change, refreshes the list and publishes a
     * ModifyChatNameEvent. Unknown ids are ignored.
     */
    private void renameConversation(String uuid, String name) {
        Conversation conv = findConversation(uuid);
        if (conv != null) {
            conv.session_name = name;
            new ConversationDao(CFContext.getContext(), uin).updateConversation(conv);
            if (conversationListener != null) {
                conversationListener.onConversationsChanged(conversations);
            }

            ModifyChatNameEvent event = new ModifyChatNameEvent();
            event.sessionId = uuid;
            event.newName = name;
            NotificationCenter.defaultCenter().publish(event);
        }

    }

    /**
     * Runs when DataCenter reports the public-account list. It repeats the two pulls per account
     * from reloadSessions, so accounts already pulled there are pulled again. Errors are ignored.
     */
    DataCenter.DataListener pubroomListener = new DataCenter.DataListener() {

        @Override
        public void onDataStateChanged(BaseCacheData data, BaseCacheData.DataState dataState) {
            // Only the success state acts; other states leave pubroomList unchanged.
            if (dataState == BaseCacheData.DataState.DataStateSUCCESS) {
                pubroomList = (PubroomList) data;
                for (int i = 0; i < pubroomList.size(); i++) {
                    String iPubRoom = pubroomList.get(i);
                    pullMessages(iPubRoom, SessionType.SessService.getValue());
                    pullMessages(buildSessionId(iPubRoom, AuthorizeSession.getInstance().getSessionId()),
                            SessionType.SessService.getValue());
                }
            }
        }

        @Override
        public void onError(int i) {
        }
    };

    /**
     * Handles the network copy requested after a member-change push. Conversations no longer
     * cached are ignored, and errors are dropped.
     */
    DataCenter.DataListener conversationDataListener = new DataCenter.DataListener() {

        @Override
        public void onDataStateChanged(BaseCacheData data, BaseCacheData.DataState dataState) {
            if (dataState == BaseCacheData.DataState.DataStateSUCCESS) {
                Conversation newConv = (Conversation) data;
                Conversation oldConv = findConversation(newConv.session_id);
                if (oldConv != null) {
                    // Only the dst uuid list is copied. Name, times and unread count of the cached
                    // conversation stay as they were.
                    oldConv.setDstUuid(newConv.getDstUuid());
                    new ConversationDao(CFContext.getContext(), uin).updateConversation(oldConv);
                    if (conversationListener != null) {
                        conversationListener.onConversationsChanged(conversations);
                    }
                }

            }
        }

        @Override
        public void onError(int i) {

        }
    };
}
