/*
 * Requests one page of a user's battle history and turns the reply into a list of match records
 * plus a paging token. buildRequest sends the user ids, the start offset and the escape-mode flag.
 * parseResponse collects the match records, marks the list finished when no next_start comes back,
 * and stores next_start for the next call. getCacheKey gives a key only for the first page. That
 * key is built from the command, the sub-command and every request field except the offset.
 */
package com.tencent.qt.sns.mobile.battle.proxy;

import android.support.annotation.NonNull;

import com.tencent.common.log.TLog;
import com.tencent.common.pb.wire.WireHelper;
import com.tencent.protocol.cfm_game_proxy_protos.HistoryMatchDetailInfo;
import com.tencent.protocol.cfm_game_proxy_protos.QueryUserHistoryMatchDetailInfoReq;
import com.tencent.protocol.cfm_game_proxy_protos.QueryUserHistoryMatchDetailInfoRsp;
import com.tencent.protocol.cfm_game_proxy_protos.cfm_game_proxy_cmd_types;
import com.tencent.protocol.cfm_game_proxy_protos.cfm_game_proxy_subcmd_types;
import com.tencent.qt.base.net.Message;
import com.tencent.qtcf.protocol.accesscomm.ClientTerminalType;
import com.tencent.tgp.network.CacheProtocol;
import com.tencent.tgp.network.ProtocolResult;

import java.util.ArrayList;
import java.util.List;

import okio.ByteString;

/**
 * 用户历史战绩记录
 */
public class MobileBattleFlowsProtocol extends CacheProtocol<MobileBattleFlowsProtocol.Param, MobileBattleFlowsProtocol.Result> {
    @Override
    protected String getLogTag() {
        return String.format("%s|%s", "battle", super.getLogTag());
    }

    @Override
    protected String getCacheKey(Param param) {
        // Example: command 0x1a, sub-command 2, uuid u, openid o, area 5, plat 1 and flag 0 give
        // "001a_02_u_o_5_1_0", since %04x and %02x zero-pad the ids in hex. Any request with a
        // non-null offset returns null, so later pages get no key.
        return param.offset == null ? String.format("%04x_%02x_%s_%s_%d_%d_%d",
                getCommand(),
                getSubCommand(),
                param.uuid,
                param.gameOpenid,
                param.areaId,
                param.platType,
                param.escapeModeFlag)
                : null;
    }

    @Override
    public int getCommand() {
        return cfm_game_proxy_cmd_types.CMD_CFM_GAME_PROXY_SVR.getValue();
    }

    @Override
    public int getSubCommand() {
        return cfm_game_proxy_subcmd_types.SUBCMD_QUERY_USER_HISTORY_MATCH_DETAIL_INFO.getValue();
    }

    @Override
    protected byte[] buildRequest(Param param) {
        logInfo(String.format("[pack] param = %s", param));
        QueryUserHistoryMatchDetailInfoReq.Builder builder = new QueryUserHistoryMatchDetailInfoReq.Builder();
        builder.uuid(param.uuid);
        builder.area_id(param.areaId);
        builder.game_openid(param.gameOpenid);
        builder.platid(param.platType);
        // A null offset requests from the start. Otherwise it is the next_start token from an
        // earlier reply, passed back unchanged.
        builder.start(param.offset);
        builder.escape_mode_flag(param.escapeModeFlag);
        // The client type is fixed to the AndroidDoubi terminal value and is not taken from Param.
        builder.client_type(ClientTerminalType.AndroidDoubi.getValue());
        return builder.build().toByteArray();
    }

    @Override
    protected Result parseResponse(Param param, Message message) {
        Result result = new Result();
        try {
            QueryUserHistoryMatchDetailInfoRsp response = WireHelper.wire().parseFrom(message.payload, QueryUserHistoryMatchDetailInfoRsp.class);
            if (response != null && null != response.result) {
                result.resultCode = response.result;
                if (response.result != 0) {
                    result.resultCode = response.result;
                    result.errorMessage = "拉取我的战绩失败，下拉加载重试！";
                } else {
                    // A missing record list leaves the result list empty rather than null.
                    if (null != response.history_match_detail_info) {
                        result.historyMatchDetailInfoList.addAll(response.history_match_detail_info);
                    }

                    // Both a null and a zero-length next_start end the paging. For example, a
                    // 3-byte token keeps isFinish false.
                    result.isFinish = response.next_start == null || response.next_start.size() == 0;
                    // Stored even when empty, so the caller gets the token exactly as the server
                    // sent it.
                    result.offset = response.next_start;

                    logInfo(String.format("[unpack] %s(%s). param = %s", result.resultCode, result.errorMessage, result));
                }
            } else {
                // A missing response or result field gives the fixed code -4 with a generic
                // service error text.
                result.resultCode = -4;
                result.errorMessage = "服务异常";
            }
        } catch (Exception e) {
            // Exceptions are only logged. The returned result keeps whatever was filled before the
            // throw, with isFinish false by default.
            TLog.printStackTrace(e);
        }
        return result;
    }

    public static class Param {
        public String uuid;
        public String gameOpenid;
        public int areaId;
        /**
         * Opaque paging token taken from a previous reply's next_start, and null for the first
         * page.
         */
        public ByteString offset;
        public int platType;
        /**
         * Stays 0 unless the caller sets it, and it is part of both the request and the cache key.
         */
        public int escapeModeFlag = 0;

        @Override
        public String toString() {
            return "Param{" +
                    "uuid='" + uuid + '\'' +
                    ", game_openid='" + gameOpenid + '\'' +
                    ", area_id=" + areaId +
                    ", offset=" + offset +
                    ", platType=" + platType +
                    ", escapeModeFlag=" + escapeModeFlag +
                    '}';
        }
    }

    public static class Result extends ProtocolResult {
        public String errorMsg;
        public boolean isFinish;
        public ByteString offset;

        @NonNull
        public final List<HistoryMatchDetailInfo> historyMatchDetailInfoList = new ArrayList<>();

        @Override
        public String toString() {
            return "Result{" +
                    "errorMsg='" + errorMsg + '\'' +
                    ", isFinish=" + isFinish +
                    ", offset=" + offset +
                    ", historyMatchDetailInfoList=" + historyMatchDetailInfoList +
                    '}';
        }
    }
}
