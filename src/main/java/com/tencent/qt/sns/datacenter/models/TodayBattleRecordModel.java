/*
 * Caches one user's game statistics for a single day and area, loading them from the local
 * battle-record table or from the data proxy server. The key encodes uuid, area and day, so setKey
 * must run before any load. A reply either fills the stat fields and sets flag to 1, or reports
 * result 50 and sets flag to 0; isDataValid treats both as usable.
 */
package com.tencent.qt.sns.datacenter.models;

import com.squareup.wire.Wire;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.net.MessageHandler;
import com.tencent.qt.base.net.NetworkEngine;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryUserTodayGameInfoReq;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryUserTodayGameInfoRes;
import com.tencent.qt.base.protocol.cf.cfdataproxy.TodayGameInfo;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_cmd;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_subcmd;
import com.tencent.qt.base.share.utils.DateUtil;
import com.tencent.qt.sns.datacenter.BaseCacheData;
import com.tencent.qt.sns.datacenter.DataCenter;
import com.tencent.qt.sns.db.card.BattleRecordDao;
import com.tencent.qt.sns.db.card.TodayBattleRecord;
import com.tencent.qt.sns.profile.QTWire;

import java.util.Date;

import okio.ByteString;

public class TodayBattleRecordModel extends TodayBattleRecord implements BaseCacheData {

    private int areaId3;
    @Override
    public String getKey() {
        // Key format is "uuid area millis", for example "u1 5 1000". setKey splits on single
        // spaces, so a uuid containing a space would shift the fields, and a missing part throws.
        return uuid + " " + areaId3 + " " + getTodayDay().getTime();
    }

    @Override
    public void setKey(String key) {
        String[] tmp = key.split(" ");
        uuid = tmp[0];
        areaId3 = Integer.parseInt(tmp[1]);
        Long l = Long.parseLong(tmp[2]);
        setTodayDay(new Date(l));
    }

    @Override
    public void saveToDisk() {
        BattleRecordDao dao = (BattleRecordDao) DataCenter.getInstance().getDaoFor(this);
        if (dao != null) {
            // Removes any stored today row for this uuid and area, regardless of day, before
            // saving, so only one row remains per pair.
            dao.deleteToday(uuid, areaId3);
            dao.saveToday(this);
        }
    }

    @Override
    public BaseCacheData.DataState readFromDisk() {
        BattleRecordDao dao = (BattleRecordDao) DataCenter.getInstance().getDaoFor(this);
        if (dao != null) {
            // Looks up the row for the exact day; on a hit, its fields are copied into this
            // object.
            TodayBattleRecord record = dao.getToday(uuid, areaId3, getTodayDay());
            if (record != null) {
                copyFrom(record);
                return DataState.DataStateSUCCESS;
            }
        }
        return DataState.DataStateFAIL;
    }

    @Override
    public int getFromNetWork(MessageHandler messageHandler, int datacenterGetType) {
        // The day is sent as a yyyyMMdd string. Returns the value from sendRequest.
        String day = DateUtil.format(getTodayDay().getTime(), "yyyyMMdd");
        QueryUserTodayGameInfoReq.Builder reqBuilder = new QueryUserTodayGameInfoReq.Builder();
        reqBuilder.uuid(ByteString.encodeUtf8(uuid));
        reqBuilder.area_id(areaId3);
        reqBuilder.date(day);
        int sequence = NetworkEngine.shareEngine().sendRequest(
                cf_data_proxy_cmd.CMD_CF_DATA_PROXY.getValue(),
                cf_data_proxy_subcmd.SUBCMD_QUERY_USER_TODAY_GAMEINFO.getValue(),
                reqBuilder.build().toByteArray(), messageHandler);
        return sequence;
    }

    @Override
    public DataState parseFromNetWork(Message message, int validTime) {
        try {
            // Replies for other subcommands fall through to FAIL.
            if (cf_data_proxy_subcmd.SUBCMD_QUERY_USER_TODAY_GAMEINFO.getValue() == message.subcmd) {
                QueryUserTodayGameInfoRes rsp = QTWire.getWire().parseFrom(message.payload, QueryUserTodayGameInfoRes.class);
                // A missing result defaults to 1, which matches no case and ends in FAIL.
                switch (Wire.get(rsp.result, 1)) {
                    case 0: {
                        // If the reply has no today_game_info, the dereference throws and the
                        // catch returns FAIL.
                        TodayGameInfo info = rsp.today_game_info;
                        todayDeath =  info.today_death;
                        todayExp =  info.today_exp;
                        todayGamePoint = info.today_game_point;
                        todayPlay =  info.today_play;
                        todayKill =  info.today_kill;
                        todayDeath =  info.today_death;
                        todayHeadshot =  info.today_headshot;
                        todayWin =  info.today_win;
                        todayLose =  info.today_lose;
                        todayDraw =  info.today_draw;
                        flag = 1;
                        return DataState.DataStateSUCCESS;
                    }
                    // Result 50 counts as success but leaves the stat fields untouched; only flag
                    // is set to 0.
                    case 50: {
                        flag = 0;
                        return DataState.DataStateSUCCESS;
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return DataState.DataStateFAIL;
    }


    @Override
    public boolean isDataValid() {
        // Any flag other than -1 counts as valid, so the cache is valid after either success path.
        return flag != -1;
    }

    @Override
    public void onTimeOut() {

    }
}
