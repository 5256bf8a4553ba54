/*
 * Fetches a user's historical game summary for a uuid and area over a binary protobuf command. The
 * uuid is sent as UTF-8 bytes. The reply's history_game_info is stored on Param, and its error_msg
 * is copied into errorMessage. A server result of 0 counts as success only when the summary object
 * is actually present. The cache key is built from uuid and area.
 */
package com.tencent.qt.sns.mobile.v3.proxy;

import android.support.annotation.NonNull;

import com.tencent.common.pb.wire.WireHelper;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.protocol.cf.cfdataproxy.HistoryGameInfo;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryUserHistoryGameInfoReq;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryUserHistoryGameInfoRes;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_cmd;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_subcmd;
import com.tencent.qt.base.share.utils.StringUtil;
import com.tencent.tgp.network.CacheProtocol;
import com.tencent.tgp.network.ProtocolResult;

import okio.ByteString;

/**
 * 获取历史战绩数据
 */
public class PCGetHistoryGameInfoProtocol extends CacheProtocol {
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

    protected String getCacheKey(Param param) {
        // For example, uuid "u1" and area 5 end the key with "_u1_5".
        return String.format("%04x_%02x_%s_%s",
                getCommand(), getSubCommand(),
                param.uuid, param.areaId
        );
    }

    @Override
    public int getCommand() {
        return cf_data_proxy_cmd.CMD_CF_DATA_PROXY.getValue();
    }

    @Override
    public int getSubCommand() {
        return cf_data_proxy_subcmd.SUBCMD_QUERY_USER_HISTORY_GAMEINFO.getValue();
    }

    protected byte[] buildRequest(Param param) {
        logInfo(String.format("[pack] param=%s", param));

        QueryUserHistoryGameInfoReq.Builder builder = new QueryUserHistoryGameInfoReq.Builder();
        builder.uuid(ByteString.encodeUtf8(param.uuid));
        builder.area_id(param.areaId);

        return builder.build().toByteArray();
    }

    protected Param parseResponse(Param param, Message message) {
        // Defaults to -1, so an exception, a null reply or a missing result field all report
        // failure.
        param.resultCode = -1;

        try {
            QueryUserHistoryGameInfoRes response = WireHelper.wire().parseFrom(message.payload, QueryUserHistoryGameInfoRes.class);
            if (null != response && null != response.result) {
                if (response.result == 0) {
                    fillHistoryInfo(param, response);
                    // A result of 0 with no history_game_info leaves resultCode at -1, so callers
                    // see a failure rather than success with a null summary.
                    if (null != param.historyGameInfo) {
                        // success
                        param.resultCode = 0;
                    } else {
                        logError("[unpack] unexpected error: errorCode=0, but historyGameInfo is null");
                    }
                } else {
                    param.resultCode = response.result;
                }

                // Runs whenever the reply has a result, on both the success and the error path, so
                // the server's message is always available to the caller.
                param.errorMessage = response.error_msg;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        logInfo(String.format("[unpack] %s(%s). param=%s", param.resultCode, param.errorMessage, param));

        return param;
    }

    private void fillHistoryInfo(Param param, QueryUserHistoryGameInfoRes response) {
        // Assigns the reply's object directly, which may be null. The check above relies on this.
        param.historyGameInfo = response.history_game_info;
    }


    public static class Param extends ProtocolResult {

        @NonNull
        public final String uuid;
        public final int areaId;

        /**
         * Null until a reply has been parsed, and it can stay null even when the server result is
         * 0.
         */
        public HistoryGameInfo historyGameInfo;

        public Param(String uuid, int areaId) {
            this.uuid = StringUtil.nullToEmpty(uuid);
            this.areaId = areaId;
        }

        @Override
        public String toString() {
            return "Param{" +
                    "uuid='" + uuid + '\'' +
                    ", areaId=" + areaId +
                    ", historyGameInfo=" + historyGameInfo +
                    '}';
        }
    }
}
