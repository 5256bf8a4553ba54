/*
 * Fetches the overall battle statistics of one game account and exposes them as a single
 * UserHistoryMatchStaticsInfo. buildRequest sends the uuid, area, game openid and platform with a
 * fixed client type. parseResponse keeps the statistics only when the server result is 0. Results
 * are cached under a key made from the command pair and the account's openid, area and platform.
 */
package com.tencent.qt.sns.mobile.battle.proxy;

import com.tencent.common.log.TLog;
import com.tencent.common.pb.wire.WireHelper;
import com.tencent.protocol.cfm_game_proxy_protos.QueryUserHistoryMatchStaticsInfoReq;
import com.tencent.protocol.cfm_game_proxy_protos.QueryUserHistoryMatchStaticsInfoRsp;
import com.tencent.protocol.cfm_game_proxy_protos.UserHistoryMatchStaticsInfo;
import com.tencent.protocol.cfm_game_proxy_protos.cfm_game_proxy_cmd_types;
import com.tencent.protocol.cfm_game_proxy_protos.cfm_game_proxy_subcmd_types;
import com.tencent.qt.base.net.Message;
import com.tencent.qtcf.protocol.accesscomm.ClientTerminalType;
import com.tencent.tgp.network.CacheProtocol;
import com.tencent.tgp.network.ProtocolResult;

/**
 * 用户历史战绩总统计数据
 */
public class MobileBattleHistoryMatchStaticsProtocol extends CacheProtocol<MobileBattleHistoryMatchStaticsProtocol.Param, MobileBattleHistoryMatchStaticsProtocol.Result> {
    @Override
    protected String getLogTag() {
        return String.format("%s|%s", "battle", super.getLogTag());
    }

    @Override
    protected String getCacheKey(Param param) {
        // The uuid is not part of the key, so requests for the same openid, area and platform
        // share one cache entry whatever uuid they carry. For example, command 0x1a, sub-command
        // 5, openid o, area 3 and plat 1 give "001a_05_o_3_1".
        return String.format("%04x_%02x_%s_%d_%d",
                getCommand(),
                getSubCommand(),
                param.gameOpenid,
                param.areaId,
                param.platType);
    }

    @Override
    public int getCommand() {
        return cfm_game_proxy_cmd_types.CMD_CFM_GAME_PROXY_SVR.getValue();
    }

    @Override
    public int getSubCommand() {
        return cfm_game_proxy_subcmd_types.SUBCMD_QUERY_USER_HISTORY_MATCH_STATICS_INFO.getValue();
    }

    @Override
    protected byte[] buildRequest(Param param) {
        logInfo(String.format("[pack] param = %s", param));
        QueryUserHistoryMatchStaticsInfoReq.Builder builder = new QueryUserHistoryMatchStaticsInfoReq.Builder();
        builder.uuid(param.uuid);
        builder.area_id(param.areaId);
        builder.game_openid(param.gameOpenid);
        // This builder's setter is platId, while the battle-flow request uses platid.
        // Param.platType feeds it either way.
        builder.platId(param.platType);
        builder.client_type(ClientTerminalType.AndroidDoubi.getValue());
        return builder.build().toByteArray();
    }

    @Override
    protected Result parseResponse(Param param, Message message) {
        Result result = new Result();
        try {
            QueryUserHistoryMatchStaticsInfoRsp response = WireHelper.wire().parseFrom(message.payload, QueryUserHistoryMatchStaticsInfoRsp.class);
            if (response != null && null != response.result) {
                result.resultCode = response.result;
                // A non-zero result keeps the server code with a fixed failure text, and
                // userHistoryMatchStaticsInfo stays null.
                if (response.result != 0) {
                    result.resultCode = response.result;
                    result.errorMessage = "拉取用户历史战绩统计数据失败!";
                } else {
                    // The statistics are stored as received, without a null check.
                    result.userHistoryMatchStaticsInfo = response.match_statics_info;
                    logInfo(String.format("[unpack] %s(%s). param = %s", result.resultCode, result.errorMessage, result));
                }
            } else {
                // The fixed code -4 with a generic text marks a reply that is missing or has no
                // result field.
                result.resultCode = -4;
                result.errorMessage = "服务异常";
            }
        } catch (Exception e) {
            // A throw during decoding is only logged, and the result is returned with the fields
            // set so far.
            TLog.printStackTrace(e);
        }
        return result;
    }

    public static class Param {
        public String uuid;
        public String gameOpenid;
        public int areaId;
        public int platType;

        @Override
        public String toString() {
            return "Param{" +
                   "uuid='" + uuid + '\'' +
                   ", game_openid='" + gameOpenid + '\'' +
                   ", area_id=" + areaId +
                   ", platType=" + platType +
                    '}';
        }
    }

    public static class Result extends ProtocolResult {
        public String errorMsg;
        /**
         * Set only when the server result is 0.
         */
        public UserHistoryMatchStaticsInfo userHistoryMatchStaticsInfo;

        @Override
        public String toString() {
            return "Result{" +
                   "errorMsg='" + errorMsg + '\'' +
                   ", userHistoryMatchStaticsInfo=" + userHistoryMatchStaticsInfo +
                    '}';
        }
    }
}
