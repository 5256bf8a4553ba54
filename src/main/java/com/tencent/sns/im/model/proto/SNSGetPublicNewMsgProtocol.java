/*
 * Queries the data proxy's subscribe-redhot command for one subscription type and returns the
 * RedhotInfo list from the reply. buildRequest sends the uuid, client type 15 and a single
 * RedhotInfo built from the SUBSCRIBE_XIAOYUE type, the caller's last timestamp and the game type.
 * parseResponse maps a null reply or a nonzero code to -4. On success it copies the redhot list,
 * using the message default when that list is absent.
 */
package com.tencent.sns.im.model.proto;

import com.squareup.wire.Wire;
import com.tencent.common.log.TLog;
import com.tencent.common.pb.wire.WireHelper;
import com.tencent.protocol.cf_data_proxy_extra_protos.QuerySubscribeRedhotReq;
import com.tencent.protocol.cf_data_proxy_extra_protos.QuerySubscribeRedhotRsp;
import com.tencent.protocol.cf_data_proxy_extra_protos.RedhotInfo;
import com.tencent.protocol.cf_data_proxy_extra_protos.cfm_game_proxy_cmd_types;
import com.tencent.protocol.cf_data_proxy_extra_protos.cfm_game_proxy_subcmd_types;
import com.tencent.protocol.cf_data_proxy_extra_protos.subscribe_types;
import com.tencent.qt.base.net.Message;
import com.tencent.tgp.network.BaseProtocol;
import com.tencent.tgp.network.ProtocolResult;

import java.util.ArrayList;
import java.util.List;

public class SNSGetPublicNewMsgProtocol extends BaseProtocol<SNSGetPublicNewMsgProtocol.Param, SNSGetPublicNewMsgProtocol.Result> {

    @Override
    public int getCommand() {
        return cfm_game_proxy_cmd_types.CMD_CF_DATA_PROXY_EXTRA_SVR.getValue();
    }

    @Override
    public int getSubCommand() {
        return cfm_game_proxy_subcmd_types.SUBCMD_QUERY_SUBSCRIBE_REDHOT.getValue();
    }

    @Override
    protected byte[] buildRequest(SNSGetPublicNewMsgProtocol.Param param) {
        logInfo(String.format("[pack] param = %s", param));

        QuerySubscribeRedhotReq.Builder b = new QuerySubscribeRedhotReq.Builder();
        b.uuid(param.uuid);
        // This is the fixed client type 15 also sent by the create-session and relation requests.
        b.client_type(15);

        List<RedhotInfo> redhotInfoList = new ArrayList<>();
        // The entry is built positionally: subscription type, lastGottedTimestamp, three null
        // fields, then gameType. With timestamp 0 and gameType 2, for example, the list holds
        // exactly that one entry.
        redhotInfoList.add(new RedhotInfo(subscribe_types.SUBSCRIBE_XIAOYUE.getValue(), param.lastGottedTimestamp, null, null, null, param.gameType));

        b.redhotinfo_list(redhotInfoList);




        return b.build().toByteArray();
    }

    @Override
    protected SNSGetPublicNewMsgProtocol.Result parseResponse(SNSGetPublicNewMsgProtocol.Param param, Message msg) {
        final Result result = new Result();

        try {
            final QuerySubscribeRedhotRsp resp = WireHelper.wire().parseFrom(msg.payload, QuerySubscribeRedhotRsp.class);

            // A null reply or a missing result yields -4 with the generic service-error text.
            if (resp == null || resp.result == null) {
                result.resultCode = -4;
                result.errorMessage = "服务异常";
                return result;
            }

            if (resp.result != 0) {
                result.resultCode = -4;
                result.errorMessage = "get public msg fail";
                TLog.e(getLogTag(), "err:" + resp.result);
            } else {
                // Success sets no errorMessage; redhotInfos gets the reply list, or the message's
                // default list when that field is absent.
                result.resultCode = 0;
                result.redhotInfos = Wire.get(resp.redhotinfo_list, QuerySubscribeRedhotRsp.DEFAULT_REDHOTINFO_LIST);
            }

            logInfo(String.format("[unpack] %s(%s). param = %s", result.resultCode, result.errorMessage, result));
        } catch (Exception e) {
            // A decode exception is only printed, and redhotInfos stays null.
            TLog.printStackTrace(e);
        }

        return result;
    }

    /**
     * lastGottedTimestamp and gameType are sent unchanged inside the single RedhotInfo entry.
     */
    public static class Param {

        /**
         * 用户Uuid
         */
        public String uuid;

        public int lastGottedTimestamp;

        public int gameType;

        @Override
        public String toString() {
            return "Param{" +
                    "uuid='" + uuid + '\'' +
                    ", last_gotted_timestamp=" + lastGottedTimestamp +
                    ", gameType=" + gameType +
                    '}';
        }
    }

    public static class Result extends ProtocolResult {

        public List<RedhotInfo> redhotInfos;

        @Override
        public String toString() {
            return "Result{" +
                    "sessionList=" + redhotInfos +
                    '}';
        }
    }
}
