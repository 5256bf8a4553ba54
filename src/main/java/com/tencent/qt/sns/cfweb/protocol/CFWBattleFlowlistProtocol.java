/*
 * Fetches one page of a user's battle records from the game proxy server. Param names the user
 * plus a start offset, a page size and a test flag. parseResponse turns the reply into BattleInfo
 * objects and a nextStart cursor, which CFWBattleFlowProxy uses for paging.
 */
package com.tencent.qt.sns.cfweb.protocol;

import com.tencent.common.log.TLog;
import com.tencent.common.pb.wire.WireHelper;
import com.tencent.common.util.NumberUtils;
import com.tencent.protocol.cfw_game_proxy_protos.BaseUseGameInfo;
import com.tencent.protocol.cfw_game_proxy_protos.QueryUserBattleflowListReq;
import com.tencent.protocol.cfw_game_proxy_protos.QueryUserBattleflowListRsp;
import com.tencent.protocol.cfw_game_proxy_protos.SingleBattleInfo;
import com.tencent.protocol.cfw_game_proxy_protos.cfw_game_proxy_cmd_types;
import com.tencent.protocol.cfw_game_proxy_protos.cfw_game_proxy_subcmd_types;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.sns.cfweb.protocol.bean.BattleInfo;
import com.tencent.tgp.network.CacheProtocol;
import com.tencent.tgp.network.ProtocolResult;

import java.util.ArrayList;
import java.util.List;

import okio.ByteString;

public class CFWBattleFlowlistProtocol extends CacheProtocol<CFWBattleFlowlistProtocol.Param, CFWBattleFlowlistProtocol.Result> {

    @Override
    protected String getLogTag() {
        return String.format("%s|%s", "CFW_TAB_Role", super.getLogTag());
    }

    @Override
    protected String getCacheKey(Param param) {
        // only the first page is cached
        if (param.start > 0) {
            return null;
        }

        // The page size is part of the key, so a first page fetched with a different num never
        // matches it. For example, uuid "u1", openid "o2", area 3, client 0, plat 1 and num 10 end
        // the key with "u1_o2_3_0_1_10".
        return String.format("%04x_%02x_%s_%s_%d_%d_%d_%d",
                getCommand(), getSubCommand(),
                param.uuid, param.gameOpenid, param.areaId, param.clientType, param.platType, param.num);
    }

    @Override
    public int getCommand() {
        return cfw_game_proxy_cmd_types.CMD_CFW_GAME_PROXY_SVR.getValue();
    }

    @Override
    public int getSubCommand() {
        return cfw_game_proxy_subcmd_types.SUBCMD_QUERY_USER_BATTLEFLOW_LIST.getValue();
    }

    @Override
    protected byte[] buildRequest(Param param) {
        logInfo(String.format("[pack] param = %s", param));

        BaseUseGameInfo userGameInfo = new BaseUseGameInfo.Builder()
                .game_openid(param.gameOpenid != null ? param.gameOpenid : "")
                .uuid(param.uuid != null ? ByteString.encodeUtf8(param.uuid) : ByteString.encodeUtf8(""))
                .area_id(param.areaId)
                .plat_id(param.platType)
                .build();

        return new QueryUserBattleflowListReq.Builder()
                .user_info(userGameInfo)
                .client_type(param.clientType)
                .start(param.start)
                .test_flag(param.testFlag)
                .num(param.num)
                .build()
                .toByteArray();
    }

    @Override
    protected Result parseResponse(Param param, Message msg) {
        Result result = new Result();
        try {
            QueryUserBattleflowListRsp rsp = WireHelper.getWire().parseFrom(msg.payload, QueryUserBattleflowListRsp.class);
            if (rsp == null || rsp.result == null) {
                result.resultCode = -4;
                result.errorMessage = "服务异常";
            } else {
                result.resultCode = rsp.result;
                if (rsp.result == 0) {
                    result.nextStart = NumberUtils.toInt(rsp.next_start);
                    // A missing list still counts as success, and battleList stays empty.
                    if (rsp.battle_list != null) {
                        for (int i = 0; i < rsp.battle_list.size(); i++) {
                            SingleBattleInfo sbi = rsp.battle_list.get(i);
                            BattleInfo battleInfo = new BattleInfo(sbi);
                            result.battleList.add(battleInfo);
                        }
                    }
                } else {
                    result.resultCode = rsp.result;
                    result.errorMessage = "拉取数据失败!";
                    // The unpack line is logged only on the failure branch.
                    logInfo(String.format("[unpack] %s(%s). param = %s", result.resultCode, result.errorMessage, result));
                }
            }
        } catch (Exception e) {
            TLog.printStackTrace(e);
        }
        return result;
    }

    /**
     * start is the record offset of the page, and num is the number of records asked for.
     */
    public static class Param {
        public String uuid;
        public String gameOpenid;
        public int areaId;
        public int platType;
        public int clientType;
        public int start;
        public int testFlag;
        public int num;

        @Override
        public String toString() {
            return "Param{" +
                    "uuid='" + uuid + '\'' +
                    ", game_openid='" + gameOpenid + '\'' +
                    ", area_id=" + areaId +
                    ", platType=" + platType +
                    '}';
        }
    }

    public static class Result extends ProtocolResult {
        public int nextStart;
        /**
         * Created with the Result, so it is never null, even on failure or when an exception is
         * caught.
         */
        public List<BattleInfo> battleList = new ArrayList<BattleInfo>();

    }
}
