/*
 * Renames a group chat session through the chat manager server. buildRequest takes the user id
 * from the current AuthorizeSession rather than from Param. It sends the session id, the new name
 * and the caller's nickname, with the name and nickname encoded as UTF-8 ByteStrings.
 * parseResponse copies the server's result code into an otherwise empty Result and adds an error
 * message only when that code is nonzero.
 */
package com.tencent.sns.im.model.proto;

import com.tencent.common.log.TLog;
import com.tencent.common.pb.wire.WireHelper;
import com.tencent.common.util.ByteStringUtils;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.protocol.chat.chatmgrsvr.ModifyChatSessionReq;
import com.tencent.qt.base.protocol.chat.chatmgrsvr.ModifyChatSessionResp;
import com.tencent.qt.base.protocol.chat.chatmgrsvr.chatmgrsvr_cmd_types;
import com.tencent.qt.base.protocol.chat.chatmgrsvr.chatmgrsvr_subcmd_types;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.tgp.network.BaseProtocol;
import com.tencent.tgp.network.ProtocolResult;

import okio.ByteString;

public class SNSModifyGroupNameProtocol extends BaseProtocol<SNSModifyGroupNameProtocol.Param, SNSModifyGroupNameProtocol.Result> {
    public static class Param{
        public String chatSessionId;
        public String sessionName;
        public String userNickName;
    }

    public static class Result extends ProtocolResult{
    }

    @Override
    public int getCommand() {
        return chatmgrsvr_cmd_types.CMD_CHATMGRSVR.getValue();
    }

    @Override
    public int getSubCommand() {
        return chatmgrsvr_subcmd_types.SUBMCD_MODIFY_CHAT_SESSION.getValue();
    }

    @Override
    protected byte[] buildRequest(Param param) {
        logInfo(String.format("[pack] param = %s", param));
        ModifyChatSessionReq.Builder request = new ModifyChatSessionReq.Builder();
        // The user id comes from the login session because Param carries no user field.
        request.user_id(AuthorizeSession.getInstance().getSessionId());
        request.chat_session_id(param.chatSessionId);
        request.session_name(ByteString.encodeUtf8(param.sessionName));
        request.user_nick_name(ByteStringUtils.encodeUtf8((param.userNickName)));
        return request.build().toByteArray();
    }

    @Override
    protected Result parseResponse(Param param, Message response) {
        Result result = new Result();
        try {
            ModifyChatSessionResp resp = WireHelper.wire().parseFrom(response.payload, ModifyChatSessionResp.class);
            if(resp!=null&&resp.result!=null) {
                // The server code is passed through as is, so a caller sees the exact nonzero
                // value rather than a fixed -4.
                result.resultCode = resp.result;
                if (resp.result.intValue() == 0) {
                    logInfo(String.format("[unpack] %s(%s). param = %s", result.resultCode, result.errorMessage, result));
                }else {
                    result.resultCode = resp.result;
                    result.errorMessage = "修改昵称失败!";
                }
            }else {
                // Only a missing response or a missing result field maps to -4.
                result.resultCode = -4;
                result.errorMessage = "服务异常";
            }

        }catch (Exception e){
            TLog.printStackTrace(e);
        }
        return result;
    }
}
