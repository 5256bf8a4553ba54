/*
 * Loads a paged rank list, either server-wide or user-scoped depending on type, for a uuid and
 * area, ten entries per request. loadRemote asks for the first ten from position 1, and onLoadMore
 * asks for the next ten after those already cached. parseResponse either starts a new list or
 * appends to the cached one, depending on the page, and caches the result. Nothing is kept on
 * disk: the storage hooks read null and write nothing, and transform hands out a copy of the list.
 */
package com.tencent.qt.sns.datacenter.ex.loader;

import com.tencent.common.log.TLog;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.protocol.cf.personplay.CollectClipProto;
import com.tencent.qt.base.protocol.cf.personplay.GetRecordRankReq;
import com.tencent.qt.base.protocol.cf.personplay.GetRecordRankRsp;
import com.tencent.qt.base.protocol.cf.personplay.RankType;
import com.tencent.qt.base.protocol.cf.personplay._record_pk_rank_subcmd_type;
import com.tencent.qt.base.protocol.cf.personplay.grabland_personplay_cmd_type;
import com.tencent.qt.sns.datacenter.ex.DataLoader;
import com.tencent.qt.sns.datacenter.ex.ProxyDataLoader;
import com.tencent.qt.sns.db.user.PkRankInfo;
import com.tencent.qt.sns.profile.QTWire;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PkRankListLoader extends ProxyDataLoader {
    private String uuid;
    private PkRankInfo.Type type;
    private int areaId;

    public PkRankListLoader(String uuid, int areaId, PkRankInfo.Type type) {
        this.uuid = uuid;
        this.type = type;
        this.areaId = areaId;
    }

    @Override
    protected DataLoader.ResultType parseResponse(final Message msg, int page) {

        // Page 0 is the first load; any other page appends to the cached list.
        boolean loadMore = page != 0;

        CollectClipProto res = null;
        try {
            res = QTWire.getWire().parseFrom(msg.payload, CollectClipProto.class);
        } catch (IOException ex) {
            TLog.e("PkRankListLoader", ex.getMessage());
        }
        // A parse failure is logged and the load ends with LOAD_ERROR, leaving the cache
        // untouched.
        if (res == null) {
            return ResultType.LOAD_ERROR;
        }
        DataLoader.ResultType loadResult;
        ArrayList<PkRankInfo> cachedValue = null;
        if (loadMore) {
            // For load-more, the list already in the cache is appended to in place; if the cache
            // is empty, a new list starts.
            cachedValue = (ArrayList<PkRankInfo>) getCachedData();
        }
        if (cachedValue == null) {
            cachedValue = new ArrayList<PkRankInfo>();
        }
        try {
            int result = res.result;
            GetRecordRankRsp rsp = res.get_record_rank_rsp;
            switch (result) {
                case 0:
                // Codes 53 and 54 are handled like 0: any entries are appended and the load
                // succeeds, even if the response body is missing.
                case 53:
                case 54:
                    if (rsp != null) {
                        List<GetRecordRankRsp.RankInfo> list = rsp.rank_infos;
                        if (list != null) {
                            cachedValue.ensureCapacity(cachedValue.size() + list.size());
                            PkRankInfo stat;
                            for (GetRecordRankRsp.RankInfo info : list) {
                                stat = new PkRankInfo();
                                // The fields cross over: count holds the area id, name the rank's
                                // uuid, score the level, nickName the military rank, and uuid the
                                // nick.
                                stat.count = areaId;
                                stat.name = info.uuid;
                                stat.score = info.level;
                                stat.nickName = info.military_rank;
                                // At level 0, a missing, empty or literal "null" rank text (in any
                                // case) is replaced by a fixed default rank label; for example,
                                // score 0 with "NULL" lowercases to "null" and is replaced.
                                if (stat.score == 0 && (stat.nickName == null || stat.nickName.length() < 1 || stat.nickName.toLowerCase().equals("null"))) {
                                    stat.nickName = "列兵1";
                                }

                                stat.uuid = info.nick;
                                stat.rank = info.rank;
                                cachedValue.add(stat);
                            }
                        }
                    }
                    setCachedData(cachedValue);
                    loadResult = DataLoader.ResultType.LOAD_SUCCESS;
                    break;
                default:
                    loadResult = DataLoader.ResultType.LOAD_ERROR;
                    break;
            }
        } catch (Exception ex) {
            // Any exception while building entries is printed and reported as LOAD_ERROR.
            ex.printStackTrace();
            loadResult = DataLoader.ResultType.LOAD_ERROR;
        }
        return loadResult;
    }

    @Override
    protected String getCacheKey() {
        // The type's ordinal is part of the key, so server and user lists for the same uuid and
        // area are cached apart, for example "u-2-0".
        return uuid + "-" + areaId + "-" + type.ordinal();
    }

    @Override
    protected Object loadFromStorage() {
        return loadLocalRanks();
    }

    protected ArrayList<PkRankInfo> loadLocalRanks() {
        // Returns null, so nothing is read from local storage.
        return null;
    }

    @Override
    protected void onDataReceived(Object data) {
        saveLocalRanks((ArrayList<PkRankInfo>) data);
    }

    protected void saveLocalRanks(ArrayList<PkRankInfo> data) {
    }

    @Override
    protected Object transform(Object data) {
        return normalizeRanks((ArrayList<PkRankInfo>) data);
    }

    protected ArrayList<PkRankInfo> normalizeRanks(ArrayList<PkRankInfo> positions) {
        // Callers get a new list, so adding to or removing from it leaves the cached list as it
        // was.
        return new ArrayList<PkRankInfo>(positions);
    }

    @Override
    protected void loadRemote() {
        CollectClipProto.Builder req = new CollectClipProto.Builder();
        GetRecordRankReq.Builder _req = new GetRecordRankReq.Builder();
        _req.uuid(uuid);
        // Positions are 1-based, so the first page starts at 1.
        int _for_v2 = 1;
        _req.start(_for_v2);
        _req.req_num(10);
        _req.area_id(areaId);
        _req.rank_type(type == PkRankInfo.Type.SERVER ? RankType.SRV_RANK_TYPE : RankType.USER_RANK_TYPE);
        req.get_record_rank_req(_req.build());
        // The first argument is 0 here and 1 in onLoadMore; parseResponse appends only when the
        // page is nonzero.
        sendRequestWithType(0, grabland_personplay_cmd_type.CMD_GRABLAND_PERSONPLAY.getValue(),
                _record_pk_rank_subcmd_type.SUBCMD_GET_RECORD_RANK.getValue(), req.build().toByteArray());
    }

    @Override
    protected void onLoadMore() {
        List<PkRankInfo> cache = (List<PkRankInfo>) getCachedData();

        int index = cache == null ? 0 : cache.size();
        // The next start is one past the cached count: with 10 entries cached, the request starts
        // at 11 and covers 11 to 20.
        ++index;

        CollectClipProto.Builder req = new CollectClipProto.Builder();
        GetRecordRankReq.Builder _req = new GetRecordRankReq.Builder();
        _req.uuid(uuid);

        _req.start(index);
        _req.req_num(10);
        _req.area_id(areaId);
        _req.rank_type(type == PkRankInfo.Type.SERVER ? RankType.SRV_RANK_TYPE : RankType.USER_RANK_TYPE);
        req.get_record_rank_req(_req.build());
        sendRequestWithType(1, grabland_personplay_cmd_type.CMD_GRABLAND_PERSONPLAY.getValue(),
                _record_pk_rank_subcmd_type.SUBCMD_GET_RECORD_RANK.getValue(), req.build().toByteArray());
    }
}
