/*
 * Keeps one process-wide chat room session, whose room id, business id and type, room-id prefix
 * and nickname are set from outside and read by every later request. Outgoing text becomes a local
 * GroupChatMsg carrying an encoded SendChatMsgReq; it is shown at once through the chat listener
 * unless the biz type is the social-alive one, then sent half a second later on a serial worker,
 * and the reply handler reports the result code and signals room closure. Once bindBroadcast is
 * called, incoming broadcasts are filtered, converted and put at the front of a shared list, which
 * getSortedMessages returns in time order. A Handler-driven hello task keeps the room alive, and a
 * per-room list of users whose broadcasts are dropped is kept in memory and in Pool.
 */
package com.tencent.qt.sns.chatroom;

import android.os.Handler;
import android.text.TextUtils;

import com.qt.qq.chatroommgrsvr.ChatRoomHelloReq;
import com.qt.qq.chatroommgrsvr.chatroom_biz_type;
import com.squareup.wire.Wire;
import com.tencent.common.config.AppConfig;
import com.tencent.common.log.TLog;
import com.tencent.common.thread.MainLooper;
import com.tencent.common.thread.TaskConsumer;
import com.tencent.common.util.ByteStringUtils;
import com.tencent.common.util.NumberUtils;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.net.MessageHandler;
import com.tencent.qt.base.net.NetworkEngine;
import com.tencent.qt.base.net.Request;
import com.tencent.qt.base.protocol.chatroommsgsvr.ChatRoomMsgBroadcast2Client;
import com.tencent.qt.base.protocol.chatroommsgsvr.ChatRoomMsgInfo;
import com.tencent.qt.base.protocol.chatroommsgsvr.SendChatMsgReq;
import com.tencent.qt.base.protocol.chatroommsgsvr.SendChatMsgRsp;
import com.tencent.qt.base.protocol.chatroommsgsvr.chatroommsgsvr_cmd_types;
import com.tencent.qt.base.protocol.chatroommsgsvr.chatroommsgsvr_push_flag_types;
import com.tencent.qt.base.protocol.chatroommsgsvr.chatroommsgsvr_result;
import com.tencent.qt.base.protocol.chatroommsgsvr.chatroommsgsvr_subcmd_types;
import com.tencent.qt.base.protocol.gamecycle.MsgType;
import com.tencent.qt.base.protocol.serviceproxy.ChatRoomHello;
import com.tencent.qt.sns.broadcast.BroadcastCenter;
import com.tencent.qt.sns.chatroom.protocol.ChatRoomHelloProtocol;
import com.tencent.qt.sns.chatroom.protocol.ChatRoomParam;
import com.tencent.qt.sns.chatroom.protocol.EnterChatRoomProtocol;
import com.tencent.qt.sns.chatroom.protocol.JoinChatRoomProtocol;
import com.tencent.qt.sns.chatroom.protocol.QuitChatRoomProtocol;
import com.tencent.qt.sns.chatroom.protocol.SetMsgPushFlagProtocol;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.utils.PBDataUtils;
import com.tencent.qt.sns.zone.AccountRole;
import com.tencent.tgp.cache.Pool;
import com.tencent.tgp.network.ProtocolCallback;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import okio.ByteString;

public class ChatRoomManager {

    private static final String TAG = "ChatRoomManager";

    /**
     * Created lazily by the synchronized getInstance, so concurrent first calls still produce a
     * single instance.
     */
    private static ChatRoomManager instance;
    private OnChatListener chatListener;
    private IChatRoomStatusListener statusListener;

    //聊天室广播数据
    private String chatId;
    private String bizId;
    private int bizType;
    /**
     * Broadcasts whose chat_room_id does not start with this prefix are logged and discarded.
     */
    private String roomIdPrefix;
    private String nickName;

    /**
     * Only the match biz type reads this: a broadcast whose content equals an entry is shown as
     * the user's own message, and one occurrence of that entry is removed.
     */
    private List<String> pendingSelfTexts = new LinkedList<>();

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    public void setBizType(int bizType) {
        this.bizType = bizType;
    }

    public void setRoomIdPrefix(String roomIdPrefix) {
        this.roomIdPrefix = roomIdPrefix;
    }

    private ChatRoomManager() {
    }

    public synchronized static ChatRoomManager getInstance() {
        if (instance == null) instance = new ChatRoomManager();
        return instance;
    }

    public void setChatListener(OnChatListener listener) {
        this.chatListener = listener;
    }

    public void setStatusListener(IChatRoomStatusListener statusListener) {
        this.statusListener = statusListener;
    }

    private void notifyMessages(List<GroupChatMsg> msgs) {
        if (chatListener != null) {
            chatListener.onChatMessages(msgs);
        }
    }

    public interface OnChatListener {
        void onChatMessages(List<GroupChatMsg> msgs);
    }

    public interface IChatRoomStatusListener {
        void onRoomClosed();
    }

    public interface SendMsgCallback {
        void onResult(int code, String msg);
    }

    /**
     * Returns false without sending when chatId is null or the session is not ready. True only
     * means the send was scheduled; the outcome comes later through the callback.
     */
    public boolean sendMsg(String teammateId, String msgContent, SendMsgCallback callback) {
        boolean result = true;
        if (chatId == null) {
            TLog.debug(TAG, "sendMsg chatId is null");
            result = false;
        } else if (!isUserReady()) {
            TLog.e(TAG, "openId or uuid is null");
            result = false;
        } else {
            final GroupChatMsg msg = buildChatMsg(teammateId, msgContent);
            // For the social-alive biz type the message is not stored locally, and listeners get
            // an empty list instead.
            if (bizType != chatroom_biz_type.BIZ_TYPE_CHAT_ROOM_TGP_SOCIAL_ALIVE.getValue()) {
                addMessage(msg);
                // An anonymous ArrayList subclass whose initializer adds the single new message.
                notifyMessages(new ArrayList<GroupChatMsg>() {
                    {
                        add(msg);
                    }
                });
            } else {
                notifyMessages(new ArrayList<GroupChatMsg>());
            }
            // The payload was encoded when the message was built, so changes to chatId or bizType
            // during the 500 ms delay do not affect it. executeSerially keeps sends in the order
            // they were queued.
            MainLooper.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    TaskConsumer.getInstance().executeSerially(new Runnable() {
                        @Override
                        public void run() {
                            sendChatMsgRequest(msg, callback);
                        }
                    });
                }
            }, 500);
        }
        return result;
    }

    private GroupChatMsg buildChatMsg(String teammateId, String msgContent) {
        GroupChatMsg msg = new GroupChatMsg();
        // Fits in a non-negative int. For example, 4294967300 % 2147483647 = 6. Two messages built
        // in the same millisecond get the same id.
        int localMsgId = (int) (System.currentTimeMillis() % Integer.MAX_VALUE);
        msg.localMsgId = localMsgId;
        msg.senderId = AuthorizeSession.getInstance().getSessionId();
        // The icon field holds the platform open id rather than an image reference.
        msg.senderIcon = AuthorizeSession.getInstance().getPlatOpenId();
        msg.content = msgContent;
        msg.senderName = nickName == null ? "" : nickName;
        msg.origin = GroupChatMsg.ORIGIN_SELF;
        msg.msgType = MsgType.MSG_TYPE_DEFAULT.getValue();
        msg.sendTime = new Date();
        msg.teamId = teammateId;


        // Stays 0 when no game profile is selected.
        int areaId = 0;
        AccountRole.GameProfile profile = AuthorizeSession.getInstance().getSelectedGameProfile();
        if (profile != null) areaId = profile.getAreaId();

        SendChatMsgReq.Builder builder = new SendChatMsgReq.Builder();
        builder.biz_id = (toByteString(bizId));
        builder.area_id = (areaId);
        builder.biz_type = (bizType);
        // The same client type 15 is passed by the enter, join, quit, push-flag and hello
        // requests.
        builder.client_type = (15);
        builder.user_id = (AuthorizeSession.getInstance().getSessionId());
        builder.chat_room_id = (toByteString(chatId));

        ChatRoomMsgInfo.Builder msginfo = new ChatRoomMsgInfo.Builder();
        msginfo.msg_content = (toByteString(msgContent));
        msginfo.sender_id = (AuthorizeSession.getInstance().getSessionId());
        // Uses the already defaulted senderName, so a null nickname is sent as an empty string.
        msginfo.sender_name = (toByteString(msg.senderName));
        msginfo.client_send_timestamp = (System.currentTimeMillis());
        // The timestamp is in seconds here, while client_send_timestamp above is in milliseconds.
        // Each comes from a separate clock read.
        msginfo.send_timestamp = ((int) (System.currentTimeMillis() / 1000));
        msginfo.team_id = (ByteStringUtils.encodeUtf8(teammateId));
        builder.chat_msg = (msginfo.build());

        // The request is serialized once here and stored on the message, so sendChatMsgRequest
        // only has to forward the bytes.
        msg.encodedPayload = builder.build().toByteArray();
        return msg;
    }

    /**
     * Newest entries sit at index 0 because addMessage inserts at the front. The 500 is only the
     * initial capacity; the list itself is not capped.
     */
    private ArrayList<GroupChatMsg> messages = new ArrayList<>(500);

    private void addMessage(GroupChatMsg msg) {
        messages.add(0, msg);
    }

    /**
     * Takes the 500 most recently added messages and returns them oldest first by sendTime. For
     * example, with 600 stored, the 100 earliest added are left out. The result is sorted as a
     * copy because subList is a view, and sorting it would reorder the stored list.
     */
    public List<GroupChatMsg> getSortedMessages() {
        TLog.debug(TAG, "msg size:" + messages.size());
        List<GroupChatMsg> tempMsgs;
        if (messages.size() > 500) {
            tempMsgs = messages.subList(0, 500);
        } else {
            tempMsgs = messages;
        }

        ArrayList<GroupChatMsg> sortedMsgs = new ArrayList<>(tempMsgs);
        Collections.sort(sortedMsgs, new Comparator<GroupChatMsg>() {
            @Override
            public int compare(GroupChatMsg lhs, GroupChatMsg rhs) {
                return compareByTime(lhs, rhs);
            }

            public int compareByTime(GroupChatMsg lhs, GroupChatMsg rhs) {
                return lhs.sendTime.compareTo(rhs.sendTime);
            }

        });
        return sortedMsgs;
    }

    /**
     * Sends with the CF send subcommand and returns whatever the network engine returns for the
     * request.
     */
    private int sendChatMsgRequest(GroupChatMsg msg, SendMsgCallback callback) {
        return NetworkEngine.shareEngine().sendRequest(
                chatroommsgsvr_cmd_types.CMD_CHAT_ROOM_MSG_SVR.getValue(),
                chatroommsgsvr_subcmd_types.SUBCMD_SEND_CHAT_MGS_CF.getValue(), msg.encodedPayload,
                new SendResultHandler(callback));

    }

    /**
     * One instance is created per send, so each reply reaches the callback of its own message.
     */
    private class SendResultHandler implements MessageHandler {

        private String errMsg;
        private SendMsgCallback callback;

        private SendResultHandler(SendMsgCallback cb) {
            this.callback = cb;
        }

        @Override
        public boolean match(int cmd, int subcmd, int seq) {
            return true;
        }

        @Override
        public void onTimeout(Request request) {
            // Reports code -2. errMsg is still unset at this point, so the callback gets a null
            // message.
            if (request != null) {
                notifyResult(-2);
            }
        }

        @Override
        public void onMessage(Request request, Message msg) {
            int command = msg.command;
            if (command == chatroommsgsvr_cmd_types.CMD_CHAT_ROOM_MSG_SVR.getValue()) {
                int sub_command = msg.subcmd;
                // Both the plain and the CF send subcommands are parsed as SendChatMsgRsp.
                if (sub_command == chatroommsgsvr_subcmd_types.SUBCMD_SEND_CHAT_MGS.getValue()
                        || sub_command == chatroommsgsvr_subcmd_types.SUBCMD_SEND_CHAT_MGS_CF.getValue()) {
                    try {
                        Wire wire = new Wire();
                        SendChatMsgRsp result = wire.parseFrom(msg.payload, SendChatMsgRsp.class);
                        // A reply without a result field falls back to DEFAULT_RESULT.
                        int code = Wire.get(result.result, SendChatMsgRsp.DEFAULT_RESULT);
                        errMsg = ByteStringUtils.utf8OrEmpty(result.err_msg);
                        handleSendResult(msg.sequenceNumber, code, NumberUtils.getIntValue(result.send_timestamp));
                        notifyResult(code);
                    } catch (Exception e) {
                        TLog.logException(e);
                    }
                }
            }
        }

        private void notifyResult(int result) {
            if (callback != null) {
                callback.onResult(result, errMsg);
            }
        }

        /**
         * Only RESULT_CHAT_ROOM_CLOSED has an effect, which is to tell the status listener. After
         * any result, listeners get an empty list so they can refresh.
         */
        private void handleSendResult(int seqId, int result, int timeStampSec) {
            if (result == chatroommsgsvr_result.RESULT_OK.getValue()) {
                // TODO: 暂不检测发送结果
            } else {
                if (result == chatroommsgsvr_result.RESULT_CHAT_ROOM_CLOSED.getValue()) {
                    if (statusListener != null) {
                        statusListener.onRoomClosed();
                    }
                }
            }
            notifyMessages(new ArrayList<GroupChatMsg>());
        }
    }

    /**
     * Encodes as UTF-8. The catch only guards the checked exception, and its fallback is an empty
     * ByteString.
     */
    public ByteString toByteString(String str) {
        ByteString result;
        try {
            result = ByteString.of(str.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            result = ByteString.EMPTY;
        }
        return result;
    }


    /**
     * Incoming messages are only received between this call and unbindBroadcast, and both must use
     * the same listener key.
     */
    public void bindBroadcast() {
        TLog.debug(TAG, "bindBroadcast");
        BroadcastCenter.getInstance().addListener(4, broadcastListener);
    }

    public void unbindBroadcast() {
        TLog.debug(TAG, "unbindBroadcast");
        BroadcastCenter.getInstance().removeListener(4, broadcastListener);
    }

    /**
     * Clears only the stored history; pendingSelfTexts and the filtered-user map are kept.
     */
    public void clearMessages() {
        messages.clear();
    }

    private BroadcastCenter.BroadcastListener broadcastListener = new BroadcastCenter.BroadcastListener() {
        @Override
        public void onReceive(int command, byte[] payload) {
            ChatRoomMsgBroadcast2Client result = null;
            try {
                // A payload that cannot be parsed leaves result null, so the message is logged and
                // nothing else happens.
                result = PBDataUtils.parseMessage(payload, ChatRoomMsgBroadcast2Client.class);
            } catch (Exception e) {
                TLog.logException(e);
            }

            if (result != null && ByteStringUtils.utf8OrEmpty(result.chat_room_id).startsWith(roomIdPrefix)) {
                // A broadcast without msg_list yields the default list, and listeners then receive
                // an empty list.
                List<ChatRoomMsgInfo> msgList = Wire.get(result.msg_list,ChatRoomMsgBroadcast2Client.DEFAULT_MSG_LIST);
                final List<GroupChatMsg> msgs = new ArrayList<>();

                for (ChatRoomMsgInfo msg : msgList) {
                    if (AppConfig.isDebugMode()) {
                        String msgTxt = Wire.get(msg.msg_content, ChatRoomMsgInfo.DEFAULT_MSG_CONTENT).utf8();
                        TLog.debug(TAG, "msgTime:" + msg.send_timestamp + ", msgId:" + msg.msg_id.utf8() + ", msg.txt:" + msgTxt);
                    }


                    // The user's own broadcasts are dropped, so their text appears only through
                    // the local copy that sendMsg adds.
                    if (msg.sender_id.equals(AuthorizeSession.getInstance().getSessionId())) {
                        TLog.debug(TAG, "filter self broadcast msg");
                        continue;
                    }

                    // Checks the in-memory map, so persisted entries only take effect after
                    // restoreAgainstUsers or addAgainstUser has loaded them for this chatId.
                    if(ChatRoomManager.getInstance().isAgainstUser(chatId, msg.sender_id)){
                        TLog.debug(TAG, "filter agaist user broadcast msg");
                        continue;
                    }
                    GroupChatMsg chatMsg;

                    // In this branch a failure on one message is logged and the loop goes on.
                    // origin keeps its default 0, which equals ORIGIN_BROADCAST.
                    if (bizType == chatroom_biz_type.BIZ_TYPE_MATCH_CHAT_ROOM_CF.getValue()) {
                        try {
                            chatMsg = new GroupChatMsg();
                            chatMsg.senderName = ByteStringUtils.utf8OrEmpty(msg.sender_name);
                            // Multiplying by 1000L promotes to long, so a seconds value such as
                            // 2000000000 does not overflow int on its way to milliseconds.
                            chatMsg.sendTime = new Date(msg.send_timestamp * 1000L);
                            chatMsg.content = ByteStringUtils.utf8OrEmpty(msg.msg_content);
                            chatMsg.teamId = ByteStringUtils.utf8OrEmpty(msg.team_id);
                            // Equal texts match regardless of sender. With duplicate entries, each
                            // matching broadcast consumes one of them.
                            if(pendingSelfTexts.contains(chatMsg.content)){
                                chatMsg.senderId = AuthorizeSession.getInstance().getSessionId();
                                chatMsg.senderName = "我";
                                pendingSelfTexts.remove(chatMsg.content);
                            }else{
                                chatMsg.senderId = msg.sender_id;
                            }
                            msgs.add(chatMsg);
                            addMessage(chatMsg);
                        } catch (Exception e) {
                            TLog.logException(e);
                        }
                    } else {
                        chatMsg = new GroupChatMsg();
                        chatMsg.senderName = msg.sender_name.utf8();
                        chatMsg.senderId = msg.sender_id;
                        chatMsg.sendTime = new Date(msg.send_timestamp * 1000L);
                        chatMsg.content = ByteStringUtils.utf8OrEmpty(msg.msg_content);
                        chatMsg.teamId = ByteStringUtils.utf8OrEmpty(msg.team_id);
                        chatMsg.origin = GroupChatMsg.ORIGIN_BROADCAST;
                        msgs.add(chatMsg);
                        addMessage(chatMsg);
                    }

                }
                // Listeners are called even when every message was filtered out, and then get an
                // empty list.
                notifyMessages(msgs);
            } else if (result != null && result.chat_room_id != null) {
                TLog.debug(TAG, "discard message, mChatId:" + chatId
                        + ", remoteId:" + result.chat_room_id.utf8());
            }
        }
    };

    /**
     * Does nothing and never calls the callback when the user is not ready. The access token is
     * encoded with the platform default charset, not the UTF-8 used by toByteString, and the team
     * id is left empty.
     */
    public void enterChatRoom(String accessToken, ProtocolCallback callback) {
        TLog.info(TAG, "enterChatRoom");
        if (isUserReady()) {
            ChatRoomParam param = new ChatRoomParam(ByteString.of(accessToken.getBytes(Charset.defaultCharset())), bizType, ByteString.EMPTY, 15, AuthorizeSession.getInstance().getTgpOpenid(), AuthorizeSession.getInstance().getSessionId());
            new EnterChatRoomProtocol().request(param, callback, false);
        }
    }

    /**
     * Same parameters as enterChatRoom except that the team id bytes are filled in.
     */
    public void joinChatRoom(String teamId, String accessToken, ProtocolCallback callback) {
        TLog.info(TAG, "joinChatRoom");
        if (isUserReady()) {
            ChatRoomParam param = new ChatRoomParam(ByteString.of(accessToken.getBytes(Charset.defaultCharset())), bizType, ByteString.of(teamId.getBytes(Charset.defaultCharset())), 15, AuthorizeSession.getInstance().getTgpOpenid(), AuthorizeSession.getInstance().getSessionId());
            new JoinChatRoomProtocol().request(param, callback, false);
        }
    }

    /**
     * Uses the same parameter layout as joinChatRoom, sent through the quit protocol.
     */
    public void quitChatRoom(String teamId, String accessToken, ProtocolCallback callback) {
        TLog.info(TAG, "quitChatRoom");
        if (isUserReady()) {
            TLog.info(TAG, "quitChatRoom ok");
            ChatRoomParam param = new ChatRoomParam(ByteString.of(accessToken.getBytes(Charset.defaultCharset())), bizType, ByteString.of(teamId.getBytes(Charset.defaultCharset())), 15, AuthorizeSession.getInstance().getTgpOpenid(), AuthorizeSession.getInstance().getSessionId());
            new QuitChatRoomProtocol().request(param, callback, false);
        }
    }

    /**
     * Requires both the TGP open id and the session id to be non-empty.
     */
    public boolean isUserReady() {
        return !(TextUtils.isEmpty(AuthorizeSession.getInstance().getTgpOpenid()) || TextUtils.isEmpty(AuthorizeSession.getInstance().getSessionId()));
    }

    /**
     * Keyed by againstKey. Each value is a string of ids, each preceded by a semicolon, for
     * example ";u1;u2".
     */
    private HashMap<String, String> againstUsers = new HashMap<>();

    /**
     * Loads the persisted list for the current chatId into memory and stores an empty string when
     * none exists. It does nothing if chatId is empty.
     */
    public void restoreAgainstUsers() {
        if (!TextUtils.isEmpty(chatId)) {
            String key = againstKey(chatId);
            String users = Pool.Factory.getPool().get(key, String.class);
            if (users == null) {
                users = "";
            }
            againstUsers.put(key, users);
        }
    }

    /**
     * Reads the persisted string, appends the new id and writes it to both Pool and the map. For
     * example, "" becomes ";u1", then ";u1;u2". A repeated id is appended again.
     */
    public void addAgainstUser(String chatId, String userId){
        String key = againstKey(chatId);
        String users = Pool.Factory.getPool().get(key, String.class);
        if (users == null) {
            users = "";
        }
        users += ";" + userId;
        Pool.Factory.getPool().put(key, users);
        againstUsers.put(key, users);
    }

    /**
     * Appending ";" and searching for ";id;" matches whole ids only. For example, ";u12;" does not
     * contain ";u1;", so u1 is not matched by u12.
     */
    public boolean isAgainstUser(String chatId, String userId){
        String key = againstKey(chatId);
        String users = againstUsers.get(key);
        if(!TextUtils.isEmpty(users) && (users + ";").contains(";" + userId + ";")){
            return true;
        }
        return false;
    }

    /**
     * Including the uin gives each account its own list per chat room.
     */
    private String againstKey(String chatId) {
        return String.format("chat_room_against_%s_%d", chatId, AuthorizeSession.getInstance().getUin());
    }


    /**
     * Sends the open or closed push flag for this biz type with an empty team id. Like the other
     * requests, it is skipped silently when the user is not ready.
     */
    public void setMsgPushFlag(boolean isOpen, String teamId, String accessToken, ProtocolCallback callback) {
        if (isUserReady()) {
            SetMsgPushFlagProtocol.Param param = new SetMsgPushFlagProtocol.Param(ByteString.of(accessToken.getBytes(Charset.defaultCharset())), bizType, ByteString.EMPTY, 15, AuthorizeSession.getInstance().getTgpOpenid(), AuthorizeSession.getInstance().getSessionId(), isOpen ? chatroommsgsvr_push_flag_types.PUSH_MSG_FLAG_OPEN.getValue() : chatroommsgsvr_push_flag_types.PUSH_MSG_FLAG_CLOSED.getValue());
            new SetMsgPushFlagProtocol().request(param, callback, false);
        }
    }

    /**
     * new Handler() binds to the Looper of the thread that first calls getInstance, so that thread
     * must have one.
     */
    private Handler handler = new Handler();
    /**
     * Sends one hello for the current chatId and always arranges a next run. After a reply it uses
     * the server interval, or 270 seconds if that interval is 0. After a failure, or when no
     * request was issued, it waits 270 seconds.
     */
    private Runnable helloTask = new Runnable() {
        @Override
        public void run() {
            TLog.debug(TAG, "ChatRoomHelloProtocol.postReq");

            boolean result = false;
            if (isUserReady()) {
                ChatRoomHelloProtocol.Param param = new ChatRoomHelloProtocol.Param();
                param.clientType = 15;
                param.openId = AuthorizeSession.getInstance().getTgpOpenid();
                param.uuid = AuthorizeSession.getInstance().getSessionId();
                param.roomIdList = new ArrayList<>();
                param.roomIdList.add(toByteString(chatId));
                param.sessionInfos = new ArrayList<>();
                param.sessionInfos.add(new ChatRoomHelloReq.SessionInfo(chatId, 0, 0));
                result = new ChatRoomHelloProtocol().request(param, new ProtocolCallback<ChatRoomHelloProtocol.Result>() {
                    @Override
                    public void onSuccess(ChatRoomHelloProtocol.Result result) {
                        TLog.debug(TAG, "ChatRoomHelloProtocol.onSuccess:timespan=" + result.nextHelloTimespan);
                        // Removes pending runs, including the one queued by startHeartbeat or
                        // handleHello, so only the newly scheduled run remains.
                        handler.removeCallbacks(helloTask);
                        if (result.nextHelloTimespan == 0) {
                            // nextHelloTimespan goes straight to postDelayed as milliseconds; 0
                            // means the server gave no interval.
                            handler.postDelayed(helloTask, 270 * 1000);
                        } else {
                            handler.postDelayed(helloTask, result.nextHelloTimespan);
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        handler.postDelayed(helloTask, 270 * 1000);
                        TLog.e(TAG, "ChatRoomHelloProtocol.onFail:code=" + code + " msg=" + msg);
                    }
                });
            }

            // result is false both when the user is not ready and when request() could not issue
            // the call.
            if (!result) {
                TLog.e(TAG, "ChatRoomHelloProtocol.postReq failed");
                handler.postDelayed(helloTask, 270 * 1000);
            }
        }
    };

    /**
     * Queues a fallback run in 270 seconds, then sends the first hello at once on the calling
     * thread.
     */
    public void startHeartbeat(String teamId, boolean isSpecialMember) {
        handler.postDelayed(helloTask, 270 * 1000);
        helloTask.run();
    }

    /**
     * A null hello stops the heartbeat by removing pending runs. Any other value restarts it
     * exactly as startHeartbeat does.
     */
    public void handleHello(ChatRoomHello hello) {
        if(hello == null){
            handler.removeCallbacks(helloTask);
        }else{
            handler.postDelayed(helloTask, 270 * 1000);
            helloTask.run();
        }
    }
}
