/*
 * Adds members to an existing chat session through the chat manager server. buildRequest takes the
 * acting user id from AuthorizeSession and sends the nick name as UTF-8 bytes. The target session
 * id and member list come from Param. parseResponse copies the server result straight into
 * resultCode and returns early on any non-zero value. On success it reads back the session id and
 * a hint message.
 */
package com.tencent.sns.im.model.proto;

import com.squareup.wire.Wire;
import com.tencent.common.log.TLog;
import com.tencent.common.pb.wire.WireHelper;
import com.tencent.common.util.ByteStringUtils;
import com.tencent.common.util.NumberUtils;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.protocol.chat.chatmgrsvr.AppendChatMemberReq;
import com.tencent.qt.base.protocol.chat.chatmgrsvr.AppendChatMemberResp;
import com.tencent.qt.base.protocol.chat.chatmgrsvr.chatmgrsvr_cmd_types;
import com.tencent.qt.base.protocol.chat.chatmgrsvr.chatmgrsvr_subcmd_types;
import com.tencent.qt.base.protocol.chat.datasvr.ChatMemberInfo;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.tgp.network.BaseProtocol;
import com.tencent.tgp.network.ProtocolResult;

import java.util.List;

import okio.ByteString;

/**
 * 添加群成员协议
 *
 * 
 */
public class SNSAddGroupMemberProtocol extends BaseProtocol<SNSAddGroupMemberProtocol.Param, SNSAddGroupMemberProtocol.Result> {

    @Override
    public int getCommand() {
        return chatmgrsvr_cmd_types.CMD_CHATMGRSVR.getValue();
    }

    @Override
    public int getSubCommand() {
        return chatmgrsvr_subcmd_types.SUBMCD_APPEND_CHAT_MEMBER.getValue();
    }

    @Override
    protected byte[] buildRequest(Param param) {
        logInfo(String.format("[pack] param = %s", param));
        AppendChatMemberReq.Builder builder = new AppendChatMemberReq.Builder();
        // The user id sent is the login session id, not Param.userId, which appears only in
        // toString.
        builder.user_id(AuthorizeSession.getInstance().getSessionId());
        builder.nick_name(ByteString.encodeUtf8(param.userName));
        builder.chat_session_id(param.sessionId);
        builder.members_list(param.members);

        return builder.build().toByteArray();
    }

    @Override
    protected Result parseResponse(Param param, Message message) {
        Result result = new Result();
        AppendChatMemberResp rsp = null;
        try {
            rsp = WireHelper.wire().parseFrom(message.payload, AppendChatMemberResp.class);

            if (rsp != null && rsp.result != null) {
                result.resultCode = rsp.result;         // 0 为成功
                // On failure the server's own code is kept as resultCode, unlike the other
                // protocols here, which map errors to -4. The method also returns before the
                // unpack log.
                if (rsp.result != 0) {
                    result.resultCode = rsp.result;
                    result.errorMessage = "加入成员失败!";
                    return result;
                }

                // A missing session id becomes an empty string, and the hint falls back to the
                // generated default before UTF-8 decoding.
                result.sessionId = Wire.get(rsp.chat_session_id, "");
                result.hintMsg = ByteStringUtils.utf8OrEmpty(Wire.get(rsp.hint_msg, AppendChatMemberResp.DEFAULT_HINT_MSG));

                logInfo(String.format("[unpack] %s(%s). param = %s", result.resultCode, result.errorMessage, result));
            } else {
                result.resultCode = -4;
                result.errorMessage = "服务异常";
            }
        } catch (Exception e) {
            TLog.printStackTrace(e);
        }

        return result;
    }

    public static class Param {
        public String sessionId;
        public String userId;
        public String userName;
        public List<ChatMemberInfo> members;

        /**
         * Prints the member count instead of the members themselves; a null list shows as 0.
         */
        @Override
        public String toString() {
            return "Param{" +
                    "sessionId='" + sessionId + '\'' +
                    ", userId='" + userId + '\'' +
                    ", userName='" + userName + '\'' +
                    ", membersSize=" + (members == null ? "0" : NumberUtils.integerToString(members.size())) +
                    '}';
        }
    }

    public static class Result extends ProtocolResult{
        public String hintMsg;
        public String sessionId;
    }

}
