/*
 * Sends the game type and sub type that the logged-in user chooses to show for a game account, and
 * reports only whether the server accepted it. buildRequest combines the Param fields with the
 * current session id and a fixed client type. parseResponse maps the reply to a plain
 * ProtocolResult carrying either the server code or a failure text. It extends BaseProtocol and
 * defines no cache key.
 */
package com.tencent.qt.sns.mobile.battle.proxy;

import com.tencent.common.log.TLog;
import com.tencent.common.pb.wire.WireHelper;
import com.tencent.protocol.cfm_game_proxy_protos.UserSetShowDataGameTypeV2Req;
import com.tencent.protocol.cfm_game_proxy_protos.UserSetShowDataGameTypeV2Rsp;
import com.tencent.protocol.cfm_game_proxy_protos.cfm_game_proxy_cmd_types;
import com.tencent.protocol.cfm_game_proxy_protos.cfm_game_proxy_subcmd_types;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.tgp.network.BaseProtocol;
import com.tencent.tgp.network.ProtocolResult;

/**
 * 设置展示战绩数据
 */
public class MobileBattleSetShowDataProtocol extends BaseProtocol<MobileBattleSetShowDataProtocol.Param, ProtocolResult> {
    @Override
    protected String getLogTag() {
        return String.format("%s|%s", "battle", super.getLogTag());
    }

    @Override
    public int getCommand() {
        return cfm_game_proxy_cmd_types.CMD_CFM_GAME_PROXY_SVR.getValue();
    }

    @Override
    public int getSubCommand() {
        return cfm_game_proxy_subcmd_types.SUBCMD_SET_SHOWDATA_GAME_TYPE_V2.getValue();
    }

    @Override
    protected byte[] buildRequest(Param param) {
        logInfo(String.format("[pack] param = %s", param));
        UserSetShowDataGameTypeV2Req.Builder builder = new UserSetShowDataGameTypeV2Req.Builder();
        builder.area_id(param.areaId);
        builder.game_openid(param.gameOpenid);
        builder.platid(param.platType);
        builder.main_game_type(param.gameType);
        builder.sub_game_type(param.subGameType);
        // The client type here is the literal 15, where the other battle requests use
        // ClientTerminalType.AndroidDoubi.
        builder.client_type(15);
        // The uuid is taken from the current authorize session, so the setting is written for the
        // logged-in user and not for an id in Param.
        builder.uuid(AuthorizeSession.getInstance().getSessionId());
        return builder.build().toByteArray();
    }

    @Override
    protected ProtocolResult parseResponse(Param param, Message message) {
        ProtocolResult result = new ProtocolResult();
        try {
            UserSetShowDataGameTypeV2Rsp response = WireHelper.wire().parseFrom(message.payload, UserSetShowDataGameTypeV2Rsp.class);
            if (response != null && null != response.result) {
                result.resultCode = response.result;
                // Any non-zero code is passed through with a fixed failure text. Callers must
                // check resultCode, since no other data comes back.
                if (response.result != 0) {
                    result.errorMessage = "拉取数据失败!";
                } else {
                    logInfo(String.format("[unpack] %s(%s). param = %s", result.resultCode, result.errorMessage, result));
                }
            } else {
                // The fixed code -4 with a generic service error text covers a missing reply or a
                // missing result field.
                result.resultCode = -4;
                result.errorMessage = "服务异常";
            }
        } catch (Exception e) {
            // A decode exception is only logged, and the returned result then keeps its default
            // fields.
            TLog.printStackTrace(e);
        }
        return result;
    }

    /**
     * Carries the account (openid, area, platform) and the main and sub game type to show. There
     * is no uuid field, because the request takes it from the session.
     */
    public static class Param {
        public String gameOpenid;
        public int areaId;
        public int platType;
        public int gameType;
        public int subGameType;

        @Override
        public String toString() {
            return "Param{" +
                   "game_openid='" + gameOpenid + '\'' +
                   ", area_id=" + areaId +
                   ", plat_type=" + platType +
                   ", game_type=" + gameType +
                   ", sub_game_type=" + subGameType +
                    '}';
        }
    }
}
