/*
 * Creates, lists and polls chat sessions by wrapping the server protocols and turning their
 * results into LMConversation and LMMessage objects. loadConversations creates a session, then
 * fills in its head image and owner through SNSSessionLoader before handing the conversation to
 * the caller. fetchConversations pulls the sessions that have new messages, merges cached contact
 * names and stores the result through LatteChatManager. notifyConversations requests messages for
 * each conversation through one shared ChatMessageCallbackWrapper. That wrapper delivers each page
 * to the listener, records the sequence, requests the next page while the server reports newer
 * messages, and may raise a notification.
 */
package com.tencent.sns.im.model.proxyimpl;

import android.text.TextUtils;

import com.squareup.wire.Wire;
import com.tencent.common.log.TLog;
import com.tencent.common.util.ByteStringUtils;
import com.tencent.latte.im.LMValueCallBack;
import com.tencent.latte.im.LatteChatManager;
import com.tencent.latte.im.LatteContactManager;
import com.tencent.latte.im.conversation.LMConversation;
import com.tencent.latte.im.conversation.LMConversationProfile;
import com.tencent.latte.im.message.LMMessage;
import com.tencent.qt.alg.util.CollectionUtils;
import com.tencent.qt.base.protocol.chat.chat_msg_types;
import com.tencent.qt.base.protocol.chat.chatmgrsvr.ChatSessionInfo;
import com.tencent.qt.base.protocol.chat.datasvr.ChatMemberInfo;
import com.tencent.qt.base.protocol.chat.datasvr.ChatSessionMsg;
import com.tencent.qt.base.protocol.im.SessionID;
import com.tencent.qt.qtl.ui.util.UIUtil;
import com.tencent.qt.sns.activity.chat.ChatNotification;
import com.tencent.qt.sns.activity.chat.ChatUtil;
import com.tencent.qt.sns.activity.setting.ConfigManager;
import com.tencent.qt.sns.base.push.MessageNewEvent;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.profile.ChatUtilProfile;
import com.tencent.qtcf.step.CFContext;
import com.tencent.sns.im.IMUtils;
import com.tencent.sns.im.model.proto.SNSCreateChatSessionProtocol;
import com.tencent.sns.im.model.proto.SNSGetLatestSessionMessageProtocol;
import com.tencent.sns.im.model.proto.SNSGetNewMsgSessionProtocol;
import com.tencent.sns.im.model.proto.SNSGetSessionMessageProtocol;
import com.tencent.tgp.network.ProtocolCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SNSConversationProfile extends LMConversationProfile<LMConversation> {

    /**
     * Created on first use in notifyConversations and reused for every later request, so it holds
     * one listener at a time: the last one passed in.
     */
    private ChatMessageCallbackWrapper messageCallback;

    /**
     * Keeps, per session, the sequence of the last fetched message after each page.
     */
    private ChatUtilProfile chatUtilProfile = new ChatUtilProfile();

    /**
     * Own user id. When it is empty, notifyConversations sends no requests; messages whose sender
     * matches it are marked as sent by self.
     */
    public String selfUserId ;

    /**
     * Creates a session with userids as members and userId as creator. The callback gets the
     * conversation after a successful create even if the later profile load fails, and gets
     * onError only when the create request itself fails.
     */
    @Override
    public void loadConversations(List<String> userids, final String userId, final LMValueCallBack<LMConversation> callback) {
        TLog.log("SNSConversationProfile", "createConversation userId:" + userId);
        final SNSCreateChatSessionProtocol.Param param = new SNSCreateChatSessionProtocol.Param();
        param.userId = userId;
        param.type = IMUtils.mapToSessionType(1);
        param.sessionName = IMUtils.buildContactNames(userids);

        List<ChatMemberInfo> memberList = new ArrayList<>();

        for (String cuserId : userids) {
            ChatMemberInfo.Builder infoBuilder = new ChatMemberInfo.Builder();
            infoBuilder.user_id(ByteStringUtils.encodeUtf8(cuserId));
            // The nickname comes only from a contact already in the local cache. Members that are
            // not cached are sent without one and are later left out of the invite hint.
            SNSContact contact = LatteContactManager.getInstance().getContactById(SNSContact.class, SNSContact.transID(cuserId));
            if (contact != null) {
                infoBuilder.group_user_nick = ByteStringUtils.encodeUtf8(contact.userName);
            }

            infoBuilder.open_id(ByteStringUtils.encodeUtf8(cuserId));
            memberList.add(infoBuilder.build());
        }

        param.members = memberList;

        // The trailing false is passed as is to request, as in every protocol call in this class.
        new SNSCreateChatSessionProtocol().request(param, new ProtocolCallback<SNSCreateChatSessionProtocol.Result>() {
            @Override
            public void onSuccess(SNSCreateChatSessionProtocol.Result result) {
                int type = IMUtils.mapToConversationType(result.type);
                // The conversation is looked up or created under the creator's transformed id
                // together with the returned session id, so a repeated result for the same session
                // maps to one conversation.
                LMConversation conversation = IMChatMgr.getInstance().getOrCreateConversation(SNSContact.transID(userId), result.sessionId, type);

                conversation.name = result.sessionName;

                final List<String> sessionIds = new ArrayList<>();
                sessionIds.add(conversation.sessionId);
                TLog.log("SNSConversationProfile", "SNSCreateChatSessionProtocol onSuccess conversation:" + conversation.toString());
                // Fetches the new session's profile without detail. The wrapper copies the head
                // image and owner onto the conversation before reporting it to the caller.
                new SNSSessionLoader().setIncludeDetail(false).loadProfiles(sessionIds, new CreateSessionCallbackWrapper(conversation, callback));

                // The hint message is added only when the server returned a session id. Its text
                // is the server's hintMsg when that is non-empty.
                if (!TextUtils.isEmpty(result.sessionId)) {
                    String hintMsg = result.hintMsg;
                    StringBuilder sb = new StringBuilder();
                    // Builds the hint from the nicknames of every member except the creator, comma
                    // separated. For example, userId u1 with members u1 "Ann", u2 "Bob" and u3
                    // "Cy" gives "Bob,Cy", which is then wrapped in the invite text. If no other
                    // member has a nickname, the string stays empty and no message is added.
                    if (TextUtils.isEmpty(hintMsg)) {
                        boolean first = true;
                        for (int i = 0; i < param.members.size(); i++) {
                            ChatMemberInfo chatMemberInfo = param.members.get(i);
                            if (!ByteStringUtils.utf8OrEmpty(chatMemberInfo.user_id).equals(userId)
                                    && chatMemberInfo.group_user_nick != null && chatMemberInfo.group_user_nick.size() > 0) {
                                if (first) {
                                    first = false;
                                } else {
                                    sb.append(",");
                                }
                                sb.append(ByteStringUtils.utf8OrEmpty(chatMemberInfo.group_user_nick));
                            }
                        }
                        hintMsg = sb.toString();
                        if (!TextUtils.isEmpty(hintMsg)) {
                            hintMsg = String.format("你邀请%s加入群聊", hintMsg);
                        }
                    }

                    if (!TextUtils.isEmpty(hintMsg)) {
                        // The hint is stored locally as a message in the conversation; nothing is
                        // sent to the server here.
                        CFMMessage message = IMUtils.buildCfmMessage(hintMsg, "", "", 10001, result.sessionId, 1);
                        LatteChatManager.getInstance().addMessage(conversation.id, message);
                    }
                }
            }

            @Override
            public void onFailure(int i, String s) {
                TLog.log("SNSConversationProfile", "SNSCreateChatSessionProtocol onFail");
                if (callback != null) {
                    callback.onError(i, s);
                }
            }
        }, false);
    }

    /**
     * Bridges the profile load back to the caller of loadConversations. It enriches the
     * conversation and finishes with onResult on both success and failure.
     */
    private static class CreateSessionCallbackWrapper implements SNSProfileLoader.ProfileCallback<SNSContact> {

        private LMConversation conversation;
        private LMValueCallBack<LMConversation> callback;

        CreateSessionCallbackWrapper(LMConversation conversation, LMValueCallBack<LMConversation> callback) {
            this.conversation = conversation;
            this.callback = callback;
        }

        @Override
        public void onSuccess(List<SNSContact> list, boolean isComplete) {
            TLog.log("SNSConversationProfile", "InnerCreateSessionCallbackWrapper onSuccess isComplete:" + isComplete);
            if (list != null) {
                TLog.log("SNSConversationProfile", "InnerCreateSessionCallbackWrapper onSuccess profiles:" + list.size());
                for (SNSContact contact : list) {
                    // Only the first profile whose userId equals the session id is used; the other
                    // entries in the list are ignored.
                    if (contact.userId.equals(conversation.sessionId)) {
                        conversation.headUrl = contact.headUrl;
                        if (contact instanceof SNSGroupContact) {
                            SNSGroupContact groupContact = (SNSGroupContact) contact;
                            // Calling parse on the contact itself reloads masterId and the other
                            // group fields from its extr1 JSON before masterId is copied.
                            groupContact.parse(contact);
                            conversation.masterId = groupContact.masterId;
                        }
                        break;
                    }
                }
            }

            if (callback != null) {
                callback.onResult(conversation);
            }
        }

        /**
         * A failed profile load still reports the conversation, only without head image or owner,
         * so the create flow never ends in an error at this stage.
         */
        @Override
        public void onFailure(int errCode) {
            TLog.log("SNSConversationProfile", "InnerCreateSessionCallbackWrapper onFail");
            if (callback != null) {
                callback.onResult(conversation);
            }
        }
    }

    /**
     * Fetches the sessions that have new messages and returns them as conversations. With an empty
     * userId nothing is requested and the callback is never called.
     */
    @Override
    public void fetchConversations(final String userId, final LMValueCallBack<List<LMConversation>> callback) {
        TLog.log("SNSConversationProfile", "getNewMessageConversationList userId:" + userId);
        if (!TextUtils.isEmpty(userId)) {
            final SNSGetNewMsgSessionProtocol.Param param = new SNSGetNewMsgSessionProtocol.Param();
            // The request identifies the user by the login session's id and open id. The userId
            // argument is used only to key the conversations.
            param.uuid = AuthorizeSession.getInstance().getSessionId();
            param.openId = AuthorizeSession.getInstance().getTgpOpenid();

            new SNSGetNewMsgSessionProtocol().request(param, new ProtocolCallback<SNSGetNewMsgSessionProtocol.Result>() {
                @Override
                public void onSuccess(SNSGetNewMsgSessionProtocol.Result result) {
                    TLog.log("SNSConversationProfile", "SNSGetNewMsgSessionProtocol onSuccess:" + userId);
                    List<LMConversation> lists = new ArrayList<>();
                    for (ChatSessionInfo sessionInfo : result.sessionList) {
                        String tempUserId = SNSContact.transID(userId);
                        String sessionId = Wire.get(sessionInfo.chat_session_id, "");
                        String sessionName = ByteStringUtils.utf8OrEmpty(Wire.get(sessionInfo.session_name, ChatSessionInfo.DEFAULT_SESSION_NAME));
                        String headUrl = ByteStringUtils.utf8OrEmpty(Wire.get(sessionInfo.session_head_logo, ChatSessionInfo.DEFAULT_SESSION_HEAD_LOGO));
                        TLog.log("SNSConversationProfile", "SNSGetNewMsgSessionProtocol sessionName:" + sessionName);
                        int type = IMUtils.mapToConversationType(Wire.get(sessionInfo.session_type, ChatSessionInfo.DEFAULT_SESSION_TYPE));
                        // The server's read sequence becomes last_msg_seq, which
                        // notifyConversations later sends as gotSeq. A session with sequence 0
                        // therefore later gets its latest messages rather than the messages after
                        // a sequence.
                        int readedMsgSeq = Wire.get(sessionInfo.readed_msg_seq, SessionID.DEFAULT_GOT_MSG_SEQ).intValue();

                        // Sessions whose id IMUtils treats as an LBS group are skipped entirely:
                        // no conversation is created or returned for them.
                        if (IMUtils.isGroupLbsId(sessionId)) {
                            continue;
                        }

                        LMConversation conversation = IMChatMgr.getInstance().getOrCreateConversation(tempUserId, sessionId, type);
                        conversation.last_msg_seq = readedMsgSeq;
                        conversation.name = sessionName;
                        conversation.headUrl = headUrl;
                        TLog.log("SNSConversationProfile", "SNSGetNewMsgSessionProtocol onSuccess userId:" + userId + ";sessionId:" + sessionId + ";type:" + type);

                        // For type 0 sessions, the other participant's id is derived from the
                        // session id. A cached contact then replaces the session name, and its
                        // head image replaces the server's only when it is non-empty.
                        String otherUuid = ChatUtil.getOtherUuid(sessionId, userId);
                        if (type == 0 && !TextUtils.isEmpty(otherUuid)) {
                            conversation.contactId = SNSContact.transID(otherUuid);
                            SNSContact contact = LatteContactManager.getInstance().getContactById(SNSContact.class, conversation.contactId);
                            if (contact != null) {
                                conversation.name = contact.userName;
                                if (!TextUtils.isEmpty(contact.headUrl)) {
                                    conversation.headUrl = contact.headUrl;
                                }
                            }
                        }
                        lists.add(conversation);
                    }
                    // All conversations are saved before the callback runs, so the caller can read
                    // them back from LatteChatManager.
                    LatteChatManager.getInstance().saveConversations(lists);
                    TLog.log("SNSConversationProfile", "SNSGetNewMsgSessionProtocol onSuccess listsize:" + lists.size());
                    if (callback != null) {
                        callback.onResult(lists);
                    }
                }

                @Override
                public void onFailure(int i, String s) {
                    TLog.log("SNSConversationProfile", "SNSGetNewMsgSessionProtocol onFail");
                    if (callback != null) {
                        callback.onError(i, s);
                    }
                }
            }, false);
        }
    }

    /**
     * Calls the base class first. Then, only when selfUserId is set, it sends one message request
     * per conversation; the results arrive through messageCallback.
     */
    @Override
    public void notifyConversations(List<LMConversation> conversations, LatteChatManager.LMChatMessageListener listener) {
        super.notifyConversations(conversations, listener);
        TLog.log("SNSConversationProfile", "getNewMessageList:" + conversations.toString());
        if (!TextUtils.isEmpty(selfUserId)) {
            if (messageCallback == null) {
                messageCallback = new ChatMessageCallbackWrapper();
            }
            // Because the wrapper is shared, replacing its listener also sends the replies to
            // earlier, still pending requests to this listener.
            messageCallback.setListener(listener);

            for (LMConversation conversation : conversations) {
                SNSGetSessionMessageProtocol.Param param = new SNSGetSessionMessageProtocol.Param();
                param.userId = selfUserId;
                param.sessionId = conversation.sessionId;
                param.sessionType = IMUtils.mapToSessionType(conversation.type);
                // last_msg_seq is narrowed to int for the request.
                param.gotSeq = (int) conversation.last_msg_seq;

                //with a known sequence fetch the messages after it, otherwise fetch the latest ones
                if (param.gotSeq > 0) {
                    new SNSGetSessionMessageProtocol().request(param, messageCallback, false);
                } else {
                    new SNSGetLatestSessionMessageProtocol().request(param, messageCallback, false);
                }
            }
        }
    }

    /**
     * Handles every message page reply: it parses the page, hands it to the listener, stores the
     * sequence, asks for the next page and may raise a notification.
     */
    private class ChatMessageCallbackWrapper implements ProtocolCallback<SNSGetSessionMessageProtocol.Result> {

        private LatteChatManager.LMChatMessageListener listener;

        public void setListener(LatteChatManager.LMChatMessageListener listener) {
            this.listener = listener;
        }

        //获取消息列表成功
        @Override
        public void onSuccess(SNSGetSessionMessageProtocol.Result result) {
            TLog.log("SNSConversationProfile", "InnerChatMessageCallbackWrapper onSuccess");
            String tempUserId = SNSContact.transID(result.userId);
            String sessionId = result.sessionId;
            int type = result.sessionType;

            // The conversation is found again from the ids in the result, since one wrapper serves
            // all conversations.
            LMConversation conversation = IMChatMgr.getInstance().getOrCreateConversation(tempUserId, sessionId, IMUtils.mapToConversationType(type));
            List<LMMessage> msgList = parseMessageList(result.messages, conversation, result.readSeq);

            // Taken from the last raw message, including types that are not displayed, so paging
            // moves past hidden messages too. It stays 0 for an empty page.
            int last_msg_seq = 0;

            if (!CollectionUtils.isEmpty(result.messages)) {
                last_msg_seq = result.messages.get(result.messages.size() - 1).chat_msg_seq;
            }

            List<LMConversation> conversations = new ArrayList<>();
            conversations.add(conversation);
            HashMap<String, List<LMMessage>> lists = new HashMap<>();
            // The listener receives a map with a single entry keyed by the conversation id; the
            // list in it may be empty.
            lists.put(conversation.id, msgList);
            if (listener != null) {
                listener.onReceiveMessages(lists);
            }

            // Records the sequence of the last message just read, and only when it is positive.
            if (last_msg_seq > 0) {
                chatUtilProfile.updateGotMsgSeq(sessionId, last_msg_seq);
            }

            //有未拉取的消息,继续拉取
            if (result.latestSeq > last_msg_seq && !CollectionUtils.isEmpty(result.messages)) {
                // Paging continues with a copy of the conversation whose last_msg_seq is the last
                // received sequence, so the next call uses the after-sequence request. For
                // example, latestSeq 50 and a page ending at 20 ask again from 20. The non-empty
                // check ends the loop when the server returns nothing more.
                List<LMConversation> tempConversations = new ArrayList<>();
                LMConversation tempConversation = new LMConversation();
                tempConversation.parse(conversation);
                tempConversation.last_msg_seq = last_msg_seq;
                tempConversations.add(tempConversation);
                // This recursive call also runs the base class notifyConversations for the copy.
                notifyConversations(tempConversations, listener);
            }

            // A page with no displayable messages never raises a notification.
            if (!CollectionUtils.isEmpty(msgList)) {
                boolean shouldPush = ConfigManager.getInstance().isPushMessageEnabled();
                // A notification needs push enabled in settings, flag 8 off on the conversation,
                // isCacheOpen false and the app not in the foreground. The name shown is the
                // sender of the last displayable message.
                if (shouldPush && !conversation.isFlagEnabled(8) && !conversation.isCacheOpen && !UIUtil.isAppInForeground(CFContext.getContext())) {
                    MessageNewEvent event = IMChatMgr.getInstance().buildMessageNewEvent();
                    IMUtils.showNewMessageNotification(msgList.get(msgList.size() - 1).senderName);
                    ChatNotification.getInstance().onEvent(event);
                }
            }
        }

        /**
         * Failures are only logged. The listener is not told and no retry is made, so paging for
         * that session stops here.
         */
        @Override
        public void onFailure(int i, String s) {
            TLog.log("SNSConversationProfile", "InnerChatMessageCallbackWrapper onFail");

        }

        /**
         * Converts raw session messages into CFMMessage objects and keeps only displayable types.
         * A message that throws while being parsed is logged and dropped, and the rest continue.
         */
        private List<LMMessage> parseMessageList(List<ChatSessionMsg> msgList, LMConversation conversationReader, int readSeq) {

            TLog.log("SNSConversationProfile", "parseMsgList:" + conversationReader.id + "; " + msgList.size());
            List<LMMessage> parsedMsgList = new ArrayList<>();

            long sequence = 0;

            for (ChatSessionMsg msg : msgList) {
                try {
                    int msgType = Wire.get(msg.msg_type, chat_msg_types.CHAT_MSG_TYPE_DEFAULT.getValue());
                    if (IMUtils.isDisplayMsgType(msgType)) { // 显示的消息

                        int msgSeq = Wire.get(msg.chat_msg_seq, ChatSessionMsg.DEFAULT_CHAT_MSG_SEQ);
                        LMMessage readerMessage = new CFMMessage();
                        readerMessage.sequence = msgSeq;

                        readerMessage.senderId = ByteStringUtils.utf8OrEmpty(Wire.get(msg.sender_id, ChatSessionMsg.DEFAULT_SENDER_ID));
                        readerMessage.senderName = ByteStringUtils.utf8OrEmpty(Wire.get(msg.sender_nick, ChatSessionMsg.DEFAULT_SENDER_NICK));
                        // send_time is in seconds and creatTime in milliseconds, so 1500 becomes
                        // 1500000.
                        readerMessage.creatTime = Wire.get(msg.send_time, ChatSessionMsg.DEFAULT_SEND_TIME) * 1000L;
                        readerMessage.status = 2;
                        readerMessage.type = IMUtils.getSystemMsgCode(msgType);
                        readerMessage.build();

                        boolean isSendBySelf = readerMessage.senderId.equals(selfUserId);
                        // For type 0 conversations, the name and contact id follow each message
                        // from someone else, so the last such message in the page wins.
                        if (conversationReader.type == 0 && !readerMessage.senderId.equals(selfUserId)) {
                            conversationReader.name = readerMessage.senderName;
                            conversationReader.contactId = SNSContact.transID(readerMessage.senderId);
                        }
                        if (sequence < readerMessage.sequence) {
                            sequence = readerMessage.sequence;
                        }
                        // The body is parsed before isSendBySelf and desc are set. desc comes last
                        // because getDesc receives the parsed message and the self flag.
                        IMChatMgr.getInstance().parseMessageBody(msg.msg_body, readerMessage);
                        readerMessage.isSendBySelf = isSendBySelf;
                        readerMessage.desc = readerMessage.getDesc(readerMessage, conversationReader.type, isSendBySelf);
                        parsedMsgList.add(readerMessage);
                    }
                } catch (Exception e) {
                    TLog.log("SNSConversationProfile", "parseMsgList fail.");
                }
            }

            TLog.log("SNSConversationProfile", "parseMsgList size:" + parsedMsgList.size());

            return parsedMsgList;
        }
    }
}
