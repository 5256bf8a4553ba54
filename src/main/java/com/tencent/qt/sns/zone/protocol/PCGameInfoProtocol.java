/*
 * Queries per-area game statistics for one uuid across a list of area ids, with replies cached
 * under a key. Each non-null entry in the reply becomes a GameAreaEx with absent counters replaced
 * by protocol defaults. The Object-typed overrides cast to Param and hand off to packRequest,
 * buildCacheKey and unpackResponse.
 */
package com.tencent.qt.sns.zone.protocol;

import com.squareup.wire.Wire;
import com.tencent.common.log.TLog;
import com.tencent.common.pb.wire.WireHelper;
import com.tencent.common.util.ByteStringUtils;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryUserBatchInfoReq;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryUserBatchInfoRes;
import com.tencent.qt.base.protocol.cf.cfdataproxy.UserGameInfo;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_cmd;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_subcmd;
import com.tencent.qt.sns.db.card.GameAreaEx;
import com.tencent.tgp.network.CacheProtocol;
import com.tencent.tgp.network.ProtocolResult;

import java.util.ArrayList;
import java.util.List;

public class PCGameInfoProtocol extends CacheProtocol {


    public static class Param {

        public String uuid;
        /**
         * Sent unchanged as area_id_list; it must be non-null for toString, which calls
         * areaIds.toString().
         */
        public List<Integer> areaIds;

        public Param(String uuid, List<Integer> area) {
            this.uuid = uuid;
            this.areaIds = area;
        }

        @Override
        public String toString() {
            return "Param{" +
                    "uuid=" + uuid +
                    ", area  = " + areaIds.toString() +
                    '}';
        }
    }

    @Override
    protected ProtocolResult parseResponse(Object o, Message message) {
        return unpackResponse((Param) o, message);
    }

    @Override
    protected byte[] buildRequest(Object o) {
        return packRequest((Param) o);
    }

    @Override
    protected String getCacheKey(Object o) {
        return buildCacheKey((Param) o);
    }

    protected String buildCacheKey(Param param) {
        // The key ends in the uuid alone, so two requests for the same uuid with different area
        // lists share one key.
        return String.format("%04x_%02x_%s", getCommand(), getSubCommand(), param.uuid);
    }

    @Override
    public int getCommand() {
        return cf_data_proxy_cmd.CMD_CF_DATA_PROXY.getValue();
    }

    @Override
    public int getSubCommand() {
        return cf_data_proxy_subcmd.SUBCMD_QUERY_USER_BATCH_GAMEINFO.getValue();
    }

    protected byte[] packRequest(Param param) {
        logInfo(String.format("[pack] param = %s", param));

        QueryUserBatchInfoReq.Builder builder = new QueryUserBatchInfoReq.Builder();
        builder.uuid(ByteStringUtils.encodeUtf8(param.uuid));
        builder.area_id_list(param.areaIds);

        byte[] bytes = builder.build().toByteArray();
        return bytes;
    }


    protected Result unpackResponse(Param param, Message message) {
        Result result = new Result();
        try {
            QueryUserBatchInfoRes res = WireHelper.getWire().parseFrom(message.payload, QueryUserBatchInfoRes.class);
            if (res != null && res.result != null) {
                if (res.result != 0) {
                    // Any non-zero server code becomes -4 with a fixed message; the original code
                    // and the uuid go only to the error log.
                    result.resultCode = -4;
                    result.errorMessage = "拉取游戏角色信息失败";
                    logError(String.format("err(%d) for uuid(%s)", res.result, param.uuid));
                } else {
                    // On success errorMessage is not set here, and gameAreas stays null if the
                    // reply has no list.
                    result.resultCode = res.result;
                    if (res.user_game_info_list != null) {
                        List<UserGameInfo> user_game_info_list = res.user_game_info_list;
                        result.gameAreas = new ArrayList<>();

                        for (UserGameInfo gameInfo : user_game_info_list) {
                            GameAreaEx ex = new GameAreaEx();

                            // Null entries are skipped, so every entry that is added has
                            // hasGameData set to true.
                            if (gameInfo != null) {
                                ex.hasGameData = true;
                                ex.areaId = gameInfo.area_id;
                                // Wire.get returns the field when present and the given default
                                // when it is null.
                                ex.enemyKillCount = Wire.get(gameInfo.enemy_kill_cnt, UserGameInfo.DEFAULT_ENEMY_KILL_CNT);
                                ex.headshotCount = Wire.get(gameInfo.head_shot_cnt, UserGameInfo.DEFAULT_HEAD_SHOT_CNT);
                                ex.kd = Wire.get(gameInfo.k_d, UserGameInfo.DEFAULT_K_D);
                                ex.knifeKillCount = Wire.get(gameInfo.knife_kill_cnt, UserGameInfo.DEFAULT_KNIFE_KILL_CNT);
                                // The server level is shifted up by one, e.g. a reply level of 4
                                // is stored as 5.
                                ex.level = Wire.get(gameInfo.level, UserGameInfo.DEFAULT_LEVEL) + 1;
                                // mineKillCount is filled from draw_kill_cnt.
                                ex.mineKillCount = Wire.get(gameInfo.draw_kill_cnt, UserGameInfo.DEFAULT_DRAW_KILL_CNT);
                                ex.nickName = Wire.get(gameInfo.nick, "");
                                ex.winCount = Wire.get(gameInfo.win_cnt, UserGameInfo.DEFAULT_WIN_CNT);
                                ex.armyRank = Wire.get(gameInfo.rank, "");

                                result.gameAreas.add(ex);
                                logInfo(String.format("areaId: %d, nick: %s", ex.areaId, ex.nickName));
                            }
                        }
                        TLog.debug(getLogTag(), "gameInfo size:" + result.gameAreas.size());
                    }
                }
            } else {
                // A reply that parsed but is null or has no result code counts as a service error.
                result.resultCode = -4;
                result.errorMessage = "服务异常";
            }
        } catch (Exception e) {
            // The exception is swallowed and the partly filled result is returned.
            TLog.printStackTrace(e);
        }
        return result;
    }

    public static class Result extends ProtocolResult {


        /**
         * Holds one entry per non-null reply item, in reply order.
         */
        public List<GameAreaEx> gameAreas;
    }
}
