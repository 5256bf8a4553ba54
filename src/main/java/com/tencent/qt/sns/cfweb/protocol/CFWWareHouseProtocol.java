/*
 * Sends a paged query for a user's warehouse items to the game proxy service and turns the reply
 * into a Result. The caller fills a Param, and the CacheProtocol base calls buildRequest to pack
 * identity and filters into a QueryUserWarehouseReq, then parseResponse to decode the
 * QueryUserWarehouseRsp. To page through items, copy Result.offset into Param.offset for the next
 * request until isFinish is true. Only the first page gets a cache key, so later pages always go
 * to the network.
 */
package com.tencent.qt.sns.cfweb.protocol;

import com.tencent.common.log.TLog;
import com.tencent.common.pb.wire.WireHelper;
import com.tencent.common.util.NumberUtils;
import com.tencent.protocol.cfw_game_proxy_protos.BaseUseGameInfo;
import com.tencent.protocol.cfw_game_proxy_protos.ItemInfo;
import com.tencent.protocol.cfw_game_proxy_protos.QueryUserWarehouseReq;
import com.tencent.protocol.cfw_game_proxy_protos.QueryUserWarehouseRsp;
import com.tencent.protocol.cfw_game_proxy_protos.cfw_game_proxy_cmd_types;
import com.tencent.protocol.cfw_game_proxy_protos.cfw_game_proxy_subcmd_types;
import com.tencent.qt.base.net.Message;
import com.tencent.tgp.network.CacheProtocol;
import com.tencent.tgp.network.ProtocolResult;

import java.util.List;

import okio.ByteString;

/**
 * 查询仓库协议
 */
public class CFWWareHouseProtocol extends CacheProtocol<CFWWareHouseProtocol.Param, CFWWareHouseProtocol.Result> {
    @Override
    protected String getLogTag() {
        // Prefixes "WareHouse|" to the base tag so this protocol's log lines can be filtered.
        return String.format("%s|%s", "WareHouse", super.getLogTag());
    }

    @Override
    protected String getCacheKey(Param param) {
        // paged requests (with an offset) are not cached
        if (param.offset != null) {
            return null;
        }
        // Offset is always null at this point, so it formats as "null". For example, uuid "abc",
        // areaId 1, platType 0, wealthType 2 and itemType 3 give "<cmd as 4 hex digits>_<subcmd as
        // 2 hex digits>_abc_1_null_0_2_3", so each combination of user, area, platform and filters
        // is cached separately.
        final String requestKey = String.format("%04x_%02x_%s_%d_%s_%d_%d_%d",
                getCommand(), getSubCommand(), param.uuid, param.areaId, param.offset,
                param.platType, param.wealthType, param.itemType);
        return requestKey;
    }

    @Override
    public int getCommand() {
        return cfw_game_proxy_cmd_types.CMD_CFW_GAME_PROXY_SVR.getValue();
    }

    @Override
    public int getSubCommand() {
        return cfw_game_proxy_subcmd_types.SUBCMD_QUERY_USER_WAREHOUSE.getValue();
    }

    @Override
    protected byte[] buildRequest(Param param) {
        logInfo(String.format("[pack] param = %s", param));
        // Null gameOpenId and uuid are replaced by empty values, so the builders always receive a
        // value even when the caller leaves them unset.
        BaseUseGameInfo userInfo = new BaseUseGameInfo.Builder()
                .game_openid(param.gameOpenId == null ? "" : param.gameOpenId)
                .uuid(param.uuid == null ? ByteString.encodeUtf8("") : ByteString.encodeUtf8(param.uuid))
                .area_id(param.areaId)
                .plat_id(param.platType)
                .build();

        // A null offset is sent as an empty ByteString, which requests the first page; the
        // returned next_start is passed back here unchanged for later pages.
        QueryUserWarehouseReq req = new QueryUserWarehouseReq.Builder()
                .user_info(userInfo)
                .wealth_type(param.wealthType)
                .item_type(param.itemType)
                .start(param.offset == null ? ByteString.encodeUtf8("") : param.offset)
                .build();

        return req.toByteArray();
    }

    @Override
    protected Result parseResponse(Param param, Message data) {
        Result result = new Result();

        try {
            // Decodes the raw payload of the Message with the shared Wire instance.
            QueryUserWarehouseRsp rsp = WireHelper.getWire().parseFrom(data.payload, QueryUserWarehouseRsp.class);
            // A reply that cannot be parsed, or that has no result field, is reported as code -4
            // with a service-error message, and no items are set.
            if (rsp == null || rsp.result == null) {
                result.resultCode = -4;
                result.errorMessage = "服务异常";
                return result;
            }

            result.resultCode = rsp.result;

            // A non-zero server code is passed through as it is, with a generic fetch-failed
            // message, and itemList stays null.
            if (rsp.result != 0) {
                result.resultCode = rsp.result;
                result.errorMessage = "拉取数据失败!";
            } else {
                result.itemList = rsp.iteminfo_list;
                // An absent next_start means there is no further page, so the empty cursor and
                // isFinish=true go together.
                result.isFinish = rsp.next_start == null ? true : false;
                result.offset = rsp.next_start;
                result.totalNum = NumberUtils.getIntValue(rsp.total_item_num);
                logInfo(String.format("[unpack] %s(%s). param = %s", result.resultCode, result.errorMessage, result));
            }
        } catch (Exception e) {
            TLog.printStackTrace(e);
        }

        return result;
    }

    /**
     * Request input for one page. Setting offset to null starts from the beginning and also makes
     * the request cacheable.
     */
    public static class Param {
        public String uuid;
        public String gameOpenId;
        public int    areaId;
        public ByteString offset;          //分页起始信息
        public int platType;               //平台ID
        public int wealthType;
        public int itemType;

        @Override
        public String toString() {
            return "Param{" +
                    "uuid='" + uuid + '\'' +
                    ", game_openid='" + gameOpenId + '\'' +
                    ", area_id=" + areaId +
                    ", offset=" + offset +
                    ", platType=" + platType +
                    ", wealthType=" + wealthType +
                    ", itemType=" + itemType +
                    '}';
        }
    }

    /**
     * The error text set by parseResponse goes into the inherited errorMessage field.
     */
    public static class Result extends ProtocolResult {
        public String errorMsg;
        public List<ItemInfo> itemList;
        public ByteString offset;   //下一页起始
        public boolean isFinish;
        public int totalNum;

        @Override
        public String toString() {
            return "Result{" +
                    "errorMsg='" + errorMsg + '\'' +
                    ", gunsList=" + itemList +
                    ", offset=" + offset +
                    ", isFinish=" + isFinish +
                    ", totalNum=" + totalNum +
                    '}';
        }
    }
}
