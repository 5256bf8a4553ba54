/*
 * Asks the profile server's game-cycle service which users in a list are online in one PC game
 * area, and returns their uuids. buildRequest sends the caller's area and uuid list, with the
 * current session id from AuthorizeSession as the operator. parseResponse accepts a successful
 * reply only if it names the same area that was requested. It then keeps the uuids whose svr_state
 * is 1 and drops the rest. A server error, a missing reply and an area mismatch each become a
 * negative result code, while a parse IOException is only logged.
 */
package com.tencent.sns.im.model.proto;

import com.squareup.wire.Wire;
import com.tencent.common.log.TLog;
import com.tencent.common.pb.wire.WireHelper;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.protocol.member.GameUserOnlineInfo;
import com.tencent.qt.base.protocol.member.GetUserGameOnlineStateReq;
import com.tencent.qt.base.protocol.member.GetUserGameOnlineStateRsp;
import com.tencent.qt.base.protocol.member.profilesvr_game_cycle_cmd_types;
import com.tencent.qt.base.protocol.member.profilesvr_game_cycle_subcmd_types;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.tgp.network.BaseProtocol;
import com.tencent.tgp.network.ProtocolResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 获取pc游戏玩家在线状态
 *
 */

public class PCGameOnlineProtocol extends BaseProtocol<PCGameOnlineProtocol.Param,PCGameOnlineProtocol.Result> {
        @Override
        public int getCommand() {
                return profilesvr_game_cycle_cmd_types.CMD_GAME_CYCLE_BASE.getValue();
        }

        @Override
        public int getSubCommand() {
                return profilesvr_game_cycle_subcmd_types.SUBCMD_GET_USER_LIST_GAME_STATE.getValue();
        }

        @Override
        protected byte[] buildRequest(Param param) {
                logInfo(String.format("[pack] param = %s", param));
                GetUserGameOnlineStateReq.Builder builder =  new GetUserGameOnlineStateReq.Builder();
                // op_uuid comes from the current login session, not from Param, so the query is
                // made on behalf of the signed-in user.
                builder.op_uuid(AuthorizeSession.getInstance().getSessionId());
                // Client type 15 and app id 10002 are fixed values, the same ones the friend-list
                // request sends.
                builder.clienttype(15);
                builder.area_id(param.areaId);
                builder.openAppID(10002L);
                builder.uuid_list(param.uuidList);
                return builder.build().toByteArray();
        }

        @Override
        protected Result parseResponse(Param param, Message message) {
                Result result = new Result();
                GetUserGameOnlineStateRsp rsp = null;
                try {
                        rsp = WireHelper.wire().parseFrom(message.payload, GetUserGameOnlineStateRsp.class);
                        if (rsp != null && rsp.result != null) {
                                // A non-zero server result becomes -4 with the raw code logged,
                                // and onlineUsers stays null.
                                if (rsp.result != 0) {
                                        result.resultCode = -4;
                                        result.errorMessage = "get user online fail";
                                        TLog.e(getLogTag(), "err:" + rsp.result);
                                } else {
                                        // The reply's area, or the generated default when it is
                                        // absent, is compared with the requested one. A mismatch
                                        // returns -1 at once, before the unpack log, so a reply
                                        // for another area is not used.
                                        int areaId = Wire.get(rsp.area_id, GetUserGameOnlineStateRsp.DEFAULT_AREA_ID);
                                        if(areaId != param.areaId){
                                                result.resultCode = -1;
                                                result.errorMessage = "get user online status: wrong area";
                                                return result;
                                        }

                                        result.resultCode = 0;
                                        result.errorMessage = "get user online success";
                                        // Only users with svr_state 1 count as online. For
                                        // example, states 1, 0 and 1 for users a, b and c give [a,
                                        // c].
                                        List<GameUserOnlineInfo> users = Wire.get(rsp.uuid_list, GetUserGameOnlineStateRsp.DEFAULT_UUID_LIST);
                                        List<String> onlineUuids = new ArrayList<String>();
                                        for(GameUserOnlineInfo user : users){
                                                if(user.svr_state == 1)
                                                        onlineUuids.add(user.uuid);
                                        }
                                        result.onlineUsers = onlineUuids;
                                }
                                logInfo(String.format("[unpack] %s(%s). param = %s", result.resultCode, result.errorMessage, result));
                        } else {
                                result.resultCode = -4;
                                result.errorMessage = "服务异常";
                        }
                } catch (IOException e) {
                        TLog.printStackTrace(e);
                }
                return result;
        }

        /**
         * areaId must match the area in the reply, or the call reports -1.
         */
        public static class Param {
                public int areaId;
                public List<String> uuidList;

                @Override
                public String toString() {
                        return "Param{" +
                            "areaId=" + areaId +
                            ", uuidList=" + uuidList +
                            '}';
                }
        }

        /**
         * onlineUsers is null unless the call succeeded; on success it may be empty.
         */
        public static class Result extends ProtocolResult {
                public List<String> onlineUsers;

                @Override
                public String toString() {
                        return "Result{" +
                            "onlineUsers=" + onlineUsers +
                            '}';
                }
        }
}
