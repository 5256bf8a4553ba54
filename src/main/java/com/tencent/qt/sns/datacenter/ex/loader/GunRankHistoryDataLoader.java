/*
 * Fetches one user's past rank records for an area from the data proxy, groups them by season,
 * caches them and keeps a stored copy through GunRankDao. loadRemote sends the request for the
 * uuid and area, and parseResponse decodes the reply into one GunRank per season name, which
 * setCachedData puts in the cache. The hooks onDataReceived and loadFromStorage write that list to
 * the DAO and read it back without records that lack items, while transform passes it through
 * unchanged.
 */
package com.tencent.qt.sns.datacenter.ex.loader;

import android.content.Context;

import com.squareup.wire.Wire;
import com.tencent.common.log.TLog;
import com.tencent.common.util.ByteStringUtils;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryCFUserHistoryRankInfoReq;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryCFUserHistoryRankInfoRes;
import com.tencent.qt.base.protocol.cf.cfdataproxy.RankInfoSubItem;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_cmd;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_subcmd;
import com.tencent.qt.sns.datacenter.ex.DataLoader;
import com.tencent.qt.sns.datacenter.ex.ProxyDataLoader;
import com.tencent.qt.sns.db.card.GunRank;
import com.tencent.qt.sns.db.card.GunRankDao;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.profile.QTWire;
import com.tencent.qtcf.step.CFContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okio.ByteString;

@Deprecated
public class GunRankHistoryDataLoader extends ProxyDataLoader {
    private final String uuid;
    private final int areaId;

    private GunRankDao gunRankDao;

    public GunRankHistoryDataLoader(Context context, String uuid, int areaId) {
        this.areaId = areaId;
        this.uuid = uuid;
        // The DAO is built from CFContext's context and the current session's uin, so stored
        // history is kept per logged-in account.
        this.gunRankDao = new GunRankDao(CFContext.getContext(), AuthorizeSession.getInstance().getUin());
    }

    @Override
    protected DataLoader.ResultType parseResponse(final Message msg, int page) {
        try {
            // Only replies to the history-rank subcommand are decoded; any other subcmd falls
            // through to LOAD_ERROR.
            if (cf_data_proxy_subcmd.SUBCMD_QUERY_CF_USER_HISTORY_RANKINFO.getValue() == msg.subcmd) {
                QueryCFUserHistoryRankInfoRes res = QTWire.getWire().parseFrom(msg.payload, QueryCFUserHistoryRankInfoRes.class);
                // A reply with no result field defaults to 1, so it is treated as an error, not a
                // success.
                int retCode = Wire.get(res.result, 1);
                switch (retCode) {
                    case 0:
                        ArrayList<GunRank> cacheHistoryRankInfo = new ArrayList<GunRank>(3);

                        List<RankInfoSubItem> lists = res.item_list;
                        // A success code with no item list still counts as an error, and the cache
                        // is left as it was.
                        if (lists == null) {
                            TLog.e("BattleModeDataLoader", "query result null");
                            return ResultType.LOAD_ERROR;
                        }

                        Map<String, ArrayList<GunRank.GunRankItem>> subHistoryMap = new HashMap<String, ArrayList<GunRank.GunRankItem>>();
                        GunRank saveHistoryGunInfo = new GunRank();
                        saveHistoryGunInfo.areaId = areaId;
                        saveHistoryGunInfo.uuid = uuid;
                        for (RankInfoSubItem subItem : lists) {
                            GunRank.GunRankItem tmp = new GunRank.GunRankItem();
                            tmp.ranktype = Wire.get(subItem.ranktype, 0);
                            tmp.usn = Wire.get(subItem.usn, 0L);
                            // The season name is the grouping key below; a missing name becomes
                            // "", so all nameless items share one group.
                            tmp.match_season_name = subItem.match_season_name == null ? "" : subItem.match_season_name.utf8();
                            tmp.all_match_count = Wire.get(subItem.all_match_count, 0);
                            // Unlike the other counters, a missing medal defaults to 1 rather than
                            // 0.
                            tmp.medal = Wire.get(subItem.medal, 1);
                            tmp.rank_name = Wire.get(subItem.rank_name, 0);
                            tmp.rank_score_begin = Wire.get(subItem.rank_score_begin, 0);
                            tmp.rank_score_end = Wire.get(subItem.rank_score_end, 0);
                            tmp.rank_score = Wire.get(subItem.rank_score, 0);
                            tmp.rankvalue = Wire.get(subItem.rankvalue, 0);
                            tmp.rank_over_percent = Wire.get(subItem.rank_over_percent, 0.0);
                            tmp.kill_count = Wire.get(subItem.kill_count, 0);
                            tmp.death_count = Wire.get(subItem.death_count, 0);
                            tmp.win_count = Wire.get(subItem.win_count, 0);
                            tmp.lose_count = Wire.get(subItem.lose_count, 0);
                            tmp.win_percent = Wire.get(subItem.win_percent, 0.0);
                            tmp.kd_value = Wire.get(subItem.kd_value, 0.0);
                            tmp.headshot_percent = Wire.get(subItem.headshot_percent, 0.0);
                            tmp.str_rank_name = ByteStringUtils.toUtf8(subItem.str_rank_name);

                            // Items arrive flat and are bucketed by season: seasons S1, S2, S1
                            // give two lists, S1 with two items and S2 with one, each in server
                            // order.
                            ArrayList<GunRank.GunRankItem> list = subHistoryMap.get(tmp.match_season_name);
                            if (list == null) {
                                list = new ArrayList<GunRank.GunRankItem>(6);
                                subHistoryMap.put(tmp.match_season_name, list);
                            }

                            list.add(tmp);
                        }

                        // 按竞技赛季遍历
                        for (ArrayList<GunRank.GunRankItem> list : subHistoryMap.values()) {
                            saveHistoryGunInfo = new GunRank();
                            saveHistoryGunInfo.type = 1;
                            saveHistoryGunInfo.items = list;
                            saveHistoryGunInfo.uuid = uuid;
                            saveHistoryGunInfo.areaId = areaId;
                            cacheHistoryRankInfo.add(saveHistoryGunInfo);
                        }

                        // The new list replaces whatever was cached before for this key.
                        setCachedData(cacheHistoryRankInfo);

                        return ResultType.LOAD_SUCCESS;

                    // Code 56 counts as success with an empty list, so it clears the cache instead
                    // of reporting an error.
                    case 56:
                        setCachedData(new ArrayList<GunRank>(0));
                        return ResultType.LOAD_SUCCESS;
                    default:
                        break;
                }
            }
        } catch (Exception ex) {
            // Any exception while decoding or copying fields is printed and the load reports
            // LOAD_ERROR.
            ex.printStackTrace();
        }
        return ResultType.LOAD_ERROR;
    }

    @Override
    protected String getCacheKey() {
        // For example, uuid "abc" and area 3 give the key "abc-3".
        return uuid + "-" + areaId;
    }

    @Override
    protected Object loadFromStorage() {
        return loadLocalRanks();
    }

    protected List<GunRank> loadLocalRanks() {
        // A null result from the DAO is returned as is.
        List<GunRank> gunRanks = gunRankDao.findHistory(uuid, areaId);
        if (gunRanks != null) {
            // Walking backwards lets remove(i) shift only entries that have already been checked.
            for (int i = gunRanks.size() - 1; i >= 0; --i) {
                if (gunRanks.get(i).items == null) {
                    gunRanks.remove(i);
                }
            }
        }
        return gunRanks;
    }

    @Override
    protected void onDataReceived(Object data) {
        saveLocalRanks((List<GunRank>) data);
    }

    protected void saveLocalRanks(List<GunRank> gunRanks) {
        // Deleting before saving replaces the stored history for this uuid and area, so an empty
        // list leaves nothing stored.
        gunRankDao.deleteHistory(uuid, areaId);
        gunRankDao.saveAll(gunRanks);
    }

    @Override
    protected Object transform(Object data) {
        return normalizeRanks((List<GunRank>) data);
    }

    protected List<GunRank> normalizeRanks(List<GunRank> gunRanks) {
        // The list is handed out unchanged, with no copy or sorting.
        return gunRanks;
    }

    @Override
    protected void loadRemote() {
        QueryCFUserHistoryRankInfoReq.Builder request = new QueryCFUserHistoryRankInfoReq.Builder();
        // The uuid travels as its UTF-8 bytes.
        request.uuid(ByteString.encodeUtf8(uuid));
        request.area_id(areaId);

        sendRequest(cf_data_proxy_cmd.CMD_CF_DATA_PROXY.getValue(),
                cf_data_proxy_subcmd.SUBCMD_QUERY_CF_USER_HISTORY_RANKINFO.getValue(),
                request.build().toByteArray());
    }

    /**
     * The whole history comes in one reply, so load-more sends no request.
     */
    @Override
    protected void onLoadMore() {
    }
}
