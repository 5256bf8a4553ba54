/*
 * Requests a user's overall game summary from the game proxy server through a cached protocol.
 * buildRequest turns Param into a BaseUseGameInfo plus a client type. parseResponse turns the
 * reply into a Result that carries an AllBattleSummary when the server code is 0.
 */
package com.tencent.qt.sns.cfweb.protocol;

import com.tencent.common.log.TLog;
import com.tencent.common.pb.wire.WireHelper;
import com.tencent.protocol.cfw_game_proxy_protos.BaseUseGameInfo;
import com.tencent.protocol.cfw_game_proxy_protos.QueryUserGameInfoOverallReq;
import com.tencent.protocol.cfw_game_proxy_protos.QueryUserGameInfoOverallRsp;
import com.tencent.protocol.cfw_game_proxy_protos.cfw_game_proxy_cmd_types;
import com.tencent.protocol.cfw_game_proxy_protos.cfw_game_proxy_subcmd_types;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.sns.cfweb.protocol.bean.AllBattleSummary;
import com.tencent.tgp.network.CacheProtocol;
import com.tencent.tgp.network.ProtocolResult;

import okio.ByteString;

public class CFWAllBattleSummaryProtocol extends CacheProtocol<CFWAllBattleSummaryProtocol.Param, CFWAllBattleSummaryProtocol.Result> {

    @Override
    protected String getLogTag() {
        return String.format("%s|%s", "CFW_TAB_Role", super.getLogTag());
    }

    @Override
    protected String getCacheKey(Param param) {
        // Every Param field goes into the key, so different users, areas, clients or platforms
        // never share a cached summary. The command prints as at least four hex digits and the
        // subcommand as at least two, so a command of 26 appears as 001a. A null uuid or openid
        // prints as "null".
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
        return cfw_game_proxy_subcmd_types.SUBCMD_QUERY_USER_GAME_INFO_OVERALL.getValue();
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

        return new QueryUserGameInfoOverallReq.Builder()
                .user_info(userGameInfo)
                .client_type(param.clientType)
                .build()
                .toByteArray();
    }

    @Override
    protected Result parseResponse(Param param, Message msg) {
        Result result = new Result();
        try {
            QueryUserGameInfoOverallRsp rsp = WireHelper.getWire().parseFrom(msg.payload, QueryUserGameInfoOverallRsp.class);
            if (rsp == null || rsp.result == null) {
                result.resultCode = -4;
                result.errorMessage = "服务异常";
            } else {
                result.resultCode = rsp.result;
                if (rsp.result != 0) {
                    result.resultCode = rsp.result;
                    result.errorMessage = "拉取数据失败!";
                } else {
                    result.summary = new AllBattleSummary(rsp);
                    logInfo(String.format("[unpack] %s(%s). param = %s", result.resultCode, result.errorMessage, result));
                }
            }
        } catch (Exception e) {
            TLog.printStackTrace(e);
        }
        return result;
    }

    /**
     * Every field feeds both the request and the cache key. toString is what the pack log prints.
     */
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
         * Set only when the server returns code 0 and the summary is built without error.
         */
        public AllBattleSummary summary;
    }
}
