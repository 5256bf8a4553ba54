/*
 * Fetches chat session info for a list of session ids from the chat manager server and mirrors
 * each returned session into the local conversation database. buildRequest sends the ids together
 * with the caller's uuid encoded as UTF-8 bytes. parseResponse decodes GetChatSessionRsp and, for
 * each session, either inserts a new Conversation or refreshes the head URL of a stored one. It
 * then gathers the conversations into Result.conversations, optionally keeping only those whose
 * saveSessionSwitch is 1. Any failure, including a thrown exception, yields code -4 with a
 * service-error message.
 */
package com.tencent.qt.sns.message.proxy;

import android.text.TextUtils;

import com.squareup.wire.Wire;
import com.tencent.common.log.TLog;
import com.tencent.common.pb.wire.WireHelper;
import com.tencent.common.util.ByteStringUtils;
import com.tencent.common.util.NumberUtils;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.protocol.chat.chatmgrsvr.GetChatSessionReq;
import com.tencent.qt.base.protocol.chat.chatmgrsvr.chatmgrsvr_cmd_types;
import com.tencent.qt.base.protocol.chat.chatmgrsvr.chatmgrsvr_subcmd_types;
import com.tencent.qt.base.protocol.chat.datasvr.GetChatSessionRsp;
import com.tencent.qt.sns.db.chat.Conversation;
import com.tencent.qt.sns.db.chat.ConversationDao;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qtcf.step.CFContext;
import com.tencent.tgp.network.BaseProtocol;
import com.tencent.tgp.network.ProtocolResult;

import java.util.ArrayList;
import java.util.List;

import okio.ByteString;

public class QuerySessionInfoProtocol extends BaseProtocol<QuerySessionInfoProtocol.Param, QuerySessionInfoProtocol.Result> {

    @Override
    protected String getLogTag() {
        return String.format("%s|%s", "session", super.getLogTag());
    }

    @Override
    public int getCommand() {
        return chatmgrsvr_cmd_types.CMD_CHATMGRSVR.getValue();
    }

    @Override
    public int getSubCommand() {
        return chatmgrsvr_subcmd_types.SUBMCD_GET_CHAT_SESSION_INFO.getValue();
    }

    @Override
    protected byte[] buildRequest(Param param) {
        logInfo(String.format("[pack] param = %s", param));
        GetChatSessionReq.Builder req = new GetChatSessionReq.Builder();
        req.chat_session_id_list(param.chatSessionIds);
        // The user id travels as UTF-8 bytes, not as a string field.
        req.user_id(ByteStringUtils.encodeUtf8(param.uuid));
        return req.build().toByteArray();
    }

    @Override
    protected Result parseResponse(Param param, Message resultMsg) {
        Result result = new Result();
        try {
            GetChatSessionRsp rsp = WireHelper.getWire().parseFrom(resultMsg.payload, GetChatSessionRsp.class);
            // No response, or no result field, is treated as a service error (-4).
            if (rsp != null && rsp.result != null) {
                result.resultCode = rsp.result.intValue();

                if (rsp.result != 0) {
                    result.resultCode = rsp.result;
                    result.errorMessage = "拉取数据失败!";
                } else {
                    // Wire.get substitutes the default list when the field is absent, so a reply
                    // without sessions produces an empty conversations list rather than null.
                    List<GetChatSessionRsp.ChatSession> chatSessionList = Wire.get(rsp.chat_session_list, GetChatSessionRsp.DEFAULT_CHAT_SESSION_LIST);
                    List<Conversation> conversations = new ArrayList<>();
                    for (int i = 0; i < chatSessionList.size(); i++) {
                        GetChatSessionRsp.ChatSession chatSession = chatSessionList.get(i);
                        // Text fields are decoded with utf8OrEmpty, so absent ones become empty
                        // strings. chat_session_info is dereferenced directly, so a session
                        // lacking it throws and the whole call reports -4.
                        String session_id = ByteStringUtils.utf8OrEmpty(chatSession.chat_session_info.chat_session_id);
                        String headUrl = ByteStringUtils.utf8OrEmpty(chatSession.chat_session_info.session_logo);
                        String session_name = ByteStringUtils.utf8OrEmpty(chatSession.chat_session_info.session_name);
                        String owner_uuid = ByteStringUtils.utf8OrEmpty(chatSession.chat_session_info.owner_id);
                        int session_type = NumberUtils.getIntValue(chatSession.chat_session_info.session_type);

                        //存入会话数据库
                        ConversationDao conversationDao = new ConversationDao(CFContext.getContext(), AuthorizeSession.getInstance().getUin());
                        // A DAO is opened per session for the currently logged-in uin, and a null
                        // lookup by session id means the conversation is not stored yet.
                        Conversation conversation = conversationDao.getConversation(session_id);
                        if (null == conversation) {
                            conversation = new Conversation();
                            conversation.session_id = session_id;
                            conversation.headUrl = headUrl;
                            conversation.session_name = session_name;
                            conversation.owner_uuid = owner_uuid;
                            conversation.session_type = session_type;
                            // When filtering is on, new conversations are stored with
                            // saveSessionSwitch = 1. New conversations are always added to the
                            // result.
                            if(param.filterBySessionSwitch)
                            {
                                conversation.saveSessionSwitch=1;
                            }
                            conversationDao.insertConversation(conversation);
                            conversations.add(conversation);
                        }
                        else // 存在，检查头像是否需要更新
                        {
                            // Only fills a head URL that is stored empty when the server sent one.
                            // A non-empty stored URL is never overwritten, and name, owner and
                            // type of stored rows are not updated here.
                            if (TextUtils.isEmpty(conversation.headUrl) && !TextUtils.isEmpty(headUrl)) {
                                conversation.headUrl = headUrl;
                                conversationDao.updateConversation(conversation);
                            }

                            // With filtering, a stored conversation is returned only if its switch
                            // is 1. Example: one new session plus two stored ones with switch 1
                            // and 0 gives a result of 2 conversations.
                            if(param.filterBySessionSwitch)
                            {
                                if(conversation.saveSessionSwitch == 1){
                                    conversations.add(conversation);
                                }
                            }else{
                                conversations.add(conversation);
                            }
                        }

                    }
                    // Assigned only on the success path, so conversations stays null for every
                    // error code.
                    result.conversations = conversations;
                    logInfo(String.format("[unpack] %s(%s). param = %s", new Object[]{Integer.valueOf(result.resultCode), result.errorMessage, result}));
                }

            } else {
                result.resultCode = -4;
                result.errorMessage = "服务异常";
            }

        } catch (Exception e) {
            // Exceptions from decoding or from the DAO are both reported as -4, and conversations
            // stays unset.
            TLog.printStackTrace(e);
            result.resultCode = -4;
            result.errorMessage = "服务异常";
        }
        return result;
    }

    /**
     * toString dereferences chatSessionIds, so a null list throws while buildRequest logs the
     * param.
     */
    public static class Param {

        public List<ByteString> chatSessionIds; //群或讨论组的消息会话uuid
        public String uuid; //登陆用户uuid
        /**
         * When true, the switch is set on inserted conversations and stored ones without it are
         * filtered out of the result.
         */
        public boolean filterBySessionSwitch;

        @Override
        public String toString() {
            return "Param{" +
                    "chat_session_id_list=" + chatSessionIds.toString() +
                    ", uuid=" + uuid +
                    '}';
        }
    }

    public static class Result extends ProtocolResult {

        public String errorMsg;
        /**
         * Filled only when the server returns result 0 and every session is processed without
         * exception.
         */
        public List<Conversation> conversations;

        @Override
        public String toString() {
            return "Result{" +
                    "errorMsg='" + errorMsg + '\'' +
                    '}';
        }
    }
}
