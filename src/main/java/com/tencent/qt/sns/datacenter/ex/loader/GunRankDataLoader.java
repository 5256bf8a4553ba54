/*
 * Loads one user's gun rank for a uuid and area with a single request, builds a GunRank from the
 * returned items, caches it, and stores it through GunRankDao in place of the current record.
 * There is no paging: onLoadMore does nothing.
 */
package com.tencent.qt.sns.datacenter.ex.loader;

import android.content.Context;

import com.squareup.wire.Wire;
import com.tencent.common.log.TLog;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryCFUserRankInfoReq;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryCFUserRankInfoRes;
import com.tencent.qt.base.protocol.cf.cfdataproxy.RankInfoSubItem;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_cmd;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_subcmd;
import com.tencent.qt.sns.datacenter.ex.ProxyDataLoader;
import com.tencent.qt.sns.db.card.GunRank;
import com.tencent.qt.sns.db.card.GunRankDao;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.profile.QTWire;
import com.tencent.qtcf.step.CFContext;

import java.util.List;

import okio.ByteString;

public class GunRankDataLoader extends ProxyDataLoader<GunRank> {
    private final String uuid;
    private final int areaId;
    /**
     * Uses the app context from CFContext and the uin of the current login session, not the
     * Context passed to the constructor.
     */
    private GunRankDao gunRankDao;

    public GunRankDataLoader(Context context, String uuid, int areaId) {
        this.areaId = areaId;
        this.uuid = uuid;
        long ownUin = AuthorizeSession.getInstance().getUin();
        gunRankDao = new GunRankDao(CFContext.getContext(), ownUin);
    }

    @Override
    protected ResultType parseResponse(Message message, int reqType) {
        try {
            if (cf_data_proxy_subcmd.SUBCMD_QUERY_CF_USER_RANKINFO.getValue() == message.subcmd) {
                QueryCFUserRankInfoRes rsp = QTWire.getWire().parseFrom(message.payload, QueryCFUserRankInfoRes.class);
                // A missing result is treated as 1, so it fails like any other non-zero result.
                switch (Wire.get(rsp.result, 1)) {
                    case 0:
                        List<RankInfoSubItem> itemList = rsp.item_list;
                        // A success result with no item list is still an error; an empty list goes
                        // on to create a GunRank.
                        if (itemList == null) {
                            TLog.e("BattleModeDataLoader", "query result null");
                            return ResultType.LOAD_ERROR;
                        }

                        GunRank gunRank = GunRank.create(uuid, areaId, itemList);

                        setCachedData(gunRank);

                        return ResultType.LOAD_SUCCESS;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ResultType.LOAD_ERROR;
    }

    @Override
    protected String getCacheKey() {
        // E.g. uuid "u1" and area 5 give "u1-5".
        return uuid + "-" + areaId;
    }

    @Override
    protected GunRank loadFromStorage() {
        // Returns whatever the DAO finds for this uuid and area, which may be null.
        GunRank rank = gunRankDao.findCurrent(uuid, areaId);
        if (rank != null && rank.items != null) {

        }
        return rank;
    }

    @Override
    protected void onDataReceived(GunRank gunRanks) {

        // Deletes the current record for this uuid and area before saving, so only one current
        // rank is stored for each pair.
        gunRankDao.deleteCurrent(uuid, areaId);

        gunRankDao.save(gunRanks);
    }

    @Override
    protected GunRank transform(GunRank gunRanks) {
        // Returns the same object with no copying.
        return gunRanks;
    }

    @Override
    protected void loadRemote() {
        QueryCFUserRankInfoReq.Builder builder = new QueryCFUserRankInfoReq.Builder();

        builder.uuid(ByteString.encodeUtf8(uuid));
        // One request per loader; the response is handled in parseResponse under the rank-info
        // subcommand.
        builder.area_id(areaId);

        sendRequest(cf_data_proxy_cmd.CMD_CF_DATA_PROXY.getValue(), cf_data_proxy_subcmd.SUBCMD_QUERY_CF_USER_RANKINFO.getValue(), builder.build().toByteArray());
    }

    @Override
    protected void onLoadMore() {

    }
}
