/*
 * Requests a user's battle statistics per game mode from the game proxy server through a cached
 * protocol. The request has the same user-info and client-type shape as the overall-summary query,
 * but uses a different subcommand. Each history_by_type_info entry in the reply becomes an
 * AllBattleSummary.BattleModeStatistic in Result.modeStatistics.
 */
package com.tencent.qt.sns.cfweb.protocol;

import com.tencent.common.log.TLog;
import com.tencent.common.pb.wire.WireHelper;
import com.tencent.protocol.cfw_game_proxy_protos.BaseUseGameInfo;
import com.tencent.protocol.cfw_game_proxy_protos.HisBattleModeStatistic;
import com.tencent.protocol.cfw_game_proxy_protos.QueryUserGameModeDetailReq;
import com.tencent.protocol.cfw_game_proxy_protos.QueryUserGameModeDetailRsp;
import com.tencent.protocol.cfw_game_proxy_protos.cfw_game_proxy_cmd_types;
import com.tencent.protocol.cfw_game_proxy_protos.cfw_game_proxy_subcmd_types;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.sns.cfweb.protocol.bean.AllBattleSummary;
import com.tencent.tgp.network.CacheProtocol;
import com.tencent.tgp.network.ProtocolResult;

import java.util.ArrayList;
import java.util.List;

import okio.ByteString;

public class CFWBattleModeStatisticProtocol extends CacheProtocol<CFWBattleModeStatisticProtocol.Param, CFWBattleModeStatisticProtocol.Result> {

    @Override
    protected String getLogTag() {
        return String.format("%s|%s", "CFW_TAB_Role", super.getLogTag());
    }

    @Override
    protected String getCacheKey(Param param) {
        // Every Param field goes into the key, so different users, areas, clients or platforms
        // cache separately. The command is padded to four hex digits and the subcommand to two.
        return String.format("%04x_%02x_%s_%s_%d_%d_%d",
                getCommand(), getSubCommand(),
                param.uuid, param.gameOpenid, param.areaId, param.clientType, param.platType);
    }

    @Override
    public int getCommand() {
        return cfw_game_proxy_cmd_types.CMD_CFW_GAME_PROXY_SVR.getValue();
    }

    @Override
    public int getSubCommand() {
        return cfw_game_proxy_subcmd_types.SUBCMD_QUERY_USER_MODE_DETAIL.getValue();
    }

    @Override
    protected byte[] buildRequest(Param param) {
        logInfo(String.format("[pack] param = %s", param));

        BaseUseGameInfo userGameInfo = new BaseUseGameInfo.Builder()
                .game_openid(param.gameOpenid != null ? param.gameOpenid : "")
                .uuid(param.uuid != null ? ByteString.encodeUtf8(param.uuid) : ByteString.encodeUtf8(""))
                .area_id(param.areaId)
                .plat_id(param.platType)
                .build();

        return new QueryUserGameModeDetailReq.Builder()
                .user_info(userGameInfo)
                .client_type(param.clientType)
                .build()
                .toByteArray();
    }

    @Override
    protected Result parseResponse(Param param, Message msg) {
        Result result = new Result();
        try {
            QueryUserGameModeDetailRsp rsp = WireHelper.getWire().parseFrom(msg.payload, QueryUserGameModeDetailRsp.class);
            if (rsp == null || rsp.result == null) {
                result.resultCode = -4;
                result.errorMessage = "服务异常";
            } else {
                result.resultCode = rsp.result;
                if (rsp.result != 0) {
                    result.resultCode = rsp.result;
                    result.errorMessage = "拉取数据失败!";
                } else {
                    // A null list still counts as success, with modeStatistics left empty.
                    if (rsp.history_by_type_info != null) {
                        for (int i = 0; i < rsp.history_by_type_info.size(); i++) {
                            HisBattleModeStatistic hbms = rsp.history_by_type_info.get(i);
                            AllBattleSummary.BattleModeStatistic modeStatistic = new AllBattleSummary.BattleModeStatistic(hbms);
                            result.modeStatistics.add(modeStatistic);
                        }
                    }
                    // Result.toString is what appears at the end of this log line.
                    logInfo(String.format("[unpack] %s(%s). param = %s", result.resultCode, result.errorMessage, result));
                }
            }
        } catch (Exception e) {
            TLog.printStackTrace(e);
        }
        return result;
    }

    public static class Param {
        public String uuid;
        public String gameOpenid;
        public int areaId;
        public int platType;
        public int clientType;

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
        /**
         * Created with the Result, so it is never null. Its order follows the server's
         * history_by_type_info list.
         */
        public List<AllBattleSummary.BattleModeStatistic> modeStatistics = new ArrayList<AllBattleSummary.BattleModeStatistic>();

        @Override
        public String toString() {
            return "Result{" +
                    "result=" + resultCode +
                    ", errMsg='" + errorMessage + '\'' +
                    ", fromCache=" + isSuccess +
                    ", userCfwGameinfo=" + modeStatistics +
                    '}';
        }
    }
}
