/*
 * Fetches one page of a player's PC game warehouse through the data proxy. The command and
 * subcommand pick the server endpoint, and buildRequest packs Param into a QueryCfWarehouseReq for
 * at most 100 items starting at an offset. parseResponse decodes the reply into a Result that
 * holds a result code, the item list and the server's next start position. When that next position
 * is missing, isFinish marks the last page; otherwise a later request can resume from
 * Result.offset.
 */
package com.tencent.qt.sns.mobile.v3.proxy;

import com.tencent.common.log.TLog;
import com.tencent.common.pb.wire.WireHelper;
import com.tencent.protocol.cf_data_proxy_extra_protos.QueryCfWarehouseReq;
import com.tencent.protocol.cf_data_proxy_extra_protos.QueryCfWarehouseRsp;
import com.tencent.protocol.cf_data_proxy_extra_protos.cfm_game_proxy_cmd_types;
import com.tencent.protocol.cf_data_proxy_extra_protos.cfm_game_proxy_subcmd_types;
import com.tencent.qt.base.net.Message;
import com.tencent.qtcf.protocol.accesscomm.ClientTerminalType;
import com.tencent.tgp.network.BaseProtocol;
import com.tencent.tgp.network.ProtocolResult;

import java.util.List;

public class PCWareHouseProtocol extends BaseProtocol<PCWareHouseProtocol.Param, PCWareHouseProtocol.Result> {

    public static class Param {
        public String uuid;
        public int area_id;
        /**
         * Index of the first item to ask for, sent as item_start.
         */
        public int offset;
        public int wealthType;

        @Override
        public String toString() {
            return "Param{" +
                    "uuid='" + uuid + '\'' +
                    ", area_id=" + area_id +
                    ", offset=" + offset +
                    ", wealthType=" + wealthType +
                    '}';
        }
    }

    public static class Result extends ProtocolResult {
        public String errorMsg;
        public List<QueryCfWarehouseRsp.PropsInfo> itemInfoList;
        /**
         * Boxed so that a missing next_start stays null, and null is what sets isFinish.
         */
        public Integer offset;
        public boolean isFinish;

        @Override
        public String toString() {
            return "Result{" +
                    "errorMsg='" + errorMsg + '\'' +
                    ", itemInfoList=" + itemInfoList +
                    ", offset=" + offset +
                    ", isFinish=" + isFinish +
                    '}';
        }
    }

    @Override
    protected String getLogTag() {
        // Puts "WareHouse|" in front of the base tag, so every log line of this protocol can be
        // filtered by that prefix.
        return String.format("%s|%s", "WareHouse", super.getLogTag());
    }

    @Override
    public int getCommand() {
        return cfm_game_proxy_cmd_types.CMD_CF_DATA_PROXY_EXTRA_SVR.getValue();
    }

    @Override
    public int getSubCommand() {
        return cfm_game_proxy_subcmd_types.SUBCMD_QUERY_CF_WAREHOUSE.getValue();
    }

    @Override
    protected byte[] buildRequest(Param param) {
        logInfo(String.format("[pack] param = %s", param));
        QueryCfWarehouseReq.Builder req = new QueryCfWarehouseReq.Builder();
        req.area_id(param.area_id);
        req.wealth_type(param.wealthType);
        req.client_type(ClientTerminalType.AndroidDoubi.getValue());
        req.uuid(param.uuid);
        // The page size is fixed at 100 items; only the start position changes from one request to
        // the next.
        req.item_num(100);
        req.item_start(param.offset);
        return req.build().toByteArray();
    }

    @Override
    protected Result parseResponse(Param param, Message message) {
        Result result = new Result();

        try {
            QueryCfWarehouseRsp rsp = WireHelper.getWire().parseFrom(message.payload, QueryCfWarehouseRsp.class);
            // A reply that failed to decode, or that has no result code, gets the local code -4
            // and a generic service-error message.
            if (rsp == null || rsp.result == null) {
                {
                    result.resultCode = -4;
                    result.errorMessage = "服务异常";
                }
                return result;
            }

            result.resultCode = rsp.result;
            // Any nonzero server code is passed through with a fetch-failed message; offset and
            // list stay null and isFinish stays false.
            if (rsp.result != 0) {
                result.resultCode = rsp.result;
                result.errorMessage = "拉取数据失败!";
                return result;
            }

            result.offset = rsp.next_start;
            result.itemInfoList = rsp.props_infos;
            // no next start offset means the last page has been reached
            if(result.offset == null){
                result.isFinish = true;
            }
            logInfo(String.format("[unpack] %s(%s). param = %s", result.resultCode, result.errorMessage, result));
        } catch (Exception e) {
            TLog.printStackTrace(e);
        }

        return result;
    }
}
