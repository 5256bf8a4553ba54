/*
 * Fetches the messages of one chat session from the chat server, using the command and subcommand
 * pair that getCommand and getSubCommand return. buildRequest copies the Param fields into a
 * QueryChatMessageReq and serializes it with Wire. parseResponse decodes the reply payload into a
 * QueryChatMessageResp and copies its fields into a Result. A zero server result fills every
 * Result field, falling back to the message's defaults where a field is absent. A nonzero or
 * missing result sets code -4 and an error message instead.
 */
package com.tencent.sns.im.model.proto;

import com.squareup.wire.Wire;
import com.tencent.common.log.TLog;
import com.tencent.common.pb.wire.WireHelper;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.protocol.chat.QueryChatMessageReq;
import com.tencent.qt.base.protocol.chat.QueryChatMessageResp;
import com.tencent.qt.base.protocol.chat.chatsvr_cmd_types;
import com.tencent.qt.base.protocol.chat.chatsvr_subcmd_types;
import com.tencent.qt.base.protocol.chat.datasvr.ChatSessionMsg;
import com.tencent.tgp.network.BaseProtocol;
import com.tencent.tgp.network.ProtocolResult;

import java.io.IOException;
import java.util.List;

public class SNSGetSessionMessageProtocol extends BaseProtocol<SNSGetSessionMessageProtocol.Param, SNSGetSessionMessageProtocol.Result> {
    public static class Param{
        public String userId;
        public String sessionId;
        public int sessionType;
        /**
         * Sent unchanged as got_msg_seq in the request.
         */
        public int gotSeq;

        @Override
        public String toString() {
            return "Param{" +
                    "uuid=" + userId +
                    ", sessionId=" + sessionId +
                    ", type=" + sessionType +
                    ", gotSeq=" + gotSeq +
                    '}';
        }
    }

    public static class Result extends ProtocolResult{
        public String userId;
        public String sessionId;
        public int sessionType;
        /**
         * latestSeq and readSeq are filled from curr_msg_seq and readed_msg_seq, so both stay 0
         * unless the server result is 0.
         */
        public int latestSeq;
        public int readSeq;
        /**
         * Null unless the server result was 0; toString then reports a count of 0 rather than
         * failing.
         */
        public List<ChatSessionMsg> messages;

        @Override
        public String toString() {
            return "Result{" +
                    "uuid=" + userId +
                    ", sessionId=" + sessionId +
                    ", type=" + sessionType +
                    ", latestSeq=" + latestSeq +
                    ", readSeq=" + readSeq +
                    ", count=" + (messages == null ? 0 : messages.size()) +
                    '}';
        }
    }

    @Override
    public int getCommand() {
        return chatsvr_cmd_types.CMD_CHATSVR.getValue();
    }

    @Override
    public int getSubCommand() {
        return chatsvr_subcmd_types.SUBMCD_QUERY_CHAT_MESSAGE.getValue();
    }

    @Override
    protected byte[] buildRequest(Param param) {
        logInfo(String.format("[pack] param = %s", param));

        QueryChatMessageReq.Builder builder = new QueryChatMessageReq.Builder();
        builder.chat_session_id(param.sessionId);
        // The client type is a fixed value and does not come from Param.
        builder.client_type(15);
        builder.user_id(param.userId);
        builder.session_type(param.sessionType);
        builder.got_msg_seq(param.gotSeq);

        return builder.build().toByteArray();
    }

    @Override
    protected Result parseResponse(Param param, Message response) {
        Result result = new Result();
        try {
            // parseFrom throws IOException on a payload it cannot decode; that is caught below,
            // and the Result is returned without any of the fields below being assigned.
            QueryChatMessageResp resp = WireHelper.wire().parseFrom(response.payload, QueryChatMessageResp.class);
            if (resp != null && resp.result != null) {
                if (resp.result.intValue() == 0) {
                    result.resultCode = 0;
                    result.errorMessage = "get sns session msg success";
                    // Wire.get returns its second argument when the first is null, so absent ids
                    // become empty strings rather than null.
                    result.userId = Wire.get(resp.user_id, "");
                    result.sessionId = Wire.get(resp.chat_session_id, "");
                    result.messages = Wire.get(resp.session_msg_list, QueryChatMessageResp.DEFAULT_SESSION_MSG_LIST);
                    result.latestSeq = Wire.get(resp.curr_msg_seq, QueryChatMessageResp.DEFAULT_CURR_MSG_SEQ);
                    result.readSeq = Wire.get(resp.readed_msg_seq, QueryChatMessageResp.DEFAULT_READED_MSG_SEQ);
                    result.sessionType = Wire.get(resp.session_type, QueryChatMessageResp.DEFAULT_SESSION_TYPE);
                } else {
                    // Every nonzero server code becomes -4 here; the raw code appears only in the
                    // error log.
                    result.resultCode = -4;
                    result.errorMessage = "get sns session msg fail";
                    TLog.e(getLogTag(), "err:" + resp.result);
                }
                // Logged after both success and server failure, but not when the response or its
                // result field is missing.
                logInfo(String.format("[unpack] %s(%s). param = %s", result.resultCode, result.errorMessage, result));
            } else {
                result.resultCode = -4;
                result.errorMessage = "服务异常";
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
}
