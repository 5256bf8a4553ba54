/*
 * Queries one page of a chat session's member list from the data service. buildRequest sends the
 * session id as UTF-8, the caller's start index and a last update time fixed at zero.
 * parseResponse fills a Result with the member list, a finished flag and the next start index
 * taken from the reply. Server codes 0 and 3 both become resultCode 0, and any other code becomes
 * -4.
 */
package com.tencent.sns.im.model.proto;

import com.squareup.wire.Wire;
import com.tencent.common.log.TLog;
import com.tencent.common.pb.wire.WireHelper;
import com.tencent.common.util.ByteStringUtils;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.protocol.chat.datasvr.GetChatMemberReq;
import com.tencent.qt.base.protocol.chat.datasvr.GetChatMemberRsp;
import com.tencent.qt.base.protocol.chat.datasvr.SessionMembersList;
import com.tencent.qt.base.protocol.chat.datasvr.datasvr_chat_cmd_types;
import com.tencent.qt.base.protocol.chat.datasvr.datasvr_chat_subcmd_types;
import com.tencent.tgp.network.BaseProtocol;
import com.tencent.tgp.network.ProtocolResult;

import java.io.IOException;

public class SNSGetGroupMemberProtocol extends BaseProtocol<SNSGetGroupMemberProtocol.Param, SNSGetGroupMemberProtocol.Result> {

    @Override
    public int getCommand() {
        return datasvr_chat_cmd_types.CMD_DATASVR_CHAT.getValue();
    }

    @Override
    public int getSubCommand() {
        return datasvr_chat_subcmd_types.SUBCMD_GET_CHAT_MEMBERS.getValue();
    }

    @Override
    protected byte[] buildRequest(SNSGetGroupMemberProtocol.Param param) {
        logInfo(String.format("[pack] param = %s", param));

        GetChatMemberReq.Builder b = new GetChatMemberReq.Builder();
        b.chat_session_id(ByteStringUtils.utf8(param.sessionId));
        b.start_id(param.startIdx);
        // This is fixed at 0 because no Param field supplies a value.
        b.last_update_time(0);

        return b.build().toByteArray();
    }

    @Override
    protected SNSGetGroupMemberProtocol.Result parseResponse(SNSGetGroupMemberProtocol.Param param, Message msg) {
        final Result result = new Result();

        try {
            final GetChatMemberRsp resp = WireHelper.wire().parseFrom(msg.payload, GetChatMemberRsp.class);

            if (resp == null || resp.result == null) {
                result.resultCode = -4;
                result.errorMessage = "服务异常";
                return result;
            }

            if (resp.result == 0) {
                result.resultCode = 0;
                result.errorMessage = "query sns session members success";
                // This is the raw SessionMembersList from the reply, so it can be null if the
                // field was absent.
                result.membersList = resp.session_members;
                // isFinished is set only when query_completed equals exactly 1, with the message
                // default used when it is absent; next_start_id falls back to its own default the
                // same way.
                result.isFinished = Wire.get(resp.query_completed, GetChatMemberRsp.DEFAULT_QUERY_COMPLETED) == 1;
                result.nextIdx = Wire.get(resp.next_start_id, GetChatMemberRsp.DEFAULT_NEXT_START_ID);
            }else  if(resp.result == 3){
                // result code 3 is treated as a completed query with no members
                result.resultCode = 0;
                result.errorMessage = "query sns session members success";
                // In this branch membersList stays null and nextIdx stays 0, so a resultCode of 0
                // does not guarantee a member list.
                result.isFinished = true;
            } else {
                // Any other code, for example 7, becomes -4, and the raw value is kept only in the
                // error log.
                result.resultCode = -4;
                result.errorMessage = "query sns session members fail";
                TLog.e(getLogTag(), "err:" + resp.result);
            }

            logInfo(String.format("[unpack] %s(%s). param = %s", result.resultCode, result.errorMessage, result));
        } catch (IOException e) {
            TLog.printStackTrace(e);
        }

        return result;
    }

    /**
     * startIdx is sent as start_id unchanged.
     */
    public static class Param {
        public String sessionId;

        /**
         * 起始Id
         */
        public int startIdx;

        @Override
        public String toString() {
            return "Param{" +
                    "sessionId=" + sessionId +
                    ", startIdx=" + startIdx +
                    '}';
        }
    }

    /**
     * nextIdx has the same int type as Param.startIdx and carries the reply's next_start_id.
     */
    public static class Result extends ProtocolResult {

        public SessionMembersList membersList;

        public boolean isFinished;

        public int nextIdx;

        @Override
        public String toString() {
            return "Result{" +
                    "membersList=" + membersList +
                    ", isFinished=" + isFinished +
                    ", nextIdx=" + nextIdx +
                    '}';
        }
    }
}
