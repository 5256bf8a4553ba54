/*
 * Requests one page of a user's gun ranking from the game proxy server and returns that page
 * together with a continuation token. buildRequest packs the Param values, including the
 * ByteString offset sent as the request's start field, with a fixed Android client type.
 * parseResponse decodes the reply and, on a zero result, copies the gun rank list and the
 * next_start token. nextStart has the same ByteString type as Param.offset, and isFinished reports
 * whether the server sent no such token. The class extends BaseProtocol and defines no cache key.
 */
package com.tencent.qt.sns.mobile.battle.proxy;

import com.tencent.common.log.TLog;
import com.tencent.common.pb.wire.WireHelper;
import com.tencent.protocol.cfm_game_proxy_protos.GunsRankInfo;
import com.tencent.protocol.cfm_game_proxy_protos.QueryUserGunsRankReq;
import com.tencent.protocol.cfm_game_proxy_protos.QueryUserGunsRankRsp;
import com.tencent.protocol.cfm_game_proxy_protos.cfm_game_proxy_cmd_types;
import com.tencent.protocol.cfm_game_proxy_protos.cfm_game_proxy_subcmd_types;
import com.tencent.qt.base.net.Message;
import com.tencent.qtcf.protocol.accesscomm.ClientTerminalType;
import com.tencent.tgp.network.BaseProtocol;
import com.tencent.tgp.network.ProtocolResult;

import java.util.List;

import okio.ByteString;

public class MobileBattleUserGunsRankProtocol extends BaseProtocol<MobileBattleUserGunsRankProtocol.Param, MobileBattleUserGunsRankProtocol.Result> {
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
        return cfm_game_proxy_subcmd_types.SUBCMD_QUERY_USER_GUNS_RANK.getValue();
    }

    @Override
    protected byte[] buildRequest(Param param) {
        logInfo(String.format("[pack] param = %s", param));
        QueryUserGunsRankReq.Builder builder = new QueryUserGunsRankReq.Builder();
        builder.uuid(param.uuid);
        builder.area_id(param.areaId);
        builder.game_openid(param.gameOpenid);
        // gun_type and data_dimensions are passed through as plain ints, without any range check
        // on this side.
        builder.gun_type(param.gunType);
        builder.data_dimensions(param.dataDimensions);
        // offset is sent as the start token that tells the server which page to return.
        builder.start(param.offset);
        builder.platId(param.platType);
        // The client type is fixed to the AndroidDoubi terminal value rather than taken from
        // Param.
        builder.client_type(ClientTerminalType.AndroidDoubi.getValue());
        return builder.build().toByteArray();
    }

    @Override
    protected Result parseResponse(Param param, Message message) {
        Result result = new Result();

        try {
            QueryUserGunsRankRsp rsp = WireHelper.wire().parseFrom(message.payload, QueryUserGunsRankRsp.class);
            // -4 is the local code used when the reply decodes to no message or has no result
            // field.
            if (rsp == null || rsp.result == null) {
                result.resultCode = -4;
                result.errorMessage = "服务异常";

            } else {
                result.resultCode = rsp.result;

                // On a non-zero result the list stays null, isFinished keeps its default false,
                // and nextStart stays null.
                if (0 != rsp.result) {
                    result.resultCode = rsp.result;
                    result.errorMessage = "拉取枪械数据失败!";
                } else {
                    result.gunsRankInfoList = rsp.gun_rank_list;
                    // isFinished depends only on whether next_start is null. A null next_start
                    // gives true, while any non-null token, even an empty ByteString, gives false.
                    result.isFinished = rsp.next_start == null;
                    result.nextStart = rsp.next_start;
                    logInfo(String.format("[unpack] %s(%s). param = %s", result.resultCode, result.errorMessage, result));
                }
            }
        } catch (Exception e) {
            // A decode exception is only logged, and the partly filled Result is still returned.
            TLog.printStackTrace(e);
        }

        return result;
    }

    public static class Param {
        public String uuid;
        public String gameOpenid;
        public int areaId;
        public int gunType;
        public int dataDimensions;
        /**
         * This is the page start token. A Result's nextStart has the same ByteString type.
         */
        public ByteString offset;
        public int platType;

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("Param{");
            sb.append("uuid='").append(uuid).append('\'');
            sb.append(", game_openid='").append(gameOpenid).append('\'');
            sb.append(", area_id=").append(areaId);
            sb.append(", gun_type=").append(gunType);
            sb.append(", data_dimensions=").append(dataDimensions);
            sb.append(", offset=").append(offset);
            sb.append(", platType=").append(platType);
            sb.append('}');
            return sb.toString();
        }
    }

    public static class Result extends ProtocolResult {
        public String errorMsg;
        public List<GunsRankInfo> gunsRankInfoList;
        /**
         * Meaningful only when resultCode is zero; otherwise it keeps its default false.
         */
        public boolean isFinished;
        /**
         * Holds the server's next_start exactly as received, and is null when isFinished is true.
         */
        public ByteString nextStart;

        @Override
        public String toString() {
            // The log text shows only errorMsg and the list, leaving out isFinished and nextStart.
            final StringBuilder sb = new StringBuilder("Result{");
            sb.append("errorMsg='").append(errorMsg).append('\'');
            sb.append(", gunsRankInfoList=").append(gunsRankInfoList);
            sb.append('}');
            return sb.toString();
        }
    }
}
