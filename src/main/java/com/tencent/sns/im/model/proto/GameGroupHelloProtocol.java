/*
 * Sends the hello packet for a CFM game group to the new mobile chat server and reads back the
 * time span until the next hello. The request combines the caller's user, open, area, platform and
 * role ids with the current session id from AuthorizeSession, which is read when the request is
 * built. parseResponse hands the payload to UnpackProtoHelper; its callback copies
 * next_hello_timespan into Result.helloInterval and logs the outcome.
 */
package com.tencent.sns.im.model.proto;

import com.tencent.common.UnpackProtoHelper;
import com.tencent.common.util.NumberUtils;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.protocol.im.GameGroupHelloReq;
import com.tencent.qt.base.protocol.im.GameGroupHelloRsp;
import com.tencent.qt.base.protocol.im.chatsvr_new_mobile_cmd_types;
import com.tencent.qt.base.protocol.im.chatsvr_new_mobile_subcmd_types;
import com.tencent.qt.base.protocol.im.game_id_types;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.tgp.network.BaseProtocol;
import com.tencent.tgp.network.ProtocolResult;

/**
 * 游戏群的hello包发送
 *
 */
public class GameGroupHelloProtocol extends BaseProtocol<GameGroupHelloProtocol.Param, GameGroupHelloProtocol.Result> {

    @Override
    public int getCommand() {
        return chatsvr_new_mobile_cmd_types.CMD_CHATSVR_NEW_MOBILE.getValue();
    }

    @Override
    public int getSubCommand() {
        return chatsvr_new_mobile_subcmd_types.SUBCMD_CHATSVR_NEW_MOBILE_GROUP_HELLO.getValue();
    }

    @Override
    protected byte[] buildRequest(Param param) {
        logInfo(String.format("[pack] param = %s", param));
        return new GameGroupHelloReq.Builder()
                .user_id(param.userId)
                .open_id(param.openId)
                .client_type(15)
                .game_id(game_id_types.game_id_cfm.getValue())
                .area_id(param.areaId)
                .plat_id(param.platId)
                .relation_id(param.roleId)
                .login_uuid(AuthorizeSession.getInstance().getSessionId())
                .build().toByteArray();
    }

    @Override
    protected Result parseResponse(Param param, Message message) {
        return UnpackProtoHelper.parseProto(message.payload, GameGroupHelloRsp.class
                , Result.class, new UnpackProtoHelper.ParserCallback<GameGroupHelloRsp, Result>() {
            @Override
            public void onParsed(GameGroupHelloRsp rsp, Result result) {
                // The server's next_hello_timespan is converted through NumberUtils into a plain
                // int.
                result.helloInterval = NumberUtils.getIntValue(rsp.next_hello_timespan);
                // The qualified GameGroupHelloProtocol.this is needed because this call runs
                // inside an anonymous callback class.
                GameGroupHelloProtocol.this.logInfo(String.format("[unpack] %s(%s). param = %s", result.resultCode, result.errorMessage, result));
            }
        });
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

    /**
     * toString prints helloInterval under the name hello_interval.
     */
    public static class Result extends ProtocolResult {
        public int helloInterval;

        @Override
        public String toString() {
            return "Param{" +
                    "hello_interval=" + helloInterval +
                    '}';
        }
    }

}
