/*
 * Loads one player's recent game records for one area through the data proxy and keeps a copy in a
 * local database. loadRemote sends a query built from the uuid and area id. parseResponse turns a
 * successful reply to that same subcommand into storage records, sorts them by play time and hands
 * them to setCachedData. loadFromStorage and onDataReceived read and replace the database rows for
 * that uuid and area. The uuid and areaId given to the constructor fix which rows, which cache key
 * and which request this loader deals with.
 */
package com.tencent.qt.sns.datacenter.ex.loader;

import android.content.Context;

import com.squareup.wire.Wire;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.net.Request;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryRecentGameRecordReq;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryRecentGameRecordRes;
import com.tencent.qt.base.protocol.cf.cfdataproxy.RecentGameRecord;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_cmd;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_subcmd;
import com.tencent.qt.sns.datacenter.ex.DataLoader;
import com.tencent.qt.sns.datacenter.ex.ProxyDataLoader;
import com.tencent.qt.sns.db.card.RecentGameRecordDao;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.profile.QTWire;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okio.ByteString;

public class RecentGameRecordLoader extends ProxyDataLoader<List<com.tencent.qt.sns.db.card.RecentGameRecord>> {

    private final String uuid;
    private final int areaId;

    /**
     * The DAO is built with the uin of the current session, read once in the constructor.
     */
    RecentGameRecordDao recordDao;

    public RecentGameRecordLoader(Context context, String uuid, int areaId) {
        this.uuid = uuid;

        long uin = AuthorizeSession.getInstance().getUin();
        recordDao = new RecentGameRecordDao(context, uin);
        this.areaId = areaId;
    }

    @Override
    protected DataLoader.ResultType parseResponse(Message msg, int reqId) {
        QueryRecentGameRecordRes rsp;
        try {
            // A reply with any other subcommand falls through to LOAD_ERROR without touching the
            // cached data.
            if (cf_data_proxy_subcmd.SUBCMD_QUERY_RECENT_GAMERECORD.getValue() == msg.subcmd) {
                rsp = QTWire.getWire().parseFrom(msg.payload, QueryRecentGameRecordRes.class);
                // A missing result field is read as 1, so only an explicit zero counts as success.
                int result = Wire.get(rsp.result, 1);
                if (result == 0) {
                    // If the reply carries no list, the protocol's default list is used instead of
                    // null.
                    final List<RecentGameRecord> recordList = Wire.get(
                            rsp.recent_game_records, QueryRecentGameRecordRes.DEFAULT_RECENT_GAME_RECORDS);

                    List<com.tencent.qt.sns.db.card.RecentGameRecord> records = new ArrayList<com.tencent.qt.sns.db.card.RecentGameRecord>(
                            recordList.size());
                    for (RecentGameRecord record : recordList) {
                        // Each storage record is stamped with this loader's uuid and areaId, not
                        // with values from the reply.
                        com.tencent.qt.sns.db.card.RecentGameRecord item = new com.tencent.qt.sns.db.card.RecentGameRecord(uuid, areaId);
                        item.deathCnt = record.death_cnt;
                        item.headshotCnt = record.headshot_cnt;
                        item.killCnt = record.kill_cnt;
                        item.mvpCnt = record.mvp_cnt;
                        // record_time is in seconds and is scaled to milliseconds, e.g. 1500000000
                        // becomes 1500000000000. The long literal makes the product a long, so it
                        // cannot overflow int.
                        item.playDate = record.record_time.intValue() * 1000L;

                        records.add(item);
                    }

                    // Sorts ascending by play time. The millisecond difference is divided back to
                    // seconds before the int cast, e.g. play dates 5000 and 2000 give 3, so the
                    // older record comes first.
                    Collections.sort(records, new Comparator<com.tencent.qt.sns.db.card.RecentGameRecord>() {
                        @Override
                        public int compare(com.tencent.qt.sns.db.card.RecentGameRecord lhs, com.tencent.qt.sns.db.card.RecentGameRecord rhs) {
                            return (int) ((lhs.playDate - rhs.playDate )/1000);
                        }
                    });

                    setCachedData(records);

                    return DataLoader.ResultType.LOAD_SUCCESS;
                }
            }
        } catch (Exception e) {
            // A parse error is only logged, and the method then ends with LOAD_ERROR.
            e.printStackTrace();
        }
        return DataLoader.ResultType.LOAD_ERROR;
    }

    @Override
    protected void onRequestTimeout(Request request, int reqId) {
        super.onRequestTimeout(request, reqId);
    }

    @Override
    protected String getCacheKey() {
        // Combining uuid and area keeps loaders for different players or areas from sharing cached
        // data.
        return "RecentGameRecordLoader-" + uuid + "-" + areaId;
    }

    @Override
    protected List<com.tencent.qt.sns.db.card.RecentGameRecord> loadFromStorage() {
        return recordDao.queryByUuidAndArea(uuid, areaId);
    }

    @Override
    protected void onDataReceived(List<com.tencent.qt.sns.db.card.RecentGameRecord> data) {
        // Deleting this uuid and area's rows first means the table holds only the latest reply
        // instead of piling up duplicates.
        recordDao.deleteByUuidAndArea(uuid, areaId);
        recordDao.saveAll(data);
    }

    @Override
    protected List<com.tencent.qt.sns.db.card.RecentGameRecord> transform(List<com.tencent.qt.sns.db.card.RecentGameRecord> list) {
        // Returns a new list holding the same records, so adding to or removing from the result
        // leaves the input list unchanged.
        return new ArrayList<com.tencent.qt.sns.db.card.RecentGameRecord>(list);
    }

    @Override
    protected void loadRemote() {
        // The uuid is sent as its UTF-8 bytes.
        ByteString bsuuid = ByteString.encodeUtf8(uuid);

        QueryRecentGameRecordReq.Builder builder = new QueryRecentGameRecordReq.Builder();
        builder.uuid(bsuuid).area_id(areaId);
        // The subcommand sent here is the one parseResponse checks for when the reply comes back.
        sendRequest(cf_data_proxy_cmd.CMD_CF_DATA_PROXY.getValue(),
                cf_data_proxy_subcmd.SUBCMD_QUERY_RECENT_GAMERECORD.getValue(),
                builder.build().toByteArray());
    }
}
