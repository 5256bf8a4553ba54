/*
 * Loads a player's game areas for a uuid in two steps: first the list of areas, then one batch
 * request for the stats of those areas, which are merged into the same GameAreaEx objects.
 * loadRemote sends the area-list query. Its reply builds loadedAreas and, if any areas remain
 * after filtering, sends the batch query and returns INTERMEDIATE. The batch reply then fills
 * stats into loadedAreas, so it depends on an area-list reply having come first. Each list is
 * deduplicated by area id before it is cached, and onDataReceived replaces the stored rows for the
 * uuid through GameAreaExDao.
 */
package com.tencent.qt.sns.datacenter.ex.loader;

import android.content.Context;
import android.support.annotation.NonNull;

import com.squareup.wire.Wire;
import com.tencent.common.log.TLog;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.net.Request;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryUserAreaListReq;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryUserAreaListRes;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryUserBatchInfoReq;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryUserBatchInfoRes;
import com.tencent.qt.base.protocol.cf.cfdataproxy.UserAreaInfo;
import com.tencent.qt.base.protocol.cf.cfdataproxy.UserGameInfo;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_cmd;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_subcmd;
import com.tencent.qt.sns.datacenter.ex.ProxyDataLoader;
import com.tencent.qt.sns.db.card.GameAreaEx;
import com.tencent.qt.sns.db.card.GameAreaExDao;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.profile.QTWire;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okio.ByteString;

public class GameAreaExDataLoader extends ProxyDataLoader<List<GameAreaEx>> {

    /**
     * Never null: the constructor turns null into an empty string, which keeps the cache key and
     * the UTF-8 encoding of requests free of null.
     */
    private final String uuid;
    /**
     * Scoped to the uin of the current login session, read once in the constructor.
     */
    private GameAreaExDao areaDao;
    /**
     * Areas from the last area-list reply; the batch reply writes its stats into these objects.
     */
    private ArrayList<GameAreaEx> loadedAreas;

    public GameAreaExDataLoader(Context context, String uuid) {
        this.uuid = uuid == null ? "" : uuid;
        long uin = AuthorizeSession.getInstance().getUin();
        areaDao = new GameAreaExDao(context, uin);
    }


    @Override
    protected ResultType parseResponse(Message message, int reqType) {
        try {
            if (cf_data_proxy_subcmd.SUBCMD_QUERY_USER_AREA_LIST.getValue() == message.subcmd) {
                QueryUserAreaListRes rsp = QTWire.getWire().parseFrom(message.payload, QueryUserAreaListRes.class);
                int result = Wire.get(rsp.result, QueryUserAreaListRes.DEFAULT_RESULT);
                TLog.i("GameAreaExDataLoader", "load area list result:" + result);
                // Any result other than 0 leaves the switch and ends in LOAD_ERROR below.
                switch (result) {
                    case 0:
                        // A missing area_list falls back to the protocol's default list.
                        List<UserAreaInfo> areas = Wire.get(rsp.area_list, QueryUserAreaListRes.DEFAULT_AREA_LIST);
                        TLog.i("GameAreaExDataLoader", "load area list size:" + areas.size());
                        ArrayList<GameAreaEx> areaArray = buildAreaList(uuid, areas);
                        ArrayList<Integer> areaIds = new ArrayList<>(areaArray.size());
                        loadedAreas = areaArray;
                        for (GameAreaEx item : areaArray) {
                            areaIds.add(item.areaId);
                        }
                        // The batch request is sent only when areas remain; with none, the empty
                        // result is cached and reported as success at once.
                        if (areaIds.size() > 0) {
                            requestBatchGameInfo(areaIds);
                            return ResultType.INTERMEDIATE;
                        } else {
                            setCachedData(dedupeByAreaId(areaArray));
                            TLog.d("GameAreaExDataLoader", "load form net work success, size empty");
                            return ResultType.LOAD_SUCCESS;
                        }
                }
            }

            if (cf_data_proxy_subcmd.SUBCMD_QUERY_USER_BATCH_GAMEINFO.getValue() == message.subcmd) {
                QueryUserBatchInfoRes rsp = QTWire.getWire().parseFrom(message.payload, QueryUserBatchInfoRes.class);
                int result = Wire.get(rsp.result, QueryUserBatchInfoRes.DEFAULT_RESULT);
                TLog.w("GameAreaExDataLoader", "subcmd = 0x36, result = " + result);
                switch (result) {
                    case 0:
                        List<UserGameInfo> gameInfoList = rsp.user_game_info_list;
                        // loadedAreas must already hold the area list; areas that get no stats
                        // from the batch reply are left out of the result.
                        List<GameAreaEx> gameInfoLoadedAreas= new ArrayList<>(loadedAreas.size());

                        boolean hasGameInfo = false;
                        for (GameAreaEx area : loadedAreas) {
                            UserGameInfo info = findUserGameInfo(gameInfoList, area.areaId);
                            if (info != null) {
                                area.hasGameData = true;
                                area.enemyKillCount    = Wire.get(info.enemy_kill_cnt, UserGameInfo.DEFAULT_ENEMY_KILL_CNT);
                                area.headshotCount     = Wire.get(info.head_shot_cnt, UserGameInfo.DEFAULT_HEAD_SHOT_CNT);
                                area.kd                = Wire.get(info.k_d, UserGameInfo.DEFAULT_K_D);
                                area.knifeKillCount    = Wire.get(info.knife_kill_cnt, UserGameInfo.DEFAULT_KNIFE_KILL_CNT);
                                // The stored level is the server level plus one, e.g. server 0
                                // becomes 1.
                                area.level             = 1 + Wire.get(info.level, UserGameInfo.DEFAULT_LEVEL);
                                area.mineKillCount     = Wire.get(info.draw_kill_cnt, UserGameInfo.DEFAULT_DRAW_KILL_CNT);
                                area.nickName          = Wire.get(info.nick, "");
                                area.winCount          = Wire.get(info.win_cnt, UserGameInfo.DEFAULT_WIN_CNT);
                                area.armyRank          = Wire.get(info.rank,"");
                                gameInfoLoadedAreas.add(area);
                                hasGameInfo = true;
                            }
                        }
                        // When no area got stats, a non-empty stored list is used instead; if
                        // nothing is stored either, an empty list is cached and still reported as
                        // success.
                        if (!hasGameInfo) {
                            List<GameAreaEx> cacheAreaList = loadFromStorage();
                            if (cacheAreaList != null && cacheAreaList.size() > 0) {
                                gameInfoLoadedAreas = cacheAreaList;
                            }
                        }
                        TLog.i("GameAreaExDataLoader", "load from net work success, size = " + gameInfoLoadedAreas.size());
                        gameInfoLoadedAreas = dedupeByAreaId(gameInfoLoadedAreas);
                        setCachedData(gameInfoLoadedAreas);
                        TLog.i("GameAreaExDataLoader", "callback data size = " + gameInfoLoadedAreas.size());
                        return ResultType.LOAD_SUCCESS;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        TLog.w("GameAreaExDataLoader", "load error");
        return ResultType.LOAD_ERROR;
    }

    /**
     * Keeps the first area for each area id and keeps the order, e.g. ids [1, 2, 1] give the first
     * two entries. The id list is searched linearly, so the cost grows with the square of the list
     * size.
     */
    private List<GameAreaEx> dedupeByAreaId(@NonNull List<GameAreaEx> gameInfoLoadedAreas) {
        List<Integer> tmpAreaIds = new ArrayList<>();
        List<GameAreaEx> dedupedAreaList = new ArrayList<>();
        for (GameAreaEx area : gameInfoLoadedAreas) {
            if (!tmpAreaIds.contains(area.areaId)){
                tmpAreaIds.add(area.areaId);
                dedupedAreaList.add(area);
            }
        }
        gameInfoLoadedAreas = dedupedAreaList;
        return gameInfoLoadedAreas;
    }

    /**
     * Returns the first entry with a matching area id, or null when the list is null or has no
     * match.
     */
    private UserGameInfo findUserGameInfo(List<UserGameInfo> list, int id) {
        if (list != null) {
            for (UserGameInfo info : list) {
                if (id == info.area_id) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * Left empty, so a timeout triggers no action in this loader.
     */
    @Override
    protected void onRequestTimeout(Request request, int requestType) {

    }

    /**
     * Sends every area id from the area-list reply in one request; its reply is handled by the
     * second branch of parseResponse.
     */
    private void requestBatchGameInfo(List<Integer> areaIdList) {
        QueryUserBatchInfoReq.Builder builder = new QueryUserBatchInfoReq.Builder();
        builder.uuid(ByteString.encodeUtf8(uuid));
        builder.area_id_list(areaIdList);
        QueryUserBatchInfoReq req = builder.build();
        sendRequest(cf_data_proxy_cmd.CMD_CF_DATA_PROXY.getValue(),
                cf_data_proxy_subcmd.SUBCMD_QUERY_USER_BATCH_GAMEINFO.getValue(),
                req.toByteArray());
    }

    @Override
    protected String getCacheKey() {
        // Depends only on the uuid, so every loader for the same uuid uses the same cache entry.
        return "GameAreaData-" + uuid;
    }

    /**
     * Areas with a null or empty name, or with area id 0, are skipped. A missing privacy value
     * defaults to 1, and a missing logon time to 0, which gives a Date at the epoch.
     */
    private static ArrayList<GameAreaEx> buildAreaList(String uuid, List<UserAreaInfo> areas) {
        int size = areas == null ? 0 : areas.size();
        ArrayList<GameAreaEx> array = new ArrayList<>(size);
        for (int i = 0; i < size; ++i) {
            GameAreaEx area = new GameAreaEx();
            UserAreaInfo info = areas.get(i);
            area.uuid = uuid;
            area.areaId = info.area_id;
            area.areaName = trimDuplicateSuffix(info.area_name);
            area.privacy = unboxOrDefault(info.privacy, 1);
            // The server time is in seconds; multiplying by a long turns it into milliseconds
            // without int overflow, e.g. 1600000000 gives 1600000000000.
            long lastLoginTimeMills = unboxOrDefault(info.logon_time, 0) * 1000L;
            area.lastLoginTime = new Date(lastLoginTimeMills);
            if (area.areaName != null && !area.areaName.isEmpty() && area.areaId != 0) {
                array.add(area);
            }
        }

        return array;
    }

    /**
     * Drops the last character when it equals the one before it, e.g. "AreaBB" becomes "AreaB";
     * strings shorter than two characters are returned as they are.
     */
    private static String trimDuplicateSuffix(String name) {
        if (name == null) {
            return null;
        } else {
            int len = name.length();
            if (len >= 2 && (name.charAt(len - 1) == name.charAt(len - 2))) {
                name = name.substring(0, len - 1);
            }
            return name;
        }
    }

    private static int unboxOrDefault(Integer value, int def) {
        return value != null ? value : def;
    }

    @Override
    protected List<GameAreaEx> loadFromStorage() {
        List<GameAreaEx> areas = areaDao.findByUuid(uuid);
        // An empty stored list is returned as null, so it counts the same as having no stored
        // data.
        return (areas != null && areas.size() == 0) ? null : areas;
    }

    @Override
    protected void onDataReceived(List<GameAreaEx> areas) {
        // Deletes every stored row for this uuid first, so the saved list replaces the old one.
        areaDao.deleteByUuid(uuid);
        areaDao.saveAll(areas);
    }

    @Override
    protected List<GameAreaEx> transform(List<GameAreaEx> o) {
        // Returns a shallow copy: adding or removing entries doesn't change the cached list, but
        // the GameAreaEx objects are shared.
        return new ArrayList<>(o);
    }

    @Override
    protected void loadRemote() {
        ByteString uuidBytes = ByteString.encodeUtf8(uuid);
        QueryUserAreaListReq.Builder builder = new QueryUserAreaListReq.Builder();
        builder.uuid(uuidBytes);
        sendRequest(cf_data_proxy_cmd.CMD_CF_DATA_PROXY.getValue(),
                cf_data_proxy_subcmd.SUBCMD_QUERY_USER_AREA_LIST.getValue(),
                builder.build().toByteArray());
    }
}
