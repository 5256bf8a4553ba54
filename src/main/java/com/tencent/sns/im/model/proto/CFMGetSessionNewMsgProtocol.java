/*
 * Fetches the new messages for a given set of chat sessions in the cfm game. buildRequest packs
 * the identifiers, the role id and the SessionID list into GetSessionNewMsgReq. parseResponse lets
 * UnpackProtoHelper decode GetSessionNewMsgRsp and create the Result, and its callback only copies
 * the session message list and logs. The Result status fields are left to the helper, since the
 * callback never sets them.
 */
package com.tencent.sns.im.model.proto;

import com.squareup.wire.Wire;
import com.tencent.common.UnpackProtoHelper;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.protocol.im.GetSessionNewMsgReq;
import com.tencent.qt.base.protocol.im.GetSessionNewMsgRsp;
import com.tencent.qt.base.protocol.im.SessionID;
import com.tencent.qt.base.protocol.im.SessionMsg;
import com.tencent.qt.base.protocol.im.chatsvr_new_mobile_cmd_types;
import com.tencent.qt.base.protocol.im.chatsvr_new_mobile_subcmd_types;
import com.tencent.qt.base.protocol.im.game_id_types;
import com.tencent.tgp.network.BaseProtocol;
import com.tencent.tgp.network.ProtocolResult;

import java.util.ArrayList;
import java.util.List;

public class CFMGetSessionNewMsgProtocol extends BaseProtocol<CFMGetSessionNewMsgProtocol.Param, CFMGetSessionNewMsgProtocol.Result> {
    @Override
    public int getCommand() {
        return chatsvr_new_mobile_cmd_types.CMD_CHATSVR_NEW_MOBILE.getValue();
    }

    @Override
    public int getSubCommand() {
        return chatsvr_new_mobile_subcmd_types.SUBCMD_CHATSVR_NEW_MOBILE_GET_SESSION_NEW_MSG.getValue();
    }

    @Override
    protected byte[] buildRequest(Param param) {
        logInfo(String.format("[pack] param = %s", param));
        // sessionIds goes into session_id_list as given; Param initializes it to an empty list, so
        // a caller that never fills it sends an empty list instead of null.
        return new GetSessionNewMsgReq.Builder()
                .user_id(param.userId)
                .open_id(param.openId)
                .client_type(15)
                .game_id(game_id_types.game_id_cfm.getValue())
                .area_id(param.areaId)
                .plat_id(param.platId)
                .session_id_list(param.sessionIds)
                .role_id(param.roleId)
                .build().toByteArray();
    }

    @Override
    protected Result parseResponse(Param param, Message message) {
        return  UnpackProtoHelper.parseProto(message.payload, GetSessionNewMsgRsp.class, Result.class, new UnpackProtoHelper.ParserCallback<GetSessionNewMsgRsp, Result>() {
            @Override
            public void onParsed(GetSessionNewMsgRsp rsp, Result result) {
                // Wire.get replaces an unset list with the generated default, so sessionMsgs is
                // not null after the callback runs.
                result.sessionMsgs = Wire.get(rsp.session_msg_list, GetSessionNewMsgRsp.DEFAULT_SESSION_MSG_LIST);
                logInfo(String.format("[unpack] %s(%s). param = %s", result.resultCode, result.errorMessage, result));
            }
        });
    }

    public static class Param {
        public String userId;
        public String openId;
        public int areaId;
        public int platId;
        public String roleId;
        /**
         * Defaults to an empty list, so toString and the request builder never see null unless a
         * caller assigns one.
         */
        public List<SessionID> sessionIds = new ArrayList<>();

        @Override
        public String toString() {
            return "Param{" +
                    "userId='" + userId + '\'' +
                    ", openId='" + openId + '\'' +
                    ", areaId=" + areaId +
                    ", platId=" + platId +
                    ", sessionList=" + sessionIds +
                    ", roleId='" + roleId + '\'' +
                    '}';
        }
    }

    public static class Result extends ProtocolResult {
        /**
         * Starts empty and is replaced in onParsed.
         */
        public List<SessionMsg> sessionMsgs = new ArrayList<>();

        @Override
        public String toString() {
            return "Result{" +
                    "sessionMsgList=" + sessionMsgs +
                    '}';
        }
    }
}
