/*
 * Asks the chat manager server for details of the given chat sessions and turns each returned
 * session into a group contact. buildRequest sends the session id list unchanged, together with
 * the user id encoded as UTF-8. parseResponse decodes a GetChatSessionRsp and passes the server
 * result code through. On success it builds one SNSGroupContact per returned session, in server
 * order, and stores them in groupList typed as SNSContact. A missing response, a missing result,
 * or any exception during decoding or building sets code -4.
 */
package com.tencent.sns.im.model.proto;

import com.squareup.wire.Wire;
import com.tencent.common.log.TLog;
import com.tencent.common.pb.wire.WireHelper;
import com.tencent.common.util.ByteStringUtils;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.protocol.chat.chatmgrsvr.GetChatSessionReq;
import com.tencent.qt.base.protocol.chat.chatmgrsvr.chatmgrsvr_cmd_types;
import com.tencent.qt.base.protocol.chat.chatmgrsvr.chatmgrsvr_subcmd_types;
import com.tencent.qt.base.protocol.chat.datasvr.GetChatSessionRsp;
import com.tencent.sns.im.model.proxyimpl.SNSContact;
import com.tencent.sns.im.model.proxyimpl.SNSGroupContact;
import com.tencent.tgp.network.BaseProtocol;
import com.tencent.tgp.network.ProtocolResult;

import java.util.ArrayList;
import java.util.List;

import okio.ByteString;

public class SNSQuerySessionInfoProtocol extends BaseProtocol<SNSQuerySessionInfoProtocol.Param, SNSQuerySessionInfoProtocol.Result> {
    public static class Param{
        public List<ByteString> chatSessionIdList; // 会话id
        public String userId;// 用户id
        public boolean contactSession; // true表示联系人会话

        @Override
        public String toString() {
            // chatSessionIdList.toString() is called directly, so the logging in buildRequest
            // requires the list to be non-null.
            return "Param{" +
                    "chat_session_id_list=" + chatSessionIdList.toString() +
                    ", uuid='" + userId + '\'' +
                    ", isContactSession=" + contactSession +
                    '}';
        }
    }

    public static class Result extends ProtocolResult{
        public String errorMsg;
        public List<SNSContact> groupList;

        @Override
        public String toString() {
            return "Result{" +
                    "errorMsg='" + errorMsg + '\'' +
                    ", groupList=" + groupList + "}";
        }
    }

    @Override
    protected String getLogTag() {
        // Prefixes the inherited tag, so a base tag of "Proto" becomes "session|Proto".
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
        GetChatSessionReq.Builder builder = new GetChatSessionReq.Builder();
        builder.chat_session_id_list(param.chatSessionIdList);
        // The user id goes out as a UTF-8 ByteString, while the session ids are already
        // ByteStrings and are passed as given.
        builder.user_id(ByteStringUtils.encodeUtf8(param.userId));
        return builder.build().toByteArray();
    }

    @Override
    protected Result parseResponse(Param param, Message response) {
        Result result = new Result();
        try{
            GetChatSessionRsp rsp = WireHelper.wire().parseFrom(response.payload, GetChatSessionRsp.class);

            if(rsp!=null&&rsp.result!=null) {
                // The server code is copied before branching, so a nonzero value reaches the
                // caller unchanged.
                result.resultCode = rsp.result;
                if (rsp.result.intValue() == 0) {
                    // Wire.get falls back to the default list when chat_session_list is absent,
                    // keeping the loop off a null list.
                    List<GetChatSessionRsp.ChatSession> chatSessionList = Wire.get(rsp.chat_session_list, GetChatSessionRsp.DEFAULT_CHAT_SESSION_LIST);
                    List<SNSContact> _list = new ArrayList<>();
                    for (int i = 0; i < chatSessionList.size(); i++) {
                        GetChatSessionRsp.ChatSession chatSession = chatSessionList.get(i);
                        // The value returned by build is what gets stored, one entry per
                        // ChatSession, so groupList has the same length as the server's list.
                        _list.add(new SNSGroupContact().build(chatSession));
                    }
                    result.groupList = _list;
                    // Logged only on success; the failure branch below writes no log.
                    logInfo(String.format("[unpack] %s(%s). param = %s", result.resultCode, result.errorMessage, result));
                }else {
                    result.resultCode = rsp.result;
                    result.errorMessage = "拉取数据失败!";
                }
            }else {
                result.resultCode = -4;
                result.errorMessage = "服务异常";
            }
        }catch (Exception e){
            // Every exception is caught, including one from SNSGroupContact.build; groupList is
            // left null and the result maps to -4.
            TLog.printStackTrace(e);
            result.resultCode = -4;
            result.errorMessage = "服务异常";
        }
        return result;
    }
}
