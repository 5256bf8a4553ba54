/*
 * Fetches the Shahai battle statistics for a user and area. Unlike the cache-based protocols
 * beside it, it extends the generic BaseProtocol with Param and Result as type arguments. As a
 * result, buildRequest and parseResponse are typed overrides with no casting and no cache key. The
 * request carries uuid, area and the AndroidDoubi client type, and a successful reply is wrapped
 * whole in a ShaHaiBattleStaticInfo.
 */
package com.tencent.qt.sns.mobile.battle.proxy;

import com.tencent.common.log.TLog;
import com.tencent.common.pb.wire.WireHelper;
import com.tencent.protocol.cf_data_proxy_extra_protos.GetShaHaiBattleDataReq;
import com.tencent.protocol.cf_data_proxy_extra_protos.GetShaHaiBattleDataRsp;
import com.tencent.protocol.cf_data_proxy_extra_protos.cfm_game_proxy_cmd_types;
import com.tencent.protocol.cf_data_proxy_extra_protos.cfm_game_proxy_subcmd_types;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.sns.mobile.battle.ShaHaiBattleStaticInfo;
import com.tencent.qtcf.protocol.accesscomm.ClientTerminalType;
import com.tencent.tgp.network.BaseProtocol;
import com.tencent.tgp.network.ProtocolResult;

/**
 * 沙海战绩数据
 */
public class PCBattleStaticProtocol extends BaseProtocol<PCBattleStaticProtocol.Param, PCBattleStaticProtocol.Result> {
    /**
     * Both values go into the request as given; a null uuid is not replaced.
     */
    public static class Param {
        public String uuid;//用户uuid
        public int areaId;//区id
        public Param(final String uuid, final int areaId){
            this.uuid = uuid;
            this.areaId = areaId;
        }

        @Override
        public String toString() {
            return "Param{" +
                    "uuid='" + uuid + '\'' +
                    ", area_id=" + areaId +
                    '}';
        }
    }

    public static class Result extends ProtocolResult {
        public String errorMsg;
        /**
         * Set only when the server returns code 0; null otherwise.
         */
        public ShaHaiBattleStaticInfo shaHaiBattleInfo;
        @Override
        public String toString() {
            return "Result{" +
                    "errorMsg='" + errorMsg + '\'' +
                    ", shaHaiBattleDetailInfo=" + shaHaiBattleInfo +
                    '}';
        }
    }

    @Override
    protected String getLogTag() {
        return String.format("%s|%s", "battle", super.getLogTag());
    }


    @Override
    public int getCommand() {
        return cfm_game_proxy_cmd_types.CMD_CF_DATA_PROXY_EXTRA_SVR.getValue();
    }

    @Override
    public int getSubCommand() {
        return cfm_game_proxy_subcmd_types.SUBCMD_GET_SHAHAI_BATTLE_DATA.getValue();
    }

    @Override
    protected byte[] buildRequest(Param param) {
        logInfo(String.format("[pack] param = %s", param));
        GetShaHaiBattleDataReq.Builder builder = new GetShaHaiBattleDataReq.Builder();
        builder.uuid(param.uuid);
        builder.area_id(param.areaId);
        builder.client_type(ClientTerminalType.AndroidDoubi.getValue());
        return builder.build().toByteArray();
    }

    @Override
    protected Result parseResponse(Param param, Message message) {
        Result result = new Result();
        try {
            GetShaHaiBattleDataRsp rsp = WireHelper.getWire().parseFrom(message.payload, GetShaHaiBattleDataRsp.class);
            if (null != rsp && null != rsp.result) {
                result.resultCode = rsp.result;
                if (rsp.result.intValue() != 0) {
                    result.resultCode = rsp.result;
                    result.errorMessage = "拉取数据失败!";
                } else {
                    result.shaHaiBattleInfo = new ShaHaiBattleStaticInfo(rsp);
                    // Logging happens only on success.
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
