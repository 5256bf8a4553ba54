/*
 * Fetches the score for one Shahai match, identified by user, area and battle id. Param carries
 * the three identifiers into buildRequest and into the cache key, and parseResponse returns a new
 * Result whose rankScore is read from the reply. As a CacheProtocol, its Object-typed hooks cast
 * to Param and forward to the typed overloads, so any other parameter type fails at the cast.
 */
package com.tencent.qt.sns.mobile.battle.proxy;

import com.tencent.common.log.TLog;
import com.tencent.common.pb.wire.WireHelper;
import com.tencent.common.util.ByteStringUtils;
import com.tencent.common.util.NumberUtils;
import com.tencent.protocol.cf_data_proxy_extra_protos.GetShaHaiBattleDetailReq;
import com.tencent.protocol.cf_data_proxy_extra_protos.GetShaHaiBattleDetailRsp;
import com.tencent.protocol.cf_data_proxy_extra_protos.cfm_game_proxy_cmd_types;
import com.tencent.protocol.cf_data_proxy_extra_protos.cfm_game_proxy_subcmd_types;
import com.tencent.qt.base.net.Message;
import com.tencent.qtcf.protocol.accesscomm.ClientTerminalType;
import com.tencent.tgp.network.CacheProtocol;
import com.tencent.tgp.network.ProtocolResult;

/**
 * 沙海战绩详情数据
 */
public class PCShahaiBattleDetailProtocol extends CacheProtocol {
    public static class Param {
        public String uuid;//用户uuid
        public String battleId;//小局id
        public int areaId;//区id

        @Override
        public String toString() {
            return "Param{" +
                    "uuid='" + uuid + '\'' +
                    ", battle_id='" + battleId + '\'' +
                    ", area_id=" + areaId +
                    '}';
        }
    }

    public static class Result extends ProtocolResult {
        public String errorMsg;
        /**
         * Stays 0 unless the server returns result 0.
         */
        public int rankScore;//本局评分

        @Override
        public String toString() {
            return "Result{" +
                    "errorMsg='" + errorMsg + '\'' +
                    ", rank_score=" + rankScore +
                    '}';
        }
    }

    @Override
    protected ProtocolResult parseResponse(Object param, Message message) {
        return parseResponse((Param) param, message);
    }

    @Override
    protected byte[] buildRequest(Object param) {
        return buildRequest((Param) param);
    }

    @Override
    protected String getCacheKey(Object param) {
        return getCacheKey((Param) param);
    }

    @Override
    protected String getLogTag() {
        return String.format("%s|%s", "battle", super.getLogTag());
    }

    /**
     * The key ends with uuid, area and battle id after the hex command and subcommand, so each
     * match of each user and area is cached apart. For example, uuid u1, area 2 and battle b9 end
     * the key with u1_2_b9.
     */
    protected String getCacheKey(Param param) {
        return String.format("%04x_%02x_%s_%s_%s",
                getCommand(),
                getSubCommand(),
                param.uuid,
                param.areaId,
                param.battleId);
    }

    @Override
    public int getCommand() {
        return cfm_game_proxy_cmd_types.CMD_CF_DATA_PROXY_EXTRA_SVR.getValue();
    }

    @Override
    public int getSubCommand() {
        return cfm_game_proxy_subcmd_types.SUBCMD_QUERY_BATTLE_DETAIL.getValue();
    }

    protected byte[] buildRequest(Param param) {
        logInfo(String.format("[pack] param = %s", param));
        GetShaHaiBattleDetailReq.Builder builder = new GetShaHaiBattleDetailReq.Builder();
        // The uuid field of this request is bytes, so the string is encoded as UTF-8, unlike
        // battle_id, which is passed as a string.
        builder.uuid(ByteStringUtils.encodeUtf8(param.uuid));
        builder.area_id(param.areaId);
        builder.battle_id(param.battleId);
        builder.client_type(ClientTerminalType.AndroidDoubi.getValue());

        return builder.build().toByteArray();
    }


    /**
     * A missing response or result code gives -4 with a fixed service-error message, and a
     * non-zero code is copied with a fixed detail-failure message. Code 0 fills rankScore through
     * NumberUtils.getIntValue. Exceptions are only logged, leaving the Result as built so far.
     */
    protected Result parseResponse(Param param, final Message message) {
        Result result = new Result();
        try {
            GetShaHaiBattleDetailRsp rsp = WireHelper.getWire().parseFrom(message.payload, GetShaHaiBattleDetailRsp.class);
            if (null != rsp && null != rsp.result) {
                result.resultCode = rsp.result;
                if (rsp.result.intValue() != 0) {
                    result.resultCode = rsp.result;
                    result.errorMessage = "拉取沙海战绩详情失败！";
                } else {
                    result.rankScore = NumberUtils.getIntValue(rsp.rank_score);
                    logInfo(String.format("[unpack] %s(%s). param = %s", result.resultCode, result.errorMessage, result));
                }
            } else {
                result.resultCode = -4;
                result.errorMessage = "服务异常";
            }
        } catch (Exception e) {
            TLog.logException(e);
        }
        return result;
    }
}
