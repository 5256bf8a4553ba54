/*
 * Requests one page of a user's mobile-game warehouse items and turns the reply into a Result.
 * CacheProtocol is given the cache key, the command and subcommand ids, the request encoding and
 * the response decoding. Paging uses an opaque ByteString cursor: Param.offset is null for the
 * first page and is set to the previous Result.offset for each later page. Only first-page
 * requests produce a cache key.
 */
package com.tencent.qt.sns.mobile.warehouse.proxy;

import com.tencent.common.log.TLog;
import com.tencent.common.pb.wire.WireHelper;
import com.tencent.common.util.NumberUtils;
import com.tencent.protocol.cfm_game_proxy_protos.ItemInfo;
import com.tencent.protocol.cfm_game_proxy_protos.QueryUserCfmobileWarehouseReq;
import com.tencent.protocol.cfm_game_proxy_protos.QueryUserCfmobileWarehouseRsp;
import com.tencent.protocol.cfm_game_proxy_protos.cfm_game_proxy_cmd_types;
import com.tencent.protocol.cfm_game_proxy_protos.cfm_game_proxy_subcmd_types;
import com.tencent.qt.base.net.Message;
import com.tencent.qtcf.protocol.accesscomm.ClientTerminalType;
import com.tencent.tgp.network.CacheProtocol;
import com.tencent.tgp.network.ProtocolResult;

import java.util.List;

import okio.ByteString;

public class MobileWareHouseProtocol extends CacheProtocol<MobileWareHouseProtocol.Param, MobileWareHouseProtocol.Result> {

    @Override
    protected String getLogTag() {
        return String.format("%s|%s", "WareHouse", super.getLogTag());
    }

    @Override
    protected String getCacheKey(Param param) {
        // 带偏移量的请求不缓存
        if (param.offset != null)
            return null;

        // At this point offset is always null, so that slot always reads "null". For example, uuid
        // "u1", area 3, plat 1, wealth 2 and item type 5 give "<cmd hex>_<subcmd
        // hex>_u1_3_null_1_2_5".
        return String.format("%04x_%02x_%s_%d_%s_%d_%d_%d",
                getCommand(), getSubCommand(), param.uuid, param.areaId, param.offset, param.platType, param.wealthType, param.itemType);
    }

    @Override
    public int getCommand() {
        return cfm_game_proxy_cmd_types.CMD_CFM_GAME_PROXY_SVR.getValue();
    }

    @Override
    public int getSubCommand() {
        return cfm_game_proxy_subcmd_types.SUBCMD_QUERY_USER_CFMOBILE_WAREHOUSE.getValue();
    }

    @Override
    protected byte[] buildRequest(Param param) {
        logInfo(String.format("[pack] param = %s", param));

        QueryUserCfmobileWarehouseReq.Builder builder = new QueryUserCfmobileWarehouseReq.Builder();
        builder.uuid(param.uuid);
        builder.area_id(param.areaId);
        builder.game_openid(param.gameOpenid);
        builder.wealth_type(param.wealthType);
        builder.item_type(param.itemType);
        // On the first page this passes the null offset; later pages send back the cursor the
        // server returned.
        builder.start(param.offset);
        builder.platId(param.platType);
        // The client type is fixed and does not come from Param.
        builder.client_type(ClientTerminalType.AndroidDoubi.getValue());
        return builder.build().toByteArray();
    }

    @Override
    protected Result parseResponse(Param param, Message message) {
        Result result = new Result();
        try {
            // A null parse or a missing result field is reported as code -4 with a service-error
            // message, not as success.
            QueryUserCfmobileWarehouseRsp response = WireHelper.wire().parseFrom(message.payload, QueryUserCfmobileWarehouseRsp.class);
            if (response == null || response.result == null) {
                result.resultCode = -4;
                result.errorMessage = "服务异常";
            } else {
                result.resultCode = response.result;
                // On a nonzero server code only the code and a generic message are set, so the
                // list, cursor and total keep their defaults.
                if (response.result != 0) {
                    result.resultCode = response.result;
                    result.errorMessage = "拉取数据失败!";
                } else {
                    result.gunsList = response.iteminfo_list;
                    // The result counts as finished only when next_start is absent. Any cursor
                    // that is present, even an empty one, is kept for the next request.
                    result.isFinish =  (response.next_start == null) ? true : false;
                    result.offset = response.next_start;
                    result.totalNum = NumberUtils.getIntValue(response.total_item_num);
                    logInfo(String.format("[unpack] %s(%s). param = %s", result.resultCode, result.errorMessage, result));
                }
            }
        } catch (Exception e) {
            TLog.printStackTrace(e);
        }

        return result;
    }

    /**
     * Request inputs. Every field except offset goes into the cache key, and every field goes into
     * the request.
     */
    public static class Param {
        public String uuid;
        public String gameOpenid;
        public int areaId;
        public ByteString offset;
        public int platType;
        public int wealthType;
        public int itemType;
        @Override
        public String toString() {
            return "Param{" +
                    "uuid='" + uuid + '\'' +
                    ", game_openid='" + gameOpenid + '\'' +
                    ", area_id=" + areaId +
                    ", offset=" + offset +
                    ", platType=" + platType +
                    ", wealthType=" + wealthType +
                    ", itemType=" + itemType +
                    '}';
        }
    }

    public static class Result extends ProtocolResult {
        public String errorMsg;
        public List<ItemInfo> gunsList;         // 武器的信息列表
        /**
         * Cursor for the next page; copy it into Param.offset to continue.
         */
        public ByteString offset;
        public boolean isFinish;
        /**
         * Total item count reported by the server, not the size of this page.
         */
        public int totalNum; // 总数


        @Override
        public String toString() {
            return "Result{" +
                    "errorMsg='" + errorMsg + '\'' +
                    ", gunsList=" + gunsList +
                    ", offset=" + offset +
                    ", isFinish=" + isFinish +
                    ", totalNum=" + totalNum +
                    '}';
        }

    }
}
