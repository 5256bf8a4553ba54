/*
 * Encodes and decodes the chat-manager call that removes members from a chat session. buildRequest
 * takes the requester id from the AuthorizeSession session id, sends the caller's nickname as
 * UTF-8 and wraps each id in userIds into a ChatMemberInfo. parseResponse reads the reply as a
 * DeleteChatSessionResp and passes the server's result code straight through, instead of mapping
 * it to -4 as the other protocols here do.
 */
package com.tencent.sns.im.model.proto;

import com.tencent.common.log.TLog;
import com.tencent.common.pb.wire.WireHelper;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.protocol.chat.chatmgrsvr.DeleteChatMemberReq;
import com.tencent.qt.base.protocol.chat.chatmgrsvr.DeleteChatSessionResp;
import com.tencent.qt.base.protocol.chat.chatmgrsvr.chatmgrsvr_cmd_types;
import com.tencent.qt.base.protocol.chat.chatmgrsvr.chatmgrsvr_subcmd_types;
import com.tencent.qt.base.protocol.chat.datasvr.ChatMemberInfo;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.tgp.network.BaseProtocol;
import com.tencent.tgp.network.ProtocolResult;

import java.util.ArrayList;
import java.util.List;

import okio.ByteString;

public class SNSDeleteGroupMemberProtocol extends BaseProtocol<SNSDeleteGroupMemberProtocol.Param, SNSDeleteGroupMemberProtocol.Result> {

    @Override
    public int getCommand() {
        return chatmgrsvr_cmd_types.CMD_CHATMGRSVR.getValue();
    }

    @Override
    public int getSubCommand() {
        return chatmgrsvr_subcmd_types.SUBMCD_DELETE_CHAT_MEMBER.getValue();
    }

    @Override
    protected byte[] buildRequest(SNSDeleteGroupMemberProtocol.Param param) {
        logInfo(String.format("[pack] param = %s", param));
        DeleteChatMemberReq.Builder b = new DeleteChatMemberReq.Builder();
        // Param.userId is not sent; the requester id is the session id from the singleton at build
        // time.
        b.user_id(AuthorizeSession.getInstance().getSessionId());
        b.nick_name(ByteString.encodeUtf8(param.userName));
        b.chat_session_id(param.sessionId);

        // Each member entry carries only a UTF-8 user_id, so userIds ["a","b"] gives two entries,
        // and an empty list sends an empty members_list.
        List<ChatMemberInfo> members = new ArrayList<>();
        for (String id:param.userIds){
            ChatMemberInfo.Builder mb = new ChatMemberInfo.Builder();
            mb.user_id(ByteString.encodeUtf8(id));
            members.add(mb.build());
        }

        b.members_list(members);
        return b.build().toByteArray();
    }

    @Override
    protected SNSDeleteGroupMemberProtocol.Result parseResponse(SNSDeleteGroupMemberProtocol.Param param, Message msg) {
        final Result result = new Result();

        try {
            final DeleteChatSessionResp resp = WireHelper.wire().parseFrom(msg.payload, DeleteChatSessionResp.class);

            // A null reply or a missing result yields -4 and the generic service-error text.
            if (resp == null || resp.result == null) {
                result.resultCode = -4;
                result.errorMessage = "服务异常";
                return result;
            }


            // A nonzero code such as 5 stays 5 and gets the failure text; on 0, errorMessage is
            // left unset and only that branch writes the unpack log.
            result.resultCode = resp.result;

            if (resp.result != 0) {
                result.resultCode = resp.result;
                result.errorMessage = "拉取数据失败!";
            } else {
                logInfo(String.format("[unpack] %s(%s). param = %s", result.resultCode, result.errorMessage, result));
            }
        } catch (Exception e) {
            // A decode exception is printed and the Result is returned as it stands.
            TLog.printStackTrace(e);
        }

        return result;
    }

    public static class Param {

        /**
         * 聊天室ID
         */
        public String sessionId;
        public String userId;
        public String userName;

        /**
         * 被踢的成员
         */
        public List<String> userIds;

        @Override
        public String toString() {
            return "Param{" +
                    "sessionId='" + sessionId + '\'' +
                    ", userId='" + userId + '\'' +
                    ", userName='" + userName + '\'' +
                    ", userIds=" + userIds +
                    '}';
        }
    }

    /**
     * Adds no fields; only the inherited code and message are used.
     */
    public static class Result extends ProtocolResult {

    }
}
