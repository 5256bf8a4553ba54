/*
 * Asks the chat manager for the user's new chat sessions and returns them as a list. buildRequest
 * sends the uuid and open id taken from Param. parseResponse maps a null reply or a nonzero server
 * code to -4. On success it copies chat_session_list into the Result, using the message's default
 * list when the field is absent.
 */
package com.tencent.sns.im.model.proto;

import com.squareup.wire.Wire;
import com.tencent.common.log.TLog;
import com.tencent.common.pb.wire.WireHelper;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.protocol.chat.chatmgrsvr.ChatSessionInfo;
import com.tencent.qt.base.protocol.chat.chatmgrsvr.QueryNewChatSessionReq;
import com.tencent.qt.base.protocol.chat.chatmgrsvr.QueryNewChatSessionResp;
import com.tencent.qt.base.protocol.chat.chatmgrsvr.chatmgrsvr_cmd_types;
import com.tencent.qt.base.protocol.chat.chatmgrsvr.chatmgrsvr_subcmd_types;
import com.tencent.tgp.network.BaseProtocol;
import com.tencent.tgp.network.ProtocolResult;

import java.util.List;

public class SNSGetNewMsgSessionProtocol extends BaseProtocol<SNSGetNewMsgSessionProtocol.Param, SNSGetNewMsgSessionProtocol.Result> {

    @Override
    public int getCommand() {
        return chatmgrsvr_cmd_types.CMD_CHATMGRSVR.getValue();
    }

    @Override
    public int getSubCommand() {
        return chatmgrsvr_subcmd_types.SUBMCD_QUERY_NEW_CHAT_SESSION.getValue();
    }

    @Override
    protected byte[] buildRequest(SNSGetNewMsgSessionProtocol.Param param) {
        logInfo(String.format("[pack] param = %s", param));

        QueryNewChatSessionReq.Builder b = new QueryNewChatSessionReq.Builder();
        // Unlike the create protocol, this request takes the open id from Param, not from the
        // session singleton.
        b.user_id(param.uuid);
        b.open_id(param.openId);

        return b.build().toByteArray();
    }

    @Override
    protected SNSGetNewMsgSessionProtocol.Result parseResponse(SNSGetNewMsgSessionProtocol.Param param, Message msg) {
        final Result result = new Result();

        try {
            final QueryNewChatSessionResp resp = WireHelper.wire().parseFrom(msg.payload, QueryNewChatSessionResp.class);

            // A null reply or a missing result returns -4 with the generic service-error text and
            // skips the unpack log.
            if (resp == null || resp.result == null) {
                result.resultCode = -4;
                result.errorMessage = "服务异常";
                return result;
            }

            // A nonzero code becomes -4, and the raw value is written only to the error log.
            if (resp.result != 0) {
                result.resultCode = -4;
                result.errorMessage = "create sns session msg fail";
                TLog.e(getLogTag(), "err:" + resp.result);
            } else {
                result.resultCode = 0;
                result.errorMessage = "create sns session msg success";
                // Wire.get returns the declared default list when chat_session_list is null, so
                // sessionList is assigned on every success.
                result.sessionList = Wire.get(resp.chat_session_list, QueryNewChatSessionResp.DEFAULT_CHAT_SESSION_LIST);
            }

            logInfo(String.format("[unpack] %s(%s). param = %s", result.resultCode, result.errorMessage, result));
        } catch (Exception e) {
            // A decoding exception is printed, and the Result comes back with sessionList still
            // null.
            TLog.printStackTrace(e);
        }

        return result;
    }

    public static class Param {

        /**
         * 用户Uuid
         */
        public String uuid;

        public String openId;

        @Override
        public String toString() {
            return "Param{" +
                    "uuid=" + uuid +
                    ", openId=" + openId +
                    '}';
        }
    }

    public static class Result extends ProtocolResult {

        /**
         * Holds the decoded ChatSessionInfo entries and stays null on every path other than
         * success.
         */
        public List<ChatSessionInfo> sessionList;

        @Override
        public String toString() {
            return "Result{" +
                    "sessionList=" + sessionList +
                    '}';
        }
    }
}
