/*
 * Builds and decodes the chat-manager call that creates a chat session. buildRequest turns a Param
 * into an encoded CreateChatSessionReq, mixing caller fields with the open id held by the
 * AuthorizeSession singleton. parseResponse decodes the reply into a Result: on success it copies
 * the owner and session ids, name and hint, and it maps a null reply or a nonzero server code to
 * -4. The session type in the Result is echoed from the Param rather than read back from the
 * reply.
 */
package com.tencent.sns.im.model.proto;

import com.squareup.wire.Wire;
import com.tencent.common.log.TLog;
import com.tencent.common.pb.wire.WireHelper;
import com.tencent.common.util.ByteStringUtils;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.protocol.chat.chatmgrsvr.CreateChatSessionReq;
import com.tencent.qt.base.protocol.chat.chatmgrsvr.CreateChatSessionResp;
import com.tencent.qt.base.protocol.chat.chatmgrsvr.chatmgrsvr_cmd_types;
import com.tencent.qt.base.protocol.chat.chatmgrsvr.chatmgrsvr_subcmd_types;
import com.tencent.qt.base.protocol.chat.datasvr.ChatMemberInfo;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.tgp.network.BaseProtocol;
import com.tencent.tgp.network.ProtocolResult;

import java.util.List;

public class SNSCreateChatSessionProtocol extends BaseProtocol<SNSCreateChatSessionProtocol.Param, SNSCreateChatSessionProtocol.Result> {

    /**
     * This command id is shared with the delete-member protocol; the sub-command is what selects
     * session creation.
     */
    @Override
    public int getCommand() {
        return chatmgrsvr_cmd_types.CMD_CHATMGRSVR.getValue();
    }

    @Override
    public int getSubCommand() {
        return chatmgrsvr_subcmd_types.SUBMCD_CREATE_CHAT_SESSION.getValue();
    }

    @Override
    protected byte[] buildRequest(SNSCreateChatSessionProtocol.Param param) {
        logInfo(String.format("[pack] param = %s", param));

        CreateChatSessionReq.Builder b = new CreateChatSessionReq.Builder();
        b.owner_id(param.userId);
        // The open id does not come from Param; it is whatever the AuthorizeSession singleton
        // holds when the request is built.
        b.open_id(AuthorizeSession.getInstance().getTgpOpenid());
        b.session_type(param.type);
        b.session_name(ByteStringUtils.utf8(param.sessionName));
        b.members_list(param.members);
        // This is the fixed client type 15, the same constant the redhot and relation requests in
        // this package send.
        b.client_type(15);
        return b.build().toByteArray();
    }

    @Override
    protected SNSCreateChatSessionProtocol.Result parseResponse(SNSCreateChatSessionProtocol.Param param, Message msg) {
        final Result result = new Result();

        try {
            final CreateChatSessionResp resp = WireHelper.wire().parseFrom(msg.payload, CreateChatSessionResp.class);

            // A reply with no result field is treated like a missing reply: it gets code -4 and
            // the generic service-error text, and it returns before the unpack log line.
            if (resp == null || resp.result == null) {
                result.resultCode = -4;
                result.errorMessage = "服务异常";
                return result;
            }

            // Any nonzero server code collapses to -4; the original value appears only in the
            // error log.
            if (resp.result != 0) {
                result.resultCode = -4;
                result.errorMessage = "create sns session msg fail";
                TLog.e(getLogTag(), "err:" + resp.result);
            } else {
                result.resultCode = 0;
                result.errorMessage = "create sns session msg success";
                // Wire.get substitutes empty strings for an absent owner or session id, so a
                // successful Result never holds null ids.
                result.masterId = Wire.get(resp.owner_id, "");
                result.sessionId = Wire.get(resp.chat_session_id, "");
                result.type = param.type;
                // An absent name or hint falls back to the message's declared default before it is
                // decoded with ByteStringUtils.utf8OrEmpty.
                result.sessionName = ByteStringUtils.utf8OrEmpty(Wire.get(resp.chat_session_name, CreateChatSessionResp.DEFAULT_CHAT_SESSION_NAME));
                result.hintMsg = ByteStringUtils.utf8OrEmpty(Wire.get(resp.hint_msg, CreateChatSessionResp.DEFAULT_HINT_MSG));
            }

            logInfo(String.format("[unpack] %s(%s). param = %s", result.resultCode, result.errorMessage, result));
        } catch (Exception e) {
            TLog.printStackTrace(e);
        }

        return result;
    }

    /**
     * Holds the inputs for one create request; members is passed unchanged into members_list.
     */
    public static class Param {

        /**
         * 用户的uuid
         */
        public String userId;

        /**
         * 社区类型
         */
        public int type;

        /**
         * 聊天室名称
         */
        public String sessionName;

        /**
         * 成员列表
         */
        public List<ChatMemberInfo> members;

        /**
         * This reads members.size(), so members must be non-null whenever the param is logged, and
         * buildRequest logs it first.
         */
        @Override
        public String toString() {
            return "Param{" +
                    "userId=" + userId +
                    ", type=" + type +
                    ", sessionName=" + sessionName +
                    ", size=" + members.size() +
                    '}';
        }
    }

    public static class Result extends ProtocolResult {

        /**
         * Filled from the reply's owner_id, or an empty string when that field is absent.
         */
        public String masterId;

        /**
         * 社区Id
         */
        public String sessionId;

        /**
         * 社区类型
         */
        public int type;

        /**
         * 社区名称
         */
        public String sessionName;


        /**
         * 社区通知语
         */
        public String hintMsg;

        @Override
        public String toString() {
            return "Result{" +
                    "masterId='" + masterId + '\'' +
                    ", sessionId='" + sessionId + '\'' +
                    ", type=" + type +
                    ", sessionName='" + sessionName + '\'' +
                    ", hintMsg='" + hintMsg + '\'' +
                    '}';
        }
    }
}
