/*
 * Sends one query for a user's data on a single weapon and turns the reply into a Result.
 * BaseProtocol drives the exchange: getCommand and getSubCommand pick the server route,
 * buildRequest packs a Param into a QueryUserWeaponDataReq, and parseResponse decodes the reply
 * payload. Only a reply whose result is 0 fills weaponInfo; every other outcome leaves it null.
 */
package com.tencent.qt.sns.mobile.wiki.proxy;

import com.tencent.common.log.TLog;
import com.tencent.common.pb.wire.WireHelper;
import com.tencent.protocol.cfm_game_proxy_protos.QueryUserWeaponDataReq;
import com.tencent.protocol.cfm_game_proxy_protos.QueryUserWeaponDataRsp;
import com.tencent.protocol.cfm_game_proxy_protos.WeaponInfo;
import com.tencent.protocol.cfm_game_proxy_protos.cfm_game_proxy_cmd_types;
import com.tencent.protocol.cfm_game_proxy_protos.cfm_game_proxy_subcmd_types;
import com.tencent.qt.base.net.Message;
import com.tencent.tgp.network.BaseProtocol;
import com.tencent.tgp.network.ProtocolResult;

/**
 * 查询用户武器使用数据协议
 */
public class QueryWeaponUsageProto extends BaseProtocol<QueryWeaponUsageProto.Param, QueryWeaponUsageProto.Result> {
    @Override
    public int getCommand() {
        return cfm_game_proxy_cmd_types.CMD_CFM_GAME_PROXY_SVR.getValue();
    }

    @Override
    public int getSubCommand() {
        return cfm_game_proxy_subcmd_types.SUBCMD_QUERY_USER_WEAPON_DATA.getValue();
    }

    @Override
    protected byte[] buildRequest(Param param) {
        // Param.toString formats the request fields for this log line.
        logInfo(String.format("[pack] param = %s", param));

        QueryUserWeaponDataReq.Builder builder = new QueryUserWeaponDataReq.Builder();
        builder.uuid(param.uuid);
        builder.game_openid(param.gameOpenId);
        builder.area_id(param.areaId);
        // The client type is a fixed value and is not taken from Param.
        builder.client_type(15);
        builder.weapon_id(param.weaponId);
        builder.platId(param.platType);

        return builder.build().toByteArray();
    }

    @Override
    protected Result parseResponse(Param param, Message msg) {
        Result result = new Result();
        try {
            QueryUserWeaponDataRsp rsp = WireHelper.getWire().parseFrom(msg.payload, QueryUserWeaponDataRsp.class);
            // A missing reply or a missing result field is reported as code -4 with a service
            // error message.
            if (rsp == null || rsp.result == null) {
                result.resultCode = -4;
                result.errorMessage = "服务异常";
                return result;
            }

            // The server's code is passed through unchanged; any non-zero value marks failure,
            // sets an error message and leaves weaponInfo null.
            result.resultCode = rsp.result;
            if (rsp.result != 0) {
                result.resultCode = rsp.result;
                result.errorMessage = "拉取枪械使用数据失败";
                logError("QueryUserWeaponDataRsp result:" + rsp.result);
            } else {
                result.weaponInfo = rsp.weapon_info;
                logInfo(String.format("[unpack] %s(%s). param = %s", result.resultCode, result.errorMessage, result));
            }
        } catch (Exception e) {
            // A parse failure is only logged; the method still returns the new Result, with its
            // default fields and no weaponInfo.
            TLog.printStackTrace(e);
        }
        return result;
    }

    public static class Param {
        public String uuid;
        public String gameOpenId;
        public int areaId;
        public int weaponId;
        public int platType;

        @Override
        public String toString() {
            // Used by the request log in buildRequest; the openid label uses the wire field name
            // rather than the Java field name.
            return "Param{" +
                    "uuid='" + uuid + '\'' +
                    ", game_openid='" + gameOpenId + '\'' +
                    ", areaId=" + areaId +
                    ", weaponId=" + weaponId +
                    ", platType=" + platType +
                    '}';
        }
    }

    public static class Result extends ProtocolResult {
        public WeaponInfo weaponInfo;
    }
}
