/*
 * Asks the chat server which sessions have new messages for one role in the cfm game. buildRequest
 * packs user, area, platform and role ids into GetNewMsgSessionListReq. parseResponse decodes
 * GetNewMsgSessionListRsp directly, checks the server result and that the reply is for the
 * requested area, and on success copies the session id list into Result. The returned SessionID
 * elements have the same type that CFMGetSessionNewMsgProtocol.Param takes in its session list.
 */
package com.tencent.sns.im.model.proto;

import com.squareup.wire.Wire;
import com.tencent.common.log.TLog;
import com.tencent.common.pb.wire.WireHelper;
import com.tencent.common.util.NumberUtils;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.protocol.im.GetNewMsgSessionListReq;
import com.tencent.qt.base.protocol.im.GetNewMsgSessionListRsp;
import com.tencent.qt.base.protocol.im.SessionID;
import com.tencent.qt.base.protocol.im.chatsvr_new_mobile_cmd_types;
import com.tencent.qt.base.protocol.im.chatsvr_new_mobile_subcmd_types;
import com.tencent.qt.base.protocol.im.game_id_types;
import com.tencent.tgp.network.BaseProtocol;
import com.tencent.tgp.network.ProtocolResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 获取新消息会话列表
 */
public class CFMGetNewMsgSessionProtocol extends BaseProtocol<CFMGetNewMsgSessionProtocol.Param, CFMGetNewMsgSessionProtocol.Result> {
    @Override
    public int getCommand() {
        return chatsvr_new_mobile_cmd_types.CMD_CHATSVR_NEW_MOBILE.getValue();
    }

    @Override
    public int getSubCommand() {
        return chatsvr_new_mobile_subcmd_types.SUBCMD_CHATSVR_NEW_MOBILE_GET_NEW_MSG_SESSION.getValue();
    }

    @Override
    protected byte[] buildRequest(Param param) {
        logInfo(String.format("[pack] param = %s", param));
        // client_type and game_id are fixed; role_id is sent here, while the relation and group
        // member requests do not send it.
        return new GetNewMsgSessionListReq.Builder()
                .user_id(param.userId)
                .open_id(param.openId)
                .client_type(15)
                .game_id(game_id_types.game_id_cfm.getValue())
                .area_id(param.areaId)
                .plat_id(param.platId)
                .role_id(param.roleId)
                .build().toByteArray();
    }

    @Override
    protected Result parseResponse(Param param, Message message) {
        Result result = new Result();
        try {
            GetNewMsgSessionListRsp rsp = WireHelper.wire().parseFrom(message.payload, GetNewMsgSessionListRsp.class);
            // The checks run in order: a missing message or result gives -4 and returns; a
            // non-zero result gives -4; result 0 with a different area gives -1; only then is the
            // reply a success. For example, param.areaId 3 with a reply area_id 5 and result 0
            // yields -1 and no session ids.
            if (rsp == null || rsp.result == null) {
                result.resultCode = -4;
                result.errorMessage = "服务异常";
                return result;
            } else if (rsp.result != 0) {
                result.resultCode = -4;
                result.errorMessage = "get new msg session fail";
                TLog.e(getLogTag(), "err:" + rsp.result);
            } else if (NumberUtils.getIntValue(rsp.area_id) != param.areaId) {
                result.resultCode = -1;
                result.errorMessage = "areaId错误";
                TLog.e(getLogTag(), "err:" + rsp.result);
            } else {
                result.resultCode = 0;
                result.errorMessage = "get new msg session success";
                // Wire.get swaps an unset list for the generated default list, so sessionIds is
                // not null after success.
                result.sessionIds = Wire.get(rsp.session_id_list, GetNewMsgSessionListRsp.DEFAULT_SESSION_ID_LIST);
            }
        } catch (IOException e) {
            // A decode error is only printed; sessionIds keeps its empty initial list.
            TLog.printStackTrace(e);
        }
        return result;
    }

    public static class Param {
        public String userId;
        public String openId;
        public int areaId;
        public int platId;
        public String roleId;

        @Override
        public String toString() {
            return "Param{" +
                    "userId=" + userId +
                    ", openId=" + openId +
                    ", areaId=" + areaId +
                    ", platId=" + platId +
                    ", roleId=" + roleId +
                    '}';
        }
    }

    public static class Result extends ProtocolResult {
        /**
         * Starts empty, so toString can call size() on every failure path without a null check.
         */
        public List<SessionID> sessionIds = new ArrayList<>();

        @Override
        public String toString() {
            return "Result{ count=" + sessionIds.size() + "}";
        }
    }
}
