/*
 * Fetches the detail of one match for a user, identified by the room, timing, team, map and mode
 * fields of Param along with the account ids. buildRequest copies every Param field into the
 * request with a fixed client type. parseResponse keeps the returned BattleInfoDetail when the
 * server result is 0. getCacheKey returns null for every call, so no request here gets a cache key
 * even though the class extends CacheProtocol.
 */
package com.tencent.qt.sns.mobile.battle.proxy;

import com.tencent.common.log.TLog;
import com.tencent.common.pb.wire.WireHelper;
import com.tencent.common.util.ByteStringUtils;
import com.tencent.protocol.cfm_game_proxy_protos.BattleInfoDetail;
import com.tencent.protocol.cfm_game_proxy_protos.QueryUserBattleInfoDetailReq;
import com.tencent.protocol.cfm_game_proxy_protos.QueryUserBattleInfoDetailRsp;
import com.tencent.protocol.cfm_game_proxy_protos.cfm_game_proxy_cmd_types;
import com.tencent.protocol.cfm_game_proxy_protos.cfm_game_proxy_subcmd_types;
import com.tencent.qt.base.net.Message;
import com.tencent.qtcf.protocol.accesscomm.ClientTerminalType;
import com.tencent.tgp.network.CacheProtocol;
import com.tencent.tgp.network.ProtocolResult;

import okio.ByteString;

/**
 * 查询用户对局详情
 */
public class MobileBattleUserBattleInfoDetailProtocol extends CacheProtocol<MobileBattleUserBattleInfoDetailProtocol.Param, MobileBattleUserBattleInfoDetailProtocol.Result> {
    @Override
    protected String getLogTag() {
        return String.format("%s|%s", "battle", super.getLogTag());
    }

    @Override
    protected String getCacheKey(Param param) {
        return null;
    }

    @Override
    public int getCommand() {
        return cfm_game_proxy_cmd_types.CMD_CFM_GAME_PROXY_SVR.getValue();
    }

    @Override
    public int getSubCommand() {
        return cfm_game_proxy_subcmd_types.SUBCMD_QUERY_USER_BATTLEINFO_DETAIL.getValue();
    }

    @Override
    protected byte[] buildRequest(Param param) {
        logInfo(String.format("[pack] param = %s", param));
        QueryUserBattleInfoDetailReq.Builder builder = new QueryUserBattleInfoDetailReq.Builder();
        builder.uuid(param.uuid);
        builder.area_id(param.areaId);
        // The openid is already a ByteString here, unlike the String openid of the other battle
        // requests.
        builder.game_openid(param.gameOpenid);
        builder.platId(param.platId);
        builder.mode_type(param.modeType);
        builder.room_id(param.roomId);
        // The start time is an int while the room creation time is a long, and both go to the
        // server unchanged.
        builder.gamestarttime(param.gameStartTime);
        builder.room_createtime(param.roomCreateTime);
        builder.client_type(ClientTerminalType.AndroidDoubi.getValue());
        builder.team_id(param.teamId);
        // Param.mapId is sent as the request's original_mapid field.
        builder.original_mapid(param.mapId);
        return builder.build().toByteArray();
    }

    @Override
    protected Result parseResponse(Param param, Message message) {
        Result result = new Result();
        try {
            QueryUserBattleInfoDetailRsp response = WireHelper.wire().parseFrom(message.payload, QueryUserBattleInfoDetailRsp.class);
            if (response != null && null != response.result) {
                result.resultCode = response.result;
                // A non-zero code keeps the server value with a fixed failure text and leaves
                // battleInfoDetail null.
                if (response.result != 0) {
                    result.resultCode = response.result;
                    result.errorMessage = "拉取数据失败!";
                } else {
                    // The detail is stored as received, without a null check.
                    result.battleInfoDetail = response.battleinfo_detail;
                    logInfo(String.format("[unpack] %s(%s). result = %s", result.resultCode, result.errorMessage, result));
                }
            } else {
                // The fixed code -4 with a generic text marks a missing reply or a missing result
                // field.
                result.resultCode = -4;
                result.errorMessage = "服务异常";
            }
        } catch (Exception e) {
            // Exceptions are only logged, and the result is returned with whatever fields were set
            // before the throw.
            TLog.printStackTrace(e);
        }
        return result;
    }

    public static class Param {
        public String uuid;
        /**
         * Raw bytes, which toString decodes with utf8OrEmpty for logging.
         */
        public ByteString gameOpenid;
        public int areaId;
        public int platId;
        public int modeType;
        /**
         * roomId, roomCreateTime and teamId are longs and the other numeric fields are ints,
         * matching the builder setters they feed.
         */
        public long roomId;
        public int gameStartTime;
        public long roomCreateTime;
        public long teamId;
        public int mapId;

        @Override
        public String toString() {
            return "Param{" +
                   "uuid='" + uuid + '\'' +
                   ", game_openid=" + ByteStringUtils.utf8OrEmpty(gameOpenid) +
                   ", area_id=" + areaId +
                   ", platType=" + platId +
                   ", modeType=" + modeType +
                   ", roomId=" + roomId +
                   ", gameStartTime=" + gameStartTime +
                   ", roomCreateTime=" + roomCreateTime +
                   ", teamId=" + teamId +
                   ", mapId=" + mapId +
                    '}';
        }
    }

    public static class Result extends ProtocolResult {
        public String errorMsg;
        /**
         * Set only when the server result is 0.
         */
        public BattleInfoDetail battleInfoDetail;

        @Override
        public String toString() {
            return "Result{" +
                   "errorMsg='" + errorMsg + '\'' +
                   ", battleInfoDetail=" + battleInfoDetail +
                    '}';
        }
    }
}
