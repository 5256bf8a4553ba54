/*
 * Requests one page of detail records for a single warehouse weapon, chosen by itemId, and decodes
 * the reply. It has the same shape as the warehouse list protocol: CacheProtocol is given a cache
 * key, the command ids, the request bytes and the parsed Result. Paging uses a ByteString cursor,
 * with Param.offset null on the first page and the previous Result.offset after that. Only
 * first-page requests get a cache key.
 */
package com.tencent.qt.sns.mobile.warehouse.proxy;

import com.tencent.common.log.TLog;
import com.tencent.common.pb.wire.WireHelper;
import com.tencent.protocol.cfm_game_proxy_protos.ItemInfo;
import com.tencent.protocol.cfm_game_proxy_protos.QueryUserCfmobileWarehouseWeaponDetailReq;
import com.tencent.protocol.cfm_game_proxy_protos.QueryUserCfmobileWarehouseWeaponDetailRsp;
import com.tencent.protocol.cfm_game_proxy_protos.cfm_game_proxy_cmd_types;
import com.tencent.protocol.cfm_game_proxy_protos.cfm_game_proxy_subcmd_types;
import com.tencent.qt.base.net.Message;
import com.tencent.qtcf.protocol.accesscomm.ClientTerminalType;
import com.tencent.tgp.network.CacheProtocol;
import com.tencent.tgp.network.ProtocolResult;

import java.util.List;

import okio.ByteString;

public class MobileWareHouseWeapondetailProtocol extends CacheProtocol<MobileWareHouseWeapondetailProtocol.Param, MobileWareHouseWeapondetailProtocol.Result> {

    @Override
    protected String getLogTag() {
        return String.format("%s|%s", "WareHouse", super.getLogTag());
    }

    @Override
    protected String getCacheKey(Param param) {
        // 带偏移量的请求不缓存
        if (param.offset != null)
            return null;

        // dataDimensions is part of the key but is not sent in the request, so it only keeps cache
        // entries apart. Example: uuid "u1", area 3, dimensions 1, item 42 give "<cmd hex>_<subcmd
        // hex>_u1_3_1_42".
        return String.format("%04x_%02x_%s_%d_%d_%d",
                getCommand(), getSubCommand(), param.uuid, param.areaId, param.dataDimensions, param.itemId);
    }

    @Override
    public int getCommand() {
        return cfm_game_proxy_cmd_types.CMD_CFM_GAME_PROXY_SVR.getValue();
    }

    @Override
    public int getSubCommand() {
        return cfm_game_proxy_subcmd_types.SUBCMD_QUERY_USER_CFMOBILE_WAREHOUSE_WEAPONDETAIL.getValue();
    }

    @Override
    protected byte[] buildRequest(Param param) {
        logInfo(String.format("[pack] param = %s", param));

        QueryUserCfmobileWarehouseWeaponDetailReq.Builder builder = new QueryUserCfmobileWarehouseWeaponDetailReq.Builder();
        builder.uuid(param.uuid);
        builder.area_id(param.areaId);
        builder.game_openid(param.gameOpenid);
        builder.item_id(param.itemId);
        // A null offset asks for the first page; otherwise the server's previous next_start is
        // echoed back.
        builder.start(param.offset);
        builder.platId(param.platType);
        builder.client_type(ClientTerminalType.AndroidDoubi.getValue());
        return builder.build().toByteArray();
    }

    @Override
    protected Result parseResponse(Param param, Message message) {
        Result result = new Result();
        try {
            QueryUserCfmobileWarehouseWeaponDetailRsp response = WireHelper.wire().parseFrom(message.payload, QueryUserCfmobileWarehouseWeaponDetailRsp.class);
            // A null parse or a missing result field becomes code -4 with a service-error message.
            if (response == null || response.result == null) {
                result.resultCode = -4;
                result.errorMessage = "服务异常";
            } else {
                result.resultCode = response.result;
                if (response.result != 0) {
                    result.resultCode = response.result;
                    result.errorMessage = "拉取数据失败!";
                } else {
                    result.gunsRankInfoList = response.iteminfo_list;
                    // Here the result counts as finished when the cursor is absent or has zero
                    // bytes.
                    result.isFinish =  (response.next_start == null || response.next_start.size() == 0) ? true : false;
                    result.offset = response.next_start;
                    logInfo(String.format("[unpack] %s(%s). param = %s", result.resultCode, result.errorMessage, result));
                }
            }
        } catch (Exception e) {
            TLog.printStackTrace(e);
        }

        return result;
    }

    /**
     * Request inputs for one weapon. platType, gameOpenid and offset are sent but are not part of
     * the cache key.
     */
    public static class Param {
        public String uuid;
        public String gameOpenid;
        public int areaId;
        public int dataDimensions;
        public ByteString offset;
        public int platType;
        public int itemId;              //武器ID

        @Override
        public String toString() {
            return "Param{" +
                    "uuid='" + uuid + '\'' +
                    ", game_openid='" + gameOpenid + '\'' +
                    ", area_id=" + areaId +
                    ", data_dimensions=" + dataDimensions +
                    ", offset=" + offset +
                    ", platType=" + platType +
                    ", item_id=" + itemId +
                    '}';
        }
    }

    public static class Result extends ProtocolResult {
        public String errorMsg;
        public List<ItemInfo> gunsRankInfoList;         // 武器的信息列表
        /**
         * Cursor for the next page, to be copied into Param.offset.
         */
        public ByteString offset;
        public boolean isFinish;  // 是否已经全部查询完毕

        @Override
        public String toString() {
            // Only errorMsg and the list are printed, so the cursor and finish flag do not appear
            // in the unpack log line.
            return "Result{" +
                    "errorMsg='" + errorMsg + '\'' +
                    ", gunsRankInfoList=" + gunsRankInfoList +
                    '}';
        }

    }
}
