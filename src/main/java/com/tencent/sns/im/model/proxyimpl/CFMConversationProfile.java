/*
 * Finds the chat sessions that have new messages and then downloads those messages for one game
 * role. The identity fields are public and must be set before either call. fetchConversations
 * reuses or creates an LMConversation for each session, keyed by a hashed owner/session/type key,
 * records it in the sessions map, and returns those the user should see. notifyConversations asks
 * for messages after each conversation's last_msg_seq and parses them through parseMessages. It
 * then saves the conversations, hands the messages to the listener, and calls itself again for
 * sessions the server marks as having more. The sessions map links the two calls:
 * notifyConversations looks up the conversations that fetchConversations recorded under the same
 * key.
 */
package com.tencent.sns.im.model.proxyimpl;

import com.squareup.wire.Wire;
import com.tencent.common.log.TLog;
import com.tencent.common.thread.TaskConsumer;
import com.tencent.common.util.ByteStringUtils;
import com.tencent.common.util.NumberUtils;
import com.tencent.latte.im.LMValueCallBack;
import com.tencent.latte.im.LatteChatManager;
import com.tencent.latte.im.conversation.LMConversation;
import com.tencent.latte.im.conversation.LMConversationProfile;
import com.tencent.latte.im.message.LMMessage;
import com.tencent.qt.alg.util.CollectionUtils;
import com.tencent.qt.base.protocol.im.ChatMsgInfo;
import com.tencent.qt.base.protocol.im.SessionID;
import com.tencent.qt.base.protocol.im.SessionMsg;
import com.tencent.qt.base.protocol.member.SessionType;
import com.tencent.sns.im.IMIdUtils;
import com.tencent.sns.im.IMUtils;
import com.tencent.sns.im.model.proto.CFMGetNewMsgSessionProtocol;
import com.tencent.sns.im.model.proto.CFMGetSessionNewMsgProtocol;
import com.tencent.tgp.network.ProtocolCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CFMConversationProfile extends LMConversationProfile<LMConversation> {
    public String openId, roleId, selfUserId;
    public int platId, areaId;
    /**
     * Written only by fetchConversations and read by notifyConversations. Entries are replaced per
     * key but never removed here.
     */
    private HashMap<String, LMConversation> sessions = new HashMap<>();

    @Override
    public void fetchConversations(final String userId, final LMValueCallBack<List<LMConversation>> callBack) {
        TLog.v("CFMConversationProfile", "getNewMessageConversationList userId:" + userId);
        final CFMGetNewMsgSessionProtocol.Param param = new CFMGetNewMsgSessionProtocol.Param();
        param.userId = openId;
        param.openId = roleId;
        param.areaId = areaId;
        param.platId = platId;
        // roleId in the request is selfUserId, which also feeds the owner id below, so the keys
        // match those built in notifyConversations.
        param.roleId = selfUserId;
        new CFMGetNewMsgSessionProtocol().request(param, new ProtocolCallback<CFMGetNewMsgSessionProtocol.Result>() {
            @Override
            public void onSuccess(final CFMGetNewMsgSessionProtocol.Result result) {
                List<LMConversation> sessionList = new ArrayList<>();
                for (SessionID session : result.sessionIds) {
                    final int sessionType = IMUtils.mapToConversationType(session.session_type);
                    // When got_msg_seq is absent, SessionID's default is used.
                    final int seq = Wire.get(session.got_msg_seq, SessionID.DEFAULT_GOT_MSG_SEQ);
                    String ownerId = CFMContact.transID(param.roleId, param.areaId, param.platId);
                    String key = IMIdUtils.makeHashedIdKey(ownerId, session.session_id, sessionType);
                    // An existing conversation is reused so its stored last_msg_seq and other
                    // state survive. Only display fields are refreshed from the server.
                    LMConversation sessionItem = LatteChatManager.getInstance().getConversation(key);
                    if (sessionItem == null)
                        sessionItem = new LMConversation();

                    sessionItem.id = IMIdUtils.makeHashedIdKey(ownerId, session.session_id, sessionType);
                    sessionItem.ownerId = ownerId;
                    sessionItem.sessionId = session.session_id;
                    sessionItem.type = sessionType;
                    sessionItem.name = ByteStringUtils.utf8OrEmpty(session.nick);
                    sessionItem.headUrl = ByteStringUtils.utf8OrEmpty(session.logo);
                    // The server's sequence only seeds a conversation that has none yet. Local 0
                    // with server 40 becomes 40, while local 35 stays 35, so messages after 35 are
                    // still requested.
                    if (sessionItem.last_msg_seq == 0L && seq > 0)
                        sessionItem.last_msg_seq = seq;

                    sessions.put(key, sessionItem);
                    // A team group session whose team the owner is not in is kept in the sessions
                    // map but left out of the returned list.
                    if (sessionType == SessionType.SessCfmGroup.getValue() && !IMUtils.isInBattleTeam(IMIdUtils.getSuffixId(session.session_id), ownerId)) {
                        TLog.i("CFMConversationProfile", "is not My CfmTeam");
                    } else {
                        sessionList.add(sessionItem);
                    }
                    TLog.v("CFMConversationProfile", "new content session:" + sessionItem.sessionId);
                }
                if (callBack != null)
                    callBack.onResult(sessionList);
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                if (callBack != null)
                    callBack.onError(code, errorMsg);
            }
        }, false);
    }

    @Override
    public void notifyConversations(List<LMConversation> unNotifiedSessionList, final LatteChatManager.LMChatMessageListener notifiedListener) {
        super.notifyConversations(unNotifiedSessionList, notifiedListener);
        // The parent handles the list first. A request goes out only when there is at least one
        // conversation.
        if (!CollectionUtils.isEmpty(unNotifiedSessionList)) {
            TLog.v("CFMConversationProfile", "getNewMessageList:" + unNotifiedSessionList.toString());
            final CFMGetSessionNewMsgProtocol.Param param = new CFMGetSessionNewMsgProtocol.Param();
            param.userId = openId;
            param.openId = roleId;
            param.areaId = areaId;
            param.platId = platId;
            param.roleId = selfUserId;
            List<SessionID> sessionIds = new ArrayList<>();
            for (LMConversation id : unNotifiedSessionList) {
                SessionID.Builder builder = new SessionID.Builder();
                builder.session_id(id.sessionId)
                        .session_type(IMUtils.mapToSessionType(id.type))
                        .got_msg_seq((int) id.last_msg_seq);
                sessionIds.add(builder.build());
            }
            param.sessionIds = sessionIds;
            new CFMGetSessionNewMsgProtocol().request(param, new ProtocolCallback<CFMGetSessionNewMsgProtocol.Result>() {
                @Override
                public void onSuccess(final CFMGetSessionNewMsgProtocol.Result result) {
                    TaskConsumer.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            List<LMConversation> _sessions = new ArrayList<LMConversation>();
                            HashMap<String, List<LMMessage>> messageList = new HashMap<String, List<LMMessage>>();
                            // This local list shadows the sessions field, so the lookup below must
                            // use CFMConversationProfile.this.sessions to reach the map.
                            List<LMConversation> sessions = new ArrayList<LMConversation>();
                            for (SessionMsg msgItem : result.sessionMsgs) {
                                int sessionType = IMUtils.mapToConversationType(NumberUtils.getIntValue(msgItem.session_type));
                                int readMsgId = NumberUtils.getIntValue(msgItem.read_msg_seq);
                                int gotMsgId = NumberUtils.getIntValue(msgItem.got_msg_seq);
                                int hasMore = NumberUtils.getIntValue(msgItem.has_more);
                                // The same owner id formula as in fetchConversations, so key
                                // lookups hit conversations recorded there.
                                String ownerId = CFMContact.transID(selfUserId, param.areaId, param.platId);
                                String key = IMIdUtils.makeHashedIdKey(ownerId, msgItem.session_id, sessionType);
                                LMConversation sessionItem = CFMConversationProfile.this.sessions.get(key);
                                if (sessionItem == null) {
                                    // Conversations that fetchConversations never recorded are
                                    // fetched or created through IMChatMgr instead.
                                    sessionItem = IMChatMgr.getInstance().getOrCreateConversation(ownerId, msgItem.session_id, sessionType);
                                }
                                List<LMMessage> list = parseMessages(msgItem.msg_list, sessionItem);
                                // Sessions with no parsed messages are left out of the map handed
                                // to the listener, but they are still saved below.
                                if (!CollectionUtils.isEmpty(list)) {
                                    messageList.put(sessionItem.id, list);
                                }
                                // has_more of 1 queues a follow-up copy whose last_msg_seq is this
                                // reply's got_msg_seq. For example, got_msg_seq 120 makes the next
                                // request start after 120.
                                if (hasMore == 1) {
                                    LMConversation session = new LMConversation();
                                    session.sessionId = sessionItem.sessionId;
                                    session.id = sessionItem.id;
                                    session.type = sessionItem.type;
                                    session.last_msg_seq = gotMsgId;
                                    _sessions.add(session);
                                }
                                sessions.add(sessionItem);
                            }
                            LatteChatManager.getInstance().saveConversations(sessions);
                            if (null != notifiedListener) {
                                notifiedListener.onReceiveMessages(messageList);
                            }
                            if (_sessions.size() > 0) {
                                // Repeats until no session in a reply reports more, each round
                                // being a new request.
                                notifyConversations(_sessions, notifiedListener);
                            }
                        }
                    });

                }

                // A failed message request is ignored, so the listener receives nothing for that
                // batch.
                @Override
                public void onFailure(int code, String errorMsg) {
                }
            }, false);
        }
    }

    private List<LMMessage> parseMessages(List<ChatMsgInfo> msgList, LMConversation session) {
        List<LMMessage> messages = new ArrayList<LMMessage>();
        if (!CollectionUtils.isEmpty(msgList)) {
            for (ChatMsgInfo msgInfo : msgList) {
                // Each message is parsed in its own try, so an exception drops only that message.
                try {
                    LMMessage msg = new CFMMessage();
                    msg.sequence = NumberUtils.getIntValue(msgInfo.msg_id);
                    msg.senderId = Wire.get(msgInfo.send_id, "");
                    msg.senderName = ByteStringUtils.utf8OrEmpty(msgInfo.send_name);
                    // send_time is in seconds, and the long multiply gives milliseconds without
                    // int overflow, e.g. 30 becomes 30000.
                    msg.creatTime = NumberUtils.getIntValue(msgInfo.send_time) * 1000L;
                    msg.status = 2;
                    // build runs before the body is parsed into the message by IMChatMgr.
                    msg.build();
                    //parse message body
                    IMChatMgr.getInstance().parseMessageBody(msgInfo.msg_body, msg);
                    // A message counts as sent by self when its sender id equals selfUserId. The
                    // description is computed only after that flag is known.
                    if (selfUserId.equals(msg.senderId)) {
                        msg.isSendBySelf = true;
                    }
                    msg.desc = msg.getDesc(msg, session.type, msg.isSendBySelf);
                    messages.add(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        return messages;
    }
}
