/*
 * Loads one user's game statistics for a single day in one area and keeps them per user, area and
 * local day. loadRemote sends the date as yyyyMMdd. parseResponse turns a reply of 0 into a record
 * with its counters and flag 1, and a reply of 50 into a record with flag 0 and no counters; both
 * count as success, and any other result is an error. Received records are written through
 * BattleRecordDao, replacing the one stored for the uuid and area, and the same object is handed
 * on unchanged by transform.
 */
package com.tencent.qt.sns.datacenter.ex.loader;

import android.content.Context;

import com.squareup.wire.Wire;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryUserTodayGameInfoReq;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryUserTodayGameInfoRes;
import com.tencent.qt.base.protocol.cf.cfdataproxy.TodayGameInfo;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_cmd;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_subcmd;
import com.tencent.qt.base.share.utils.DateUtil;
import com.tencent.qt.sns.datacenter.ex.ProxyDataLoader;
import com.tencent.qt.sns.db.card.BattleRecordDao;
import com.tencent.qt.sns.db.card.TodayBattleRecord;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.profile.QTWire;

import java.util.Date;
import java.util.TimeZone;

import okio.ByteString;

/**
 * 当日战绩加载器
 */
public class TodayBattleRecordLoader extends ProxyDataLoader {

    /**
     * Bound to the logged-in uin, so stored records are kept per account.
     */
    private BattleRecordDao battleRecordDao;

    private final int areaId;
    private final String uuid;
    /**
     * Selects the day for the request, the record's day, the cache key and the stored-record
     * lookup.
     */
    private final Date date;

    public TodayBattleRecordLoader(Context context, String uuid, int areaId, Date date) {
        this.areaId = areaId;
        this.uuid = uuid;
        this.date = date;
        this.battleRecordDao = new BattleRecordDao(context, AuthorizeSession.getInstance().getUin());
    }

    @Override
    protected ResultType parseResponse(Message response, int responseToken) {
        try {
            if (cf_data_proxy_subcmd.SUBCMD_QUERY_USER_TODAY_GAMEINFO.getValue() == response.subcmd) {
                QueryUserTodayGameInfoRes res = QTWire.getWire().parseFrom(response.payload, QueryUserTodayGameInfoRes.class);
                // A missing result field becomes 1, which falls to the error branch.
                int result = Wire.get(res.result, 1);
                TodayBattleRecord record = new TodayBattleRecord();
                // The day is set before the switch so that both success branches carry it.
                record.setTodayDay(date);
                switch (result) {
                    // 成功
                    case 0:
                        // If today_game_info is null, the field reads below throw and the catch
                        // returns LOAD_ERROR.
                        TodayGameInfo info = res.today_game_info;
                        record.todayDeath = info.today_death;
                        record.todayExp = info.today_exp;
                        record.todayGamePoint = info.today_game_point;

                        // 当日战绩概况
                        record.todayPlay = info.today_play;
                        record.todayKill = info.today_kill;
                        record.todayDeath = info.today_death;
                        record.todayHeadshot = info.today_headshot;
                        record.todayWin = info.today_win;
                        record.todayLose = info.today_lose;
                        record.todayDraw = info.today_draw;

                        // Flag 1 marks a record whose counters came from the server.
                        record.flag = 1;
                        record.areaId = this.areaId;
                        record.uuid = this.uuid;
                        setCachedData(record);
                        return ResultType.LOAD_SUCCESS;
                    case 50:
                        // Result 50 still succeeds but yields flag 0 with the counters left unset,
                        // as opposed to an error.
                        record.flag = 0;
                        record.areaId = this.areaId;
                        record.uuid = this.uuid;
                        setCachedData(record);
                        return ResultType.LOAD_SUCCESS;
                    // 其他状态:失败
                    default:
                        return ResultType.LOAD_ERROR;
                }
            }
            // A reply with any other subcommand is treated as an error.
            return ResultType.LOAD_ERROR;
        } catch (Exception e) {
            e.printStackTrace();
            return ResultType.LOAD_ERROR;
        }
    }

    @Override
    protected Object getEmptyData() {
        // The empty record carries only uuid and area, with no day or counters set.
        return createEmptyRecord();
    }

    @Override
    protected Object loadFromStorage() {
        return loadCachedRecord();
    }

    @Override
    protected String getCacheKey() {
        // Integer division of the local time by 86,400,000 gives whole local days since the epoch.
        // Local times of 172,800,000 and 259,199,999 ms both give day 2, so the same day reuses one cache entry.
        long localTime = date.getTime() + TimeZone.getDefault().getOffset(date.getTime());
        // The offset comes from the device's default time zone at that instant, so day boundaries
        // follow local midnight, including daylight-saving shifts.
        return uuid + " " + areaId + " " + localTime / (1000 * 60 * 60 * 24);
    }

    protected TodayBattleRecord createEmptyRecord() {
        TodayBattleRecord record = new TodayBattleRecord();
        record.areaId = this.areaId;
        record.uuid = this.uuid;
        return record;
    }

    protected TodayBattleRecord loadCachedRecord() {
        return battleRecordDao.getToday(this.uuid, this.areaId, this.date);
    }

    protected void saveRecord(TodayBattleRecord record) {
        // Clears the stored record for this uuid and area before saving the new one.
        battleRecordDao.deleteToday(this.uuid, this.areaId);
        battleRecordDao.saveToday(record);
    }

    protected TodayBattleRecord copyRecord(TodayBattleRecord data) {
        // Hands back the same object rather than a copy.
        return data;
    }

    @Override
    protected void onDataReceived(Object data) {
        saveRecord((TodayBattleRecord) data);
    }

    @Override
    protected Object transform(Object data) {
        return copyRecord((TodayBattleRecord) data);
    }

    @Override
    protected void loadRemote() {
        String dateStr = DateUtil.format(this.date.getTime(), "yyyyMMdd");
        QueryUserTodayGameInfoReq.Builder builder = new QueryUserTodayGameInfoReq.Builder();
        builder.uuid(ByteString.encodeUtf8(uuid));
        builder.area_id(areaId);
        builder.date(dateStr);
        sendRequest(cf_data_proxy_cmd.CMD_CF_DATA_PROXY.getValue(), cf_data_proxy_subcmd.SUBCMD_QUERY_USER_TODAY_GAMEINFO.getValue(), builder.build().toByteArray());
    }
}
