/*
 * Requests a user's basic game info from the game proxy server, with prop data when asked for.
 * needPropData goes into the request as 1 or 0 and is also part of the cache key, so replies with
 * and without prop data are cached apart. parseResponse wraps the reply's gameinfo in a
 * CFWUserGameInfo when the code is 0. It logs the unpack result for both success and failure.
 */
package com.tencent.qt.sns.cfweb.protocol;

import com.tencent.common.log.TLog;
import com.tencent.common.pb.wire.WireHelper;
import com.tencent.protocol.cfw_game_proxy_protos.BaseUseGameInfo;
import com.tencent.protocol.cfw_game_proxy_protos.QueryUerBasicinfoReq;
import com.tencent.protocol.cfw_game_proxy_protos.QueryUerBasicinfoRsp;
import com.tencent.protocol.cfw_game_proxy_protos.cfw_game_proxy_cmd_types;
import com.tencent.protocol.cfw_game_proxy_protos.cfw_game_proxy_subcmd_types;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.sns.cfweb.protocol.bean.CFWUserGameInfo;
import com.tencent.tgp.network.CacheProtocol;
import com.tencent.tgp.network.ProtocolResult;

import okio.ByteString;

public class CFWUserGameInfoProtocol extends CacheProtocol<CFWUserGameInfoProtocol.Param, CFWUserGameInfoProtocol.Result> {

    @Override
    protected String getLogTag() {
        return String.format("%s|%s", "CFW_TAB_Role", super.getLogTag());
    }

    @Override
    protected String getCacheKey(Param param) {
        // The fields are joined with "_" separators. For example, uuid "u1", openid "o2", area 3,
        // client 0, plat 1 and needPropData true give the suffix "u1_o2_3_0_1_true". A null uuid adds
        // "null".
        return String.format("%04x_%02x_%s",
                getCommand(), getSubCommand(),
                param.uuid + "_" + param.gameOpenid + "_" + param.areaId + "_" + param.clientType + "_" + param.platType + "_" + param.needPropData
        );
    }

    @Override
    public int getCommand() {
        return cfw_game_proxy_cmd_types.CMD_CFW_GAME_PROXY_SVR.getValue();
    }

    @Override
    public int getSubCommand() {
        return cfw_game_proxy_subcmd_types.SUBCMD_QUERY_USER_BASICINFO.getValue();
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

        return new QueryUerBasicinfoReq.Builder()
                        .user_info(userGameInfo)
                        .client_type(param.clientType)
                        .need_prop_data(param.needPropData ? 1 : 0)
                        .build()
                        .toByteArray();
    }

    @Override
    protected Result parseResponse(Param param, Message msg) {
        Result result = new Result();
        try {
            QueryUerBasicinfoRsp rsp = WireHelper.getWire().parseFrom(msg.payload, QueryUerBasicinfoRsp.class);
            if (rsp == null || rsp.result == null) {
                result.resultCode = -4;
                result.errorMessage = "服务异常";
            } else {
                result.resultCode = rsp.result;
                if (rsp.result == 0) {
                    result.userGameInfo = new CFWUserGameInfo(rsp.gameinfo);
                } else {
                    result.errorMessage = "拉取数据失败!";
                }
                // This line runs for both server codes, but not in the -4 case or after an
                // exception.
                logInfo(String.format("[unpack] %s(%s). param = %s", result.resultCode, result.errorMessage, result));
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
        /**
         * Changes both the request's need_prop_data value and the cache key.
         */
        public boolean needPropData;

        @Override
        public String toString() {
            return "Param{" +
                    "uuid='" + uuid + '\'' +
                    ", game_openid='" + gameOpenid + '\'' +
                    ", area_id=" + areaId +
                    ", platType=" + platType +
                    ", clientType=" + clientType +
                    ", needPropData=" + needPropData +
                    '}';
        }
    }

    public static class Result extends ProtocolResult {

        /**
         * Set only when the server returns code 0; otherwise it stays null.
         */
        public CFWUserGameInfo userGameInfo;

        @Override
        public String toString() {
            return "Result{" +
                    "result=" + resultCode +
                    ", errMsg='" + errorMessage + '\'' +
                    ", fromCache=" + isSuccess +
                    ", userCfwGameinfo=" + userGameInfo +
                    '}';
        }
    }
}
