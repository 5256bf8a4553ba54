/*
 * Singleton hub that turns server push broadcasts into conversations and messages in the chat
 * library, keeps an in-memory cache of conversations, and runs a repeating keep-alive request for
 * the selected game role. init registers one broadcast listener for several message ids, plus a
 * zone-change subscriber and a conversation listener, and unInit removes the same set. Game pushes
 * are parsed, checked against helloParam, built into CFMMessage objects and added to a
 * conversation. Social pushes only trigger a conversation sync. helloParam is set by
 * changeAreaInfo, and the game handlers drop every push while it is still null. The cache is
 * filled by the conversation listener and by getConversations, and it supplies the unread counts
 * in the events this class publishes.
 */
package com.tencent.sns.im.model.proxyimpl;

import android.os.Handler;
import android.text.TextUtils;

import com.squareup.wire.Wire;
import com.tencent.common.log.TLog;
import com.tencent.common.pb.wire.WireHelper;
import com.tencent.common.thread.MainLooper;
import com.tencent.common.thread.TaskConsumer;
import com.tencent.common.util.ByteStringUtils;
import com.tencent.common.util.NumberUtils;
import com.tencent.imageloader.core.DisplayImageOptions;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.latte.im.LMValueCallBack;
import com.tencent.latte.im.LatteChatManager;
import com.tencent.latte.im.LatteContactManager;
import com.tencent.latte.im.LatteIM;
import com.tencent.latte.im.MessageBuilder;
import com.tencent.latte.im.contact.LMContactListListener;
import com.tencent.latte.im.conversation.LMConversation;
import com.tencent.latte.im.conversation.LMConversationListener;
import com.tencent.latte.im.message.LMMessage;
import com.tencent.protocol.cf_data_proxy_extra_protos.RedhotInfo;
import com.tencent.qt.alg.util.CollectionUtils;
import com.tencent.qt.base.net.NetworkEngine;
import com.tencent.qt.base.notification.NotificationCenter;
import com.tencent.qt.base.notification.Subscriber;
import com.tencent.qt.base.protocol.chat.MsgBody;
import com.tencent.qt.base.protocol.chat.MsgInfo;
import com.tencent.qt.base.protocol.chat.MsgText;
import com.tencent.qt.base.protocol.chat.ReceivedNotify_1v1;
import com.tencent.qt.base.protocol.chat.ReceivedNotify_group;
import com.tencent.qt.base.protocol.chat.chatmgrsvr.ModifyChatNameNotifyMsgInfo;
import com.tencent.qt.base.protocol.chat.chatsvr_cmd_types;
import com.tencent.qt.base.protocol.chat.chatsvr_subcmd_types;
import com.tencent.qt.base.protocol.im.Game1v1MsgPush;
import com.tencent.qt.base.protocol.im.GameGroupMsgPush;
import com.tencent.qt.base.protocol.im.RelationInfo;
import com.tencent.qt.base.protocol.im.chatsvr_new_mobile_cmd_types;
import com.tencent.qt.base.protocol.im.chatsvr_new_mobile_subcmd_types;
import com.tencent.qt.base.protocol.member.SNSChanged;
import com.tencent.qt.qtl.ui.util.UIUtil;
import com.tencent.qt.sns.activity.chat.ChatNotification;
import com.tencent.qt.sns.activity.setting.ConfigManager;
import com.tencent.qt.sns.activity.user.CFUserUtil;
import com.tencent.qt.sns.base.push.MessageNewEvent;
import com.tencent.qt.sns.broadcast.BroadcastCenter;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.mta.CFMTAHelper;
import com.tencent.qt.sns.profile.QTWire;
import com.tencent.qt.sns.zone.AccountRole;
import com.tencent.qt.sns.zone.ZoneManager;
import com.tencent.qt.sns.zone.protocol.ChangeZoneEvent;
import com.tencent.qtcf.step.CFContext;
import com.tencent.sns.im.ContactMapType;
import com.tencent.sns.im.IMIdUtils;
import com.tencent.sns.im.IMNewMessageEvent;
import com.tencent.sns.im.IMRelationChangeEvent;
import com.tencent.sns.im.IMUtils;
import com.tencent.sns.im.model.proto.GameGroupHelloProtocol;
import com.tencent.sns.im.model.proto.SNSGetPublicNewMsgProtocol;
import com.tencent.tgp.network.ProtocolCallback;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okio.ByteString;

public class IMChatMgr {
    private static IMChatMgr instance;
    /**
     * Session id captured by init. The social handlers and queryNewMsgSession use it as the self
     * id, so it is stale until init runs again after a login change.
     */
    private String curSnsUuid;
    /**
     * Keep-alive period in milliseconds, 180000 by default, which is three minutes. A successful
     * keep-alive that returns a nonzero interval replaces it, and the new value then holds for
     * every later run.
     */
    private int helloIntervalMs = 180000;
    /**
     * Shared profile that is mutated before each social sync. selfUserId is reassigned just before
     * every use because the same instance is reused.
     */
    private SNSConversationProfile snsConversationProfile = new SNSConversationProfile();
    /**
     * Shared profile for game conversation fetches. queryGameNewMsgSession fills it, and
     * cfmSessionListener later reads it when it syncs the result.
     */
    private CFMConversationProfile cfmConversationProfile = new CFMConversationProfile();

    /**
     * Local copy of conversations, keyed by conversation id. It feeds getConversations, the unread
     * totals and the lookups in getOrCreateConversation.
     */
    private LMConversationCache conversationCache = new LMConversationCache();
    /**
     * Role identity for the keep-alive request. It is also the self reference used by both game
     * push handlers, which ignore pushes while it is null. unInit does not reset it.
     */
    private GameGroupHelloProtocol.Param helloParam;

    /**
     * Reused profile for team contact loads. loadCFMTeam overwrites its area, platform, openId and
     * roleId on each subscription.
     */
    private CFMContactProfile cfmContactProfile = new CFMContactProfile();
    /**
     * Guards init so listeners are registered once. unInit resets it, which lets a later init
     * register them again.
     */
    private boolean initialized = false;


    /**
     * Creates the instance lazily under the class lock. Only creation is synchronized; the
     * instance's own fields are not.
     */
    public static synchronized IMChatMgr getInstance() {
        if (instance == null) {
            instance = new IMChatMgr();
        }

        return instance;
    }

    //====================本模块提供的方法====================

    public void init() {
        // The session id is read on every call, even when already initialized, so a repeated init
        // still refreshes curSnsUuid.
        curSnsUuid = AuthorizeSession.getInstance().getSessionId();
        TLog.v("IMChatMgr", "init  curSnsUuid:" + curSnsUuid + ";isInit:" + initialized);
        // Without a session id, or when already initialized, nothing is registered. This keeps
        // duplicate listeners off the broadcast center.
        if (!TextUtils.isEmpty(curSnsUuid) && !initialized) {

            // Registers CFMMessage under the "CFMMessage" key, so the chat manager can rebuild
            // stored messages of this type.
            LatteChatManager.getInstance().setMessageBuilder(new MessageBuilder.Factory().register("CFMMessage", CFMMessage.class).build());

            // The same listener is registered for each id, and onReceive dispatches on msgId. Id 9
            // is registered but has no branch there.
            BroadcastCenter.getInstance().addListener(5, broadcastListener);
            BroadcastCenter.getInstance().addListener(6, broadcastListener);
            BroadcastCenter.getInstance().addListener(7, broadcastListener);
            BroadcastCenter.getInstance().addListener(8, broadcastListener);
            BroadcastCenter.getInstance().addListener(13, broadcastListener);
            BroadcastCenter.getInstance().addListener(9, broadcastListener);
            BroadcastCenter.getInstance().addListener(11, broadcastListener);
            BroadcastCenter.getInstance().addListener(19, broadcastListener);
            NotificationCenter.getInstance().subscribe(ChangeZoneEvent.class, zoneChangeSubscriber);
            // Conversation loads from the library arrive in conversationListener, which refreshes
            // the cache.
            LatteChatManager.getInstance().addConversationListener(conversationListener);

            initialized = true;
        }
    }

    public void unInit() {

        TLog.v("IMChatMgr", "unInit");

        // The flag is cleared first, so a later init repeats the full registration.
        initialized = false;

        // Only the cache and the keep-alive are reset here. helloParam and curSnsUuid stay until
        // changeAreaInfo or init overwrite them.
        conversationCache.clearConversations();

        // stopHello removes only the pending run. A request already in flight can still reschedule
        // itself when it succeeds.
        stopHello();

        // Removes exactly the ids and listener that init added. The set must stay in step with
        // init, or a stale listener keeps receiving pushes.
        BroadcastCenter.getInstance().removeListener(5, broadcastListener);
        BroadcastCenter.getInstance().removeListener(6, broadcastListener);
        BroadcastCenter.getInstance().removeListener(7, broadcastListener);
        BroadcastCenter.getInstance().removeListener(8, broadcastListener);
        BroadcastCenter.getInstance().removeListener(13, broadcastListener);
        BroadcastCenter.getInstance().removeListener(9, broadcastListener);
        BroadcastCenter.getInstance().removeListener(11, broadcastListener);
        BroadcastCenter.getInstance().removeListener(19, broadcastListener);
        NotificationCenter.getInstance().unsubscribe(ChangeZoneEvent.class, zoneChangeSubscriber);
        LatteChatManager.getInstance().removeConversationListener(conversationListener);
    }


    /**
     * The no-argument Handler binds to the looper of the thread that constructs the singleton. The
     * first getInstance call therefore has to happen on a looper thread, usually the main one.
     */
    private Handler handler = new Handler();

    /**
     * One keep-alive round. It sends the request and, only on success, schedules the next round.
     */
    private Runnable helloRunnable = new Runnable() {
        @Override
        public void run() {

            TLog.v("IMChatMgr", "mHelloRunnable");
            // Without a role (helloParam null) nothing is sent and nothing is rescheduled, so the
            // cycle ends.
            if (helloParam != null) {
                TLog.v("IMChatMgr", "mHelloRunnable postReq");

                new GameGroupHelloProtocol().request(helloParam, new ProtocolCallback<GameGroupHelloProtocol.Result>() {
                    @Override
                    public void onSuccess(GameGroupHelloProtocol.Result data) {
                        // Removing before posting keeps a single pending run. startHello has
                        // already queued one, and without this the callbacks would pile up.
                        handler.removeCallbacks(helloRunnable);
                        // A zero interval keeps the current period. For example, a reply of 60000
                        // makes the next round start in 60 seconds, and a later reply of 0 keeps
                        // 60 seconds.
                        if (data.helloInterval != 0) {
                            helloIntervalMs = data.helloInterval;
                        }
                        handler.postDelayed(helloRunnable, helloIntervalMs);
                    }

                    // A failure schedules nothing. Only a run that startHello queued earlier, if
                    // one is still pending, keeps the cycle going.
                    @Override
                    public void onFailure(int errCode, String errMsg) {

                    }
                }, false);
            }
        }
    };


    /**
     * Queues a delayed run first, then runs once at once. If the immediate request fails, the
     * queued run acts as the retry; if it succeeds, onSuccess replaces the queued run.
     */
    public void startHello() {

        TLog.v("IMChatMgr", "startHello");

        handler.postDelayed(helloRunnable, helloIntervalMs);
        helloRunnable.run();
    }

    public void stopHello() {

        TLog.v("IMChatMgr", "stopHello");

        // Cancels only the queued run; a request that is already on the network is not aborted.
        handler.removeCallbacks(helloRunnable);

    }

    /**
     * Points the keep-alive at a new game role. The argument openId becomes helloParam.userId, and
     * the profile's own open id becomes helloParam.openId.
     */
    public void changeAreaInfo(String openId, AccountRole.GameProfile gameProfile) {
        TLog.v("IMChatMgr", "changeAreaInfo userId:" + openId);
        // The old cycle is always stopped first. With a null profile or an empty openId the
        // keep-alive stays off, and helloParam keeps the previous role.
        stopHello();

        if (gameProfile != null && (!TextUtils.isEmpty(openId))) {
            // The same Param object is reused and overwritten, so the handlers that read
            // helloParam see the new role right away.
            if (helloParam == null)
                helloParam = new GameGroupHelloProtocol.Param();
            helloParam.userId = openId;
            helloParam.openId = gameProfile.getOpenId();
            helloParam.areaId = gameProfile.getAreaId();
            helloParam.platId = gameProfile.getPlatId();
            helloParam.roleId = gameProfile.getRoleId();

            startHello();
        }
    }

    // ====================广播监听====================
    private BroadcastCenter.BroadcastListener broadcastListener = new BroadcastCenter.BroadcastListener() {
        // Dispatches by broadcast id: 5 and 6 are game one-to-one and team pushes, 7 and 8 are
        // social one-to-one and group pushes, 13 is a group rename, 11 is a friend list change and
        // 19 is a public message.
        @Override
        public void onReceive(int msgId, byte[] msgData) {
            TLog.v("IMChatMgr", "notify received:" + msgId);
            if (msgId == 5) {
                // CF个人会话 通知
                onReceiveCFM1V1Msg(msgData);
            } else if (msgId == 6) {
                // CF战队会话 通知
                onReceiveCFMGroupMsg(msgData);
            } else if (msgId == 7) {
                // SNS个人会话 通知
                onReceiveSNS1V1Msg(msgData);
            } else if (msgId == 8) {
                // SNS群聊会话 通知
                onReceiveSNSGroupMsg(msgData);
            } else if (msgId == 13) {
                // A group session rename only updates the stored conversation name. It adds no
                // message.
                onReceiveSNSGroupModifyName(msgData);
            } else if (msgId != 9) {
                // Id 9 is excluded by the enclosing test, so it reaches no handler, and ids not
                // listed here are ignored too.
                if (msgId == 11) {
                    onReceiveSNSChange(msgData);
                } else if (msgId == 19) {
                    onReceivePublicMsg(msgData);
                }
            }
        }
    };


    /**
     * Applies a public push to the fixed public conversation, after the checks below. Only parse
     * errors (IOException) are caught.
     */
    private void onReceivePublicMsg(byte[] data) {

        try {
            TLog.w("IMChatMgr", "onReceivePublicMsg");
            // The push is used only when the session account equals the currently selected
            // account.
            if (!AuthorizeSession.getInstance().getSessionId().equals(CFUserUtil.getCurrentAccount())) {
                TLog.w("IMChatMgr", "onReceivePublicMsg select account is not login account!");
                return;
            }

            // The payload is decoded as a RedhotInfo, and a null result ends processing.
            RedhotInfo redhotInfo = WireHelper.getWire().parseFrom(data, RedhotInfo.class);
            if (redhotInfo == null) {
                TLog.w("IMChatMgr", "onReceivePublicMsg redhotInfo is null!");
                return;
            }
            // game_type must equal the current zone, so a push meant for another zone is dropped.
            int gameType = NumberUtils.getIntValue(redhotInfo.game_type);
            TLog.w("IMChatMgr", "onReceivePublicMsg gameType:" + gameType);
            if (gameType != ZoneManager.getInstance().getCurrentZone()) {
                TLog.w("IMChatMgr", "onReceivePublicMsg zone is not right");
                return;
            }

            // A game role must be selected, or the push is ignored.
            if (AuthorizeSession.getInstance().getSelectedGameProfile() == null) {
                TLog.w("IMChatMgr", "onReceivePublicMsg not game role info!");
                return;
            }

            // The conversation for the current account and zone is found or created here, then the
            // push is applied to it.
            LMConversation lmConversation = getXiaoyueConversation();
            applyRedhotInfo(lmConversation, redhotInfo);
            CFMTAHelper.reportEvent("xiaoyue_push");

        } catch (IOException e) {
            TLog.e("IMChatMgr", e.getMessage());
        }
    }


    /**
     * Turns a game one-to-one push into a CFMMessage in a type 13 conversation. The push is kept
     * only when helloParam is set and the receiver is the current role.
     */
    private void onReceiveCFM1V1Msg(byte[] data) {
        try {
            Game1v1MsgPush game1v1MsgPush = WireHelper.getWire().parseFrom(data,
                    Game1v1MsgPush.class);

            // A push that lacks either the sender or the receiver info is dropped before any other
            // field is read.
            if (game1v1MsgPush.from_info == null || game1v1MsgPush.to_info == null) {
                TLog.d("IMChatMgr", "no sender or receiver info in Game1v1MsgPush");
                return;
            }

            if (helloParam != null) {
                // selfId combines the current role, area and platform. It is the owner side of the
                // conversation key.
                String selfId = CFMContact.transID(helloParam.roleId, helloParam.areaId, helloParam.platId);
                String senderId = Wire.get(game1v1MsgPush.from_info.relation_id, "");
                String receiverId = Wire.get(game1v1MsgPush.to_info.relation_id, "");
                // The session id joins the receiver id and then the sender id.
                // getOrCreateConversation below keys on this pair with type 13.
                String sessionId = IMIdUtils.joinIdsUnderscore(receiverId, senderId);
                String senderName = ByteStringUtils.utf8OrEmpty(Wire.get(game1v1MsgPush.from_info.nick, RelationInfo.DEFAULT_NICK));
                String senderLogo = ByteStringUtils.utf8OrEmpty(Wire.get(game1v1MsgPush.from_info.logo, RelationInfo.DEFAULT_NICK));
                int msgType = IMUtils.getSystemMsgCode(Wire.get(game1v1MsgPush.msg_type, 0));

                TLog.w("IMChatMgr", "onReceiveCFM1V1Msg senderName:" + senderName);

                // Only pushes addressed to the current role id pass, and an empty receiver is
                // rejected.
                if (TextUtils.isEmpty(receiverId) || !receiverId.equals(helloParam.roleId))
                    return;

                // Type 13 marks a game one-to-one conversation. sendReadReceipt later uses the
                // same number to pick the game read request.
                LMConversation lmConversation = getInstance().getOrCreateConversation(selfId, sessionId, 13);


                if (lmConversation != null) {
                    TLog.w("IMChatMgr", "onReceiveCFM1V1Msg lmConversation:" + lmConversation.toString());

                    String conversationId = lmConversation.id;

                    CFMMessage message = new CFMMessage();
                    // Incoming messages are created with status 2.
                    message.status = 2;
                    message.senderId = senderId;
                    message.receiverId = receiverId;
                    message.conversationId = conversationId;
                    // send_time is in seconds and creatTime is in milliseconds, so 1500000000
                    // becomes 1500000000000.
                    message.creatTime = NumberUtils.getLongValue(game1v1MsgPush.send_time) * 1000L;
                    message.sequence = NumberUtils.getLongValue(game1v1MsgPush.msg_id);
                    message.msgFrom = NumberUtils.getIntValue(game1v1MsgPush.msg_from);
                    message.type = msgType;
                    message.senderName = senderName;

                    // The body is parsed before build, because parseMessageBody sets content and,
                    // for images, type.
                    parseMessageBody(game1v1MsgPush.msg_body, message);
                    message.build();

                    // Because the receiver is already known to be this role, this holds only when
                    // the sender is this role as well.
                    if (helloParam.roleId.equals(senderId)) {
                        message.isSendBySelf = true;
                    }

                    // Conversation details are filled only while any of contactId, name or headUrl
                    // is still empty. Once all three are set, later pushes leave them alone.
                    if (TextUtils.isEmpty(lmConversation.contactId) || TextUtils.isEmpty(lmConversation.name) || TextUtils.isEmpty(lmConversation.headUrl)) {
                        // contactId is derived from the sender, with the current area and
                        // platform.
                        lmConversation.contactId = CFMContact.transID(senderId, helloParam.areaId, helloParam.platId);

                        // Name and avatar are taken from the other party only; a message sent by
                        // this role leaves them unset.
                        if (!message.isSendBySelf) {
                            lmConversation.name = senderName;
                            lmConversation.headUrl = senderLogo;

                            CFMContact contact = LatteContactManager.getInstance().getContactById(CFMContact.class, lmConversation.contactId);

                            // A sender contact is created only when none is stored yet, so an
                            // existing contact is not replaced here.
                            if (contact == null) {
                                contact = new CFMContact();
                                contact.id = lmConversation.contactId;
                                contact.nick = senderName;
                                contact.headUrl = senderLogo;
                                LatteContactManager.getInstance().saveContactEntity(contact);
                            }

                        }
                        // The conversation is stored only when its details were changed above.
                        LatteChatManager.getInstance().storeConversation(lmConversation, false);
                    }

                    // desc depends on isSendBySelf, so it is computed after that flag is set.
                    message.desc = message.getDesc(message, lmConversation.type, message.isSendBySelf);

                    LatteChatManager.getInstance().addMessage(conversationId, message);
                    showNotification(lmConversation, message);
                }
            }
        } catch (IOException e) {
            TLog.e("IMChatMgr", e.getMessage());
        }
    }

    /**
     * A system notification is shown only when all four hold: pushes are enabled, the app is in
     * the background, conversation flag 8 is not set, and isCacheOpen is false.
     */
    private void showNotification(LMConversation conversation, LMMessage message) {
        // 更新通知
        if (ConfigManager.getInstance().isPushMessageEnabled() && !UIUtil.isAppInForeground(CFContext.getContext()) && !conversation.isFlagEnabled(8) && !conversation.isCacheOpen) {
            // The event carries the cached unread totals and, when exactly one conversation is
            // unread, that conversation's name.
            MessageNewEvent event = IMChatMgr.getInstance().buildMessageNewEvent();
            IMUtils.showNewMessageNotification(message.senderName);
            ChatNotification.getInstance().onEvent(event);
        }
    }

    /**
     * Turns a game team push into a CFMMessage in a type 14 conversation. The push is kept only
     * when helloParam is set and the current role is in the team.
     */
    private void onReceiveCFMGroupMsg(byte[] data) {
        try {
            TLog.d("IMChatMgr", "onReceiveCFMGroupMsg");

            GameGroupMsgPush gameGroupMsgPush = WireHelper.getWire().parseFrom(data,
                    GameGroupMsgPush.class);

            if (gameGroupMsgPush.from_info == null || gameGroupMsgPush.to_info == null) {
                TLog.d("IMChatMgr", "no sender or receiver info in Game1v1MsgPush");
                return;
            }

            if (helloParam != null) {

                String selfId = CFMContact.transID(helloParam.roleId, helloParam.areaId, helloParam.platId);
                String senderId = Wire.get(gameGroupMsgPush.from_info.relation_id, "");
                String receiverId = Wire.get(gameGroupMsgPush.to_info.relation_id, "");
                String groupId = Wire.get(gameGroupMsgPush.group_id, "");
                int groupType = Wire.get(gameGroupMsgPush.group_type, GameGroupMsgPush.DEFAULT_GROUP_TYPE);
                int msgFrom = Wire.get(gameGroupMsgPush.msg_from, GameGroupMsgPush.DEFAULT_MSG_FROM);
                // The group session key combines the group type and the group id. The receiver is
                // not part of it.
                String sessionId = IMIdUtils.makeIntIdKey(groupType, groupId);
                int msgType = IMUtils.getSystemMsgCode(Wire.get(gameGroupMsgPush.msg_type, 0));

                TLog.w("IMChatMgr", "onReceiveCFMGroupMsg ownerId:" + selfId + ";senderId:" + senderId + ";groupId:" + groupId + ";groupType:" + groupType + ";receiverId:" + receiverId);

                // Membership is checked with the group id and the current role, and pushes from
                // teams the role is not in are dropped.
                boolean isCurUserGroup = IMUtils.isInBattleTeam(groupId, selfId);

                TLog.w("IMChatMgr", "onReceiveCFMGroupMsg isCurUserGroup:" + isCurUserGroup);

                if (!isCurUserGroup)
                    return;

                // The sender's contact record is saved with the latest nick and logo on every
                // accepted push, before any self-message check.
                String senderContactId = CFMContact.transID(senderId, helloParam.areaId, helloParam.platId);
                CFMContact contact = new CFMContact();
                contact.id = senderContactId;
                contact.userId = senderId;
                contact.userName = ByteStringUtils.utf8OrEmpty(Wire.get(gameGroupMsgPush.from_info.nick, RelationInfo.DEFAULT_NICK));
                contact.headUrl = ByteStringUtils.utf8OrEmpty(Wire.get(gameGroupMsgPush.from_info.logo, RelationInfo.DEFAULT_LOGO));

                LatteContactManager.getInstance().saveContactEntity(contact);

                boolean isSelf = false;
                if (helloParam.roleId.equals(senderId))
                    isSelf = true;

                // This role's own messages with msgFrom 0 are skipped. Own messages with any other
                // msgFrom still go through.
                if (isSelf && msgFrom == 0)
                    return;

                LMConversation conversation = getInstance().getOrCreateConversation(selfId, sessionId, 14);

                // The group's stored contact supplies the name and avatar, but only while both are
                // empty on the conversation.
                if (conversation != null && TextUtils.isEmpty(conversation.headUrl) && TextUtils.isEmpty(conversation.name)) {

                    // The group contact is looked up with the group id combined with the current
                    // area and platform, the same way member ids are combined.
                    CFMContact groupContact = LatteContactManager.getInstance().getContactById(CFMContact.class, CFMContact.transID(groupId, helloParam.areaId, helloParam.platId));

                    if (groupContact != null) {
                        if (!TextUtils.isEmpty(groupContact.userName))
                            conversation.name = groupContact.userName;
                        if (!TextUtils.isEmpty(groupContact.headUrl))
                            conversation.headUrl = groupContact.headUrl;
                        LatteChatManager.getInstance().storeConversation(conversation, false);
                    }

                }

                if (conversation != null) {
                    String conversationId = conversation.id;

                    CFMMessage cfmMessage = new CFMMessage();
                    cfmMessage.status = 2;
                    cfmMessage.senderId = senderId;
                    // The sender name comes from the contact built above, so it shows the nick
                    // carried by this push.
                    cfmMessage.senderName = contact.userName;
                    cfmMessage.receiverId = receiverId;
                    cfmMessage.conversationId = conversationId;
                    cfmMessage.creatTime = NumberUtils.getLongValue(gameGroupMsgPush.send_time) * 1000L;
                    cfmMessage.sequence = NumberUtils.getLongValue(gameGroupMsgPush.msg_id);
                    cfmMessage.msgFrom = NumberUtils.getIntValue(gameGroupMsgPush.msg_from);
                    cfmMessage.type = msgType;

                    parseMessageBody(gameGroupMsgPush.msg_body, cfmMessage);
                    cfmMessage.build();

                    // Group messages set isSendBySelf from the sender check, and desc then depends
                    // on that flag.
                    cfmMessage.isSendBySelf = isSelf;
                    cfmMessage.desc = cfmMessage.getDesc(cfmMessage, conversation.type, isSelf);

                    LatteChatManager.getInstance().addMessage(conversationId, cfmMessage);

                    showNotification(conversation, cfmMessage);
                }
            }
        } catch (IOException e) {
            TLog.e("IMChatMgr", e.getMessage());
        }
    }

    /**
     * A social one-to-one push carries only the target session id. The conversation is looked up
     * and handed to syncConversations, which fetches what changed.
     */
    private void onReceiveSNS1V1Msg(byte[] data) {
        try {
            TLog.v("IMChatMgr", "onReceiveSNS1V1Msg");
            ReceivedNotify_1v1 receivedNotify1v1 = WireHelper.getWire().parseFrom(data,
                    ReceivedNotify_1v1.class);
            String dest_session = Wire.get(receivedNotify1v1.dest_chat_session_id, "");

            // The shared profile gets the self id right before the sync, because other calls reuse
            // the same object.
            snsConversationProfile.selfUserId = curSnsUuid;

            // Type 0 marks a social one-to-one conversation, keyed on this user and the target
            // session.
            LMConversation conversation = getOrCreateConversation(SNSContact.transID(curSnsUuid), dest_session, 0);

            List<LMConversation> conversations = new ArrayList<>();
            conversations.add(conversation);

            LatteChatManager.getInstance().syncConversations(snsConversationProfile, conversations);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void onReceiveSNSGroupMsg(byte[] data) {
        try {
            TLog.v("IMChatMgr", "onReceiveSNSGroupMsg");
            ReceivedNotify_group receivedNotifyGroup = WireHelper.getWire().parseFrom(data,
                    ReceivedNotify_group.class);
            String destSessionId = Wire.get(receivedNotifyGroup.dest_chat_session_id, "");

            TLog.v("IMChatMgr", "onReceiveSNSGroupMsg sessionId:" + destSessionId);

            // Location-based group ids are ignored, and only other group sessions are synced.
            if (!IMUtils.isGroupLbsId(destSessionId)) {

                snsConversationProfile.selfUserId = curSnsUuid;

                // Type 1 marks a social group conversation.
                LMConversation conversation = getOrCreateConversation(SNSContact.transID(curSnsUuid), destSessionId, 1);

                List<LMConversation> conversations = new ArrayList<>();
                conversations.add(conversation);

                LatteChatManager.getInstance().syncConversations(snsConversationProfile, conversations);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Renames a social group conversation. It is decoded with QTWire, not WireHelper.
     */
    private void onReceiveSNSGroupModifyName(byte[] data) {
        try {
            TLog.v("IMChatMgr", "onReceiveSNSGroupModifyName");
            ModifyChatNameNotifyMsgInfo modifyChatNameNotifyMsgInfo = QTWire.getWire().parseFrom(data, ModifyChatNameNotifyMsgInfo.class);
            String sessionId = Wire.get(modifyChatNameNotifyMsgInfo.chat_session_id, "");
            String newName = Wire.get(modifyChatNameNotifyMsgInfo.new_session_name, ModifyChatNameNotifyMsgInfo.DEFAULT_NEW_SESSION_NAME).utf8();

            TLog.v("IMChatMgr", "onReceiveSNSGroupModifyName sessionId:" + sessionId);

            // Location-based groups and empty new names are ignored.
            if (IMUtils.isGroupLbsId(sessionId) || TextUtils.isEmpty(newName))
                return;

            // The self id here is built from the session key, while the push handlers use the
            // session id. A conversation created here is keyed on the session key.
            LMConversation conversation = getOrCreateConversation(SNSContact.transID(AuthorizeSession.getInstance().getSessionKey()), sessionId, 1);
            conversation.name = newName;

            // Saved with saveConversation, unlike the storeConversation calls elsewhere in this
            // class.
            LatteChatManager.getInstance().saveConversation(conversation);


        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies friend list changes. Removed friends lose their friend mapping, and added friends
     * have their profiles loaded and saved.
     */
    private void onReceiveSNSChange(byte[] data) {
        try {
            TLog.v("IMChatMgr", "onReceiveSNSChange");
            SNSChanged snsChanged = QTWire.getWire().parseFrom(data, SNSChanged.class);

            final String selfId = SNSContact.transID(AuthorizeSession.getInstance().getSessionId());

            List<String> delList = Wire.get(snsChanged.del_user_list, SNSChanged.DEFAULT_DEL_USER_LIST);
            final ArrayList<String> tempDelList = new ArrayList<>();
            // Ids containing "GROUP" are skipped in both lists.
            if (delList.size() > 0) {
                for (String id : delList) {
                    if (!id.contains("GROUP")) {
                        // Removed ids are converted with transID before deletion. Added ids stay
                        // raw, because the profile loader takes raw ids.
                        tempDelList.add(SNSContact.transID(id));
                    }
                }
            }

            List<String> addList = Wire.get(snsChanged.add_user_list, SNSChanged.DEFAULT_ADD_USER_LIST);
            final ArrayList<String> tempAddList = new ArrayList<>();
            if (addList.size() > 0) {
                for (String id : addList) {
                    if (!id.contains("GROUP")) {
                        tempAddList.add(id);
                    }
                }
            }

            // The store updates run on TaskConsumer. The lists are final locals, so the log lines
            // below may run before the task does.
            TaskConsumer.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (!CollectionUtils.isEmpty(tempDelList)) {
                        // The friend mapping of the removed ids is deleted for this user, then
                        // listeners are told the friend relation changed.
                        LatteContactManager.getInstance().deleteContactMaps(tempDelList, selfId, ContactMapType.appSnsFriend.ordinal());
                        NotificationCenter.getInstance().publish(new IMRelationChangeEvent(ContactMapType.appSnsFriend, true));
                    }

                    if (!CollectionUtils.isEmpty(tempAddList))
                        onAddFriends(tempAddList);
                }
            });

            TLog.i("IMChatMgr", "onReceiveSNSChange del:" + tempDelList.toString());
            TLog.i("IMChatMgr", "onReceiveSNSChange add:" + tempAddList.toString());

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads profiles for the new friends and saves them as this user's friends. The map returns an
     * empty string only because the subscribe ignores the value.
     */
    private void onAddFriends(List<String> list) {
        TLog.i("IMChatMgr", "onAddFriends");
        loadSNSProfiles(list).map(new Function<List<SNSContact>, Object>() {
            @Override
            public Object apply(@NonNull List<SNSContact> snsContacts) {
                TLog.i("IMChatMgr", "onAddFriends apply");
                // An empty result, including the empty list emitted on failure, saves nothing and
                // publishes no event.
                if (!CollectionUtils.isEmpty(snsContacts)) {
                    TLog.i("IMChatMgr", "onAddFriends size:" + snsContacts.size());
                    LatteContactManager.getInstance().saveContacts(snsContacts, SNSContact.transID(AuthorizeSession.getInstance().getSessionId()), ContactMapType.appSnsFriend.ordinal());
                    NotificationCenter.getInstance().publish(new IMRelationChangeEvent(ContactMapType.appSnsFriend, true));
                }
                return "";
            }
        }).subscribe();
    }

    /**
     * Wraps the paged profile loader in an Observable that emits one list and completes. Each
     * subscription starts a new load.
     */
    private Observable<List<SNSContact>> loadSNSProfiles(final List<String> list) {
        return Observable.create(new ObservableOnSubscribe<List<SNSContact>>() {
            @Override
            public void subscribe(@NonNull final ObservableEmitter<List<SNSContact>> e) {
                SNSProfileLoader loader = new SNSProfileLoader();
                loader.loadProfiles(list, new SNSProfileLoader.ProfileCallback<SNSContact>() {
                    @Override
                    public void onSuccess(List<SNSContact> list, boolean isLastPage) {
                        // Only the list delivered with isLastPage set is emitted. Earlier pages
                        // are not passed on.
                        if (isLastPage) {
                            e.onNext(list);
                            e.onComplete();
                        }
                    }

                    @Override
                    public void onFailure(int errCode) {
                        // Failure emits an empty list instead of an error, so downstream code
                        // never sees onError from here.
                        e.onNext(new ArrayList());
                        e.onComplete();
                    }
                });
            }

        });
    }

    /**
     * Starts a fetch of this user's social conversations. The result is synced in
     * snsSessionListener.
     */
    public void queryNewMsgSession() {
        snsConversationProfile.selfUserId = curSnsUuid;
        TLog.v("IMChatMgr", "queryNewMsgSession uuid:" + curSnsUuid);
        LatteChatManager.getInstance().fetchConversations(snsConversationProfile, curSnsUuid, snsSessionListener);
    }

    /**
     * Loads the team contacts first, then fetches the game conversations. The fetch runs even when
     * the team load produced an empty list, and the list itself is not used here.
     */
    public void queryCFMSessions(final String userId, final AccountRole.GameProfile gameProfile) {
        loadCFMTeam(userId, gameProfile).flatMap(new Function<List<CFMContact>, ObservableSource<?>>() {
            @Override
            public ObservableSource<?> apply(@NonNull List<CFMContact> cfmContacts) {
                return queryGameNewMsgSession(userId, gameProfile);
            }
        }).subscribe();
    }

    /**
     * Emits an empty string in both branches and completes. The fetch it starts finishes later in
     * cfmSessionListener, so the emission does not mean the sessions have arrived.
     */
    public Observable<String> queryGameNewMsgSession(final String userId, final AccountRole.GameProfile gameProfile) {
        TLog.v("IMChatMgr", "queryGameNewMsgSession userId:" + userId);
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<String> e) {
                TLog.v("IMChatMgr", "queryGameNewMsgSession call");
                // Without a profile or a user id, it emits and completes without fetching.
                if (gameProfile != null && !TextUtils.isEmpty(userId)) {
                    cfmConversationProfile.openId = userId;
                    cfmConversationProfile.roleId = gameProfile.getOpenId();
                    cfmConversationProfile.areaId = gameProfile.getAreaId();
                    cfmConversationProfile.platId = gameProfile.getPlatId();
                    cfmConversationProfile.selfUserId = gameProfile.getRoleId();

                    LatteChatManager.getInstance().fetchConversations(cfmConversationProfile, userId, cfmSessionListener);

                    e.onNext("");
                    e.onComplete();
                } else {
                    e.onNext("");
                    e.onComplete();
                }
            }
        });


    }

    /**
     * Emits exactly one list and completes: the team contacts, or an empty list on error or when
     * the profile or user id is missing.
     */
    public Observable<List<CFMContact>> loadCFMTeam(final String userId, final AccountRole.GameProfile gameProfile) {
        TLog.v("IMChatMgr", "loadCFMTeam userId:" + userId);
        return Observable.create(new ObservableOnSubscribe<List<CFMContact>>() {
            @Override
            public void subscribe(@NonNull final ObservableEmitter<List<CFMContact>> e) {
                TLog.v("IMChatMgr", "loadCFMTeam call");
                if (gameProfile != null && !TextUtils.isEmpty(userId)) {

                    cfmContactProfile.setAreaId(gameProfile.getAreaId());
                    cfmContactProfile.setPlatId(gameProfile.getPlatId());
                    cfmContactProfile.openId = userId;
                    cfmContactProfile.roleId = gameProfile.getOpenId();

                    // The data key is derived from the game profile and is passed to the contact
                    // list request.
                    String dataKey = CFMContact.transID(gameProfile);
                    LMContactListListener listener = new LMContactListListener<CFMContact>() {
                        @Override
                        public void onError(int errCode, String errMsg) {
                            TLog.v("IMChatMgr", "loadCFMTeam onError");
                            e.onNext(new ArrayList<CFMContact>());
                            e.onComplete();
                        }

                        @Override
                        public void onContactsChanged(List<CFMContact> list, String requestDataId, boolean isHierarchay) {
                            TLog.v("IMChatMgr", "loadCFMTeam onSuccess");
                            e.onNext(list);
                            e.onComplete();
                        }
                    };

                    // GET_FROM_HYBRID is the library's load mode. Contacts are mapped as team
                    // members through cfmBattleTeam.
                    LatteContactManager.getInstance().getContactList(CFMContact.class, cfmContactProfile, LatteIM.LoadDataType.GET_FROM_HYBRID, ContactMapType.cfmBattleTeam.ordinal(), dataKey, 0, listener);
                } else {
                    e.onNext(new ArrayList<CFMContact>());
                    e.onComplete();
                }

            }
        });
    }


    /**
     * Asks the server for public messages newer than the last stored timestamp, then applies the
     * first result to the public conversation.
     */
    public void queryPublicNewMsg() {

        final String userId = CFUserUtil.getCurrentAccount();
        final LMConversation conversation = getXiaoyueConversation();

        SNSGetPublicNewMsgProtocol.Param param = new SNSGetPublicNewMsgProtocol.Param();
        param.uuid = userId;
        // last_msg_seq holds the last applied timestamp from applyRedhotInfo, and here it is
        // narrowed to int for the request.
        param.lastGottedTimestamp = (int) conversation.last_msg_seq;
        param.gameType = ZoneManager.getInstance().getCurrentZone();

        new SNSGetPublicNewMsgProtocol().request(param, new ProtocolCallback<SNSGetPublicNewMsgProtocol.Result>() {
            @Override
            public void onSuccess(SNSGetPublicNewMsgProtocol.Result data) {

                if (!CollectionUtils.isEmpty(data.redhotInfos)) {
                    // Only the first entry is applied. applyRedhotInfo still rejects it if it is
                    // older than what is stored.
                    applyRedhotInfo(conversation, data.redhotInfos.get(0));
                }

            }

            @Override
            public void onFailure(int errCode, String errMsg) {

            }
        });


    }

    /**
     * The public conversation is keyed by "1000" with the current zone and uses type 20. The self
     * id also includes the zone, so each zone has its own conversation.
     */
    private LMConversation getXiaoyueConversation() {
        final String userId = CFUserUtil.getCurrentAccount();
        String strKey = IMIdUtils.makeStrIdKey("1000", ZoneManager.getInstance().getCurrentZone());
        String selfId = SNSContact.transID(userId, ZoneManager.getInstance().getCurrentZone());
        return getOrCreateConversation(selfId, strKey, 20);
    }

    private void applyRedhotInfo(LMConversation conversation, RedhotInfo redhotInfo) {

        // A push older than the stored timestamp is dropped, while an equal one is applied again.
        // With stored 100, a push of 90 is ignored and a push of 100 is applied.
        if (NumberUtils.getLongValue(redhotInfo.last_gotted_timestamp) < conversation.last_msg_seq) {
            TLog.e("IMChatMgr", "onReceivePublicMsg last_gotted_timestamp is not right");
            return;
        }

        conversation.name = "游戏小悦";
        conversation.last_msg_seq = NumberUtils.getLongValue(redhotInfo.last_gotted_timestamp);
        // The message id is bumped on every accepted push, so the conversation counts as changed.
        conversation.last_msg_id += 1;
        conversation.headUrl = "http://images.example/app/head_icon.png";
        // The unread count is set to 1, not increased, so repeated pushes still show one unread.
        conversation.unReadNum = 1;
        conversation.lastMessageContent = ByteStringUtils.utf8OrEmpty(redhotInfo.content);

        // Flag 64 is set before storing. Storing with true differs from the false used elsewhere
        // in this class.
        conversation.addFlag(64);
        LatteChatManager.getInstance().storeConversation(conversation, true);
    }

    /**
     * The library is read only while the cache is empty. ignoreConversationIds applies to that
     * load alone, so later calls return the full cache unfiltered.
     */
    public List<LMConversation> getConversations(List<String> ignoreConversationIds) {
        if (CollectionUtils.isEmpty(conversationCache.getConversations())) {
            List<LMConversation> list = LatteChatManager.getInstance().loadConversations(ignoreConversationIds);
            if (!CollectionUtils.isEmpty(list)) {
                conversationCache.updateConversations(list);
            }
        }
        return conversationCache.getConversations();
    }

    public void clearConversation(LMConversation conversation) {

        // The unread count is read before deletion, because it decides whether listeners must be
        // told the total changed.
        int unReadNum = conversation.unReadNum;

        LatteChatManager.getInstance().deleteConversation(conversation.id, false);

        conversationCache.removeConversation(conversation.id);

        // The event is posted after the cache removal, so its total no longer includes this
        // conversation.
        if (unReadNum > 0)
            postNewMessageEvent();
    }

    /**
     * Updates only the cache, not the library's stored copy.
     */
    public void updateConversation(LMConversation lmConversation) {
        conversationCache.updateConversation(lmConversation);
    }

    /**
     * Null is ignored. This resets the count in the cache and in storage, but sends no read
     * receipt; that is sendReadReceipt's job.
     */
    public void markConversationRead(LMConversation conversation) {
        if (conversation != null) {
            conversation.unReadNum = 0;
            conversationCache.updateConversation(conversation);
            LatteChatManager.getInstance().storeConversation(conversation, false);
        }
    }

    public void clearCache() {
        conversationCache.clearConversations();
    }

    /**
     * The id is hashed from the self id, the other id and the type, so the same pair with a
     * different type is a separate conversation. A conversation created by the library here is not
     * put into the cache.
     */
    public LMConversation getOrCreateConversation(String selfId, String otherId, int type) {

        String id = IMIdUtils.makeHashedIdKey(selfId, otherId, type);
        LMConversation lmConversation = conversationCache.getConversation(id);

        return lmConversation == null ? LatteChatManager.getInstance().getOrCreateConversation(id, selfId, otherId, type) : lmConversation;
    }


    /**
     * Fills content, and type for images, from the encoded body. Any exception is caught and
     * printed, so a bad body leaves the message content unchanged.
     */
    public void parseMessageBody(ByteString byteString, LMMessage lmMessage) {
        try {
            MsgInfo msgInfo = WireHelper.getWire().parseFrom(byteString.toByteArray(), MsgInfo.class);

            if (msgInfo != null) {

                MsgBody messageBody = msgInfo.NewMsgBody;
                MsgText msgText = messageBody.Text;

                // An image wins over text, and only the first image's url is used.
                if (Wire.get(messageBody.Image, MsgBody.DEFAULT_IMAGE).size() > 0) {
                    lmMessage.type = 1;
                    lmMessage.content = Wire.get(messageBody.Image, MsgBody.DEFAULT_IMAGE).get(0).url;

                    // A url ending in "/0" keeps the slash, so ".../abc/0" becomes ".../abc/". The
                    // preload below then requests ".../abc/200".
                    if (lmMessage.content.endsWith("/0"))
                        lmMessage.content = lmMessage.content.substring(0, lmMessage.content.length() - 1);

                    DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
                    builder.cacheInMemory(true);
                    builder.cacheOnDisk(true);

                    // preload the thumbnail
                    ImageLoader.getInstance().loadImage(lmMessage.content + "200", builder.build(), null);
                } else
                    lmMessage.content = ByteStringUtils.utf8OrEmpty(Wire.get(msgText.str, MsgText.DEFAULT_STR));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送已读通知
     */
    public static void sendReadReceipt(LMConversation conversation) {
        // Nothing is sent for a null conversation or when no one is logged in. Any failure while
        // building or sending is only logged.
        try {

            if (conversation == null || TextUtils.isEmpty(AuthorizeSession.getInstance().getSessionId()))
                return;

            // Social types 0 and 1 use the chat server read request, with the last sequence
            // narrowed to int.
            if (conversation.type == 0 || conversation.type == 1) {
                byte[] req = IMUtils.buildReadedSeqRequest(conversation.sessionId,
                        (int) conversation.last_msg_seq);
                NetworkEngine.shareEngine().sendRequest(chatsvr_cmd_types.CMD_CHATSVR.getValue(),
                        chatsvr_subcmd_types.SUBMCD_UPDATE_READED_MSG_SEQ.getValue(),
                        req,
                        null);
            } else if (conversation.type == 13 || conversation.type == 14) {
                byte[] req = IMUtils.buildGameReadSeqRequest(conversation.sessionId,
                        IMUtils.mapToSessionType(conversation.type),
                        (int) conversation.last_msg_seq);
                NetworkEngine.shareEngine().sendRequest(chatsvr_new_mobile_cmd_types.CMD_CHATSVR_NEW_MOBILE.getValue(),
                        chatsvr_new_mobile_subcmd_types.SUBCMD_CHATSVR_NEW_MOBILE_SET_READ_SEQ.getValue(),
                        req,
                        null);
            }

        } catch (Exception e) {
            TLog.printStackTrace(e);
        }
    }

    //====================回调====================
    private LMValueCallBack<List<LMConversation>> cfmSessionListener = new LMValueCallBack<List<LMConversation>>() {
        // Errors are ignored, so a failed game fetch leaves conversations as they were.
        @Override
        public void onError(int errCode, String errInfo) {
        }

        @Override
        public void onResult(List<LMConversation> data) {
            TLog.v("IMChatMgr", "cfmNewSessionListener onSuccess");
            // The result is synced with the profile filled in queryGameNewMsgSession, which must
            // still describe the same role.
            LatteChatManager.getInstance().syncConversations(cfmConversationProfile, data);
        }
    };

    private LMValueCallBack<List<LMConversation>> snsSessionListener = new LMValueCallBack<List<LMConversation>>() {
        // Errors are ignored, and the social conversations stay unchanged.
        @Override
        public void onError(int errCode, String errInfo) {

        }

        @Override
        public void onResult(List<LMConversation> data) {
            LatteChatManager.getInstance().syncConversations(snsConversationProfile, data);
        }
    };

    private LMConversationListener conversationListener = new LMConversationListener<LMConversation>() {
        // The cache is updated on TaskConsumer, and an unread event is published only when some
        // loaded conversation has unread messages.
        @Override
        public void onConversationsLoaded(final List<LMConversation> conversations) {

            TLog.v("IMChatMgr", "onCoversationUpdate");
            TaskConsumer.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    boolean hasUnReadConversation = false;
                    if (!CollectionUtils.isEmpty(conversations)) {

                        TLog.v("IMChatMgr", "onCoversationUpdate list size:" + conversations.size());

                        for (LMConversation conversation : conversations) {
                            if (conversation.unReadNum > 0)
                                hasUnReadConversation = true;

                            conversationCache.updateConversation(conversation);
                        }

                        if (hasUnReadConversation)
                            postNewMessageEvent();
                    }
                }
            });
        }
    };

    /**
     * The published count is the cache's total unread, so it is only as current as the cache.
     */
    public void postNewMessageEvent() {
        IMNewMessageEvent imNewMessageEvent = new IMNewMessageEvent();
        imNewMessageEvent.messageCount = conversationCache.getTotalUnreadCount();
        NotificationCenter.getInstance().publish(imNewMessageEvent);
    }

    /**
     * msgCount is the total unread and msgType is the number of unread conversations. When exactly
     * one is unread, its name and session id from the library fill content and title.
     */
    public MessageNewEvent buildMessageNewEvent() {
        MessageNewEvent event = new MessageNewEvent();
        event.msgCount = conversationCache.getTotalUnreadCount();
        event.msgType = conversationCache.getUnreadConversationCount();

        if (event.msgType == 1) {//如果只有一个未读会话，则填入会话名称和会话ID
            String uuid = "";
            List<LMConversation> cached = conversationCache.getConversations();
            // The cache is scanned for the first conversation with unread messages, and its id is
            // used to fetch the stored conversation.
            for (LMConversation c : cached) {
                if (c.unReadNum > 0) {
                    uuid = c.id;
                    break;
                }
            }
            if (!TextUtils.isEmpty(uuid)) {
                LMConversation conversation = LatteChatManager.getInstance().getConversation(uuid);
                if (conversation != null) {
                    event.content = conversation.name;
                    event.title = conversation.sessionId;
                }
            }
        }

        return event;
    }

    /**
     * On a zone change, any pending refresh is cancelled first, so fast switches produce one
     * refresh. Zone 2 refreshes the role after one second, zone 1 stops the keep-alive, and other
     * zones change nothing.
     */
    Subscriber<ChangeZoneEvent> zoneChangeSubscriber = new Subscriber<ChangeZoneEvent>() {
        @Override
        public void onEvent(ChangeZoneEvent event) {
            TLog.d("IMChatMgr", "ChangeZoneEvent currentZone:" + ZoneManager.getInstance().getCurrentZone());

            MainLooper.getInstance().removeCallbacks(profileRefreshRunnable);

            if (ZoneManager.getInstance().getCurrentZone() == 2) {
                MainLooper.getInstance().postDelayed(profileRefreshRunnable, 1000L);
            } else if (ZoneManager.getInstance().getCurrentZone() == 1) {
                stopHello();
            }
        }
    };

    /**
     * The session key is passed as changeAreaInfo's openId together with the selected game
     * profile.
     */
    Runnable profileRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            changeAreaInfo(AuthorizeSession.getInstance().getSessionKey(), AuthorizeSession.getInstance().getSelectedGameProfile());
        }
    };

    /**
     * Checks only the local contact store for a friend mapping between this user and the account.
     * No network call is made.
     */
    public boolean isSnsFriend(String account) {
        if (LatteContactManager.getInstance().getLocalContact(SNSContact.class, ContactMapType.appSnsFriend.ordinal(), SNSContact.transID(AuthorizeSession.getInstance().getSessionKey()), SNSContact.transID(account)) != null)
            return true;
        return false;
    }
}
