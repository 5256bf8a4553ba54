/*
 * Fetches one user's total battle statistics for an area, copies the reply into a
 * HistoryBattleRecord, caches it and keeps a stored copy through BattleRecordDao. loadRemote sends
 * the request for the uuid and area, and parseResponse fills the record from the optional
 * HistoryGameInfo, defaulting missing counters to 0. onDataReceived replaces the stored record,
 * loadFromStorage reads it back, and transform returns it unchanged.
 */
package com.tencent.qt.sns.datacenter.ex.loader;

import android.content.Context;

import com.squareup.wire.Wire;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.protocol.cf.cfdataproxy.HistoryGameInfo;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryUserHistoryGameInfoReq;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryUserHistoryGameInfoRes;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_cmd;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_subcmd;
import com.tencent.qt.sns.datacenter.ex.DataLoader;
import com.tencent.qt.sns.datacenter.ex.ProxyDataLoader;
import com.tencent.qt.sns.db.card.BattleRecordDao;
import com.tencent.qt.sns.db.card.HistoryBattleRecord;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.profile.QTWire;

import okio.ByteString;

public class HistoryBattleRecordLoader extends ProxyDataLoader {
    private final String uuid;
    private final int areaId;

    private BattleRecordDao battleRecordDao;

    @Override
    protected DataLoader.ResultType parseResponse(final Message msg, int page) {
        try {
            if (cf_data_proxy_subcmd.SUBCMD_QUERY_USER_HISTORY_GAMEINFO.getValue() == msg.subcmd) {
                QueryUserHistoryGameInfoRes res = QTWire.getWire().parseFrom(msg.payload, QueryUserHistoryGameInfoRes.class);
                // A reply with no result field defaults to 1, which falls to the default branch
                // and reports LOAD_ERROR.
                int retCode = Wire.get(res.result, 1);
                // The record is made before the switch with only uuid and area set, so both
                // success codes can cache it; with code 51, or with no history_game_info, it holds
                // nothing else.
                HistoryBattleRecord cachedValue = new HistoryBattleRecord();
                cachedValue.areaId = areaId;
                cachedValue.uuid = uuid;
                switch (retCode) {
                    case 0:
                        // A success reply without history_game_info is still cached as success,
                        // carrying only uuid and area.
                        if (res.history_game_info != null) {
                            HistoryGameInfo info = res.history_game_info;
                            cachedValue.exp = Wire.get(info.exp, 0);
                            cachedValue.level = Wire.get(info.level, 0);
                            cachedValue.playCnt = Wire.get(info.play_cnt, 0);
                            cachedValue.winCnt = Wire.get(info.win_cnt, 0);
                            cachedValue.loseCnt = Wire.get(info.lose_cnt, 0);
                            cachedValue.drawCnt = Wire.get(info.draw_cnt, 0);
                            cachedValue.escapeCnt = Wire.get(info.escape_cnt, 0);
                            cachedValue.enemyKillCnt = Wire.get(info.enemy_kill_cnt, 0);
                            cachedValue.friendKillCnt = Wire.get(info.friend_kill_cnt, 0);
                            cachedValue.headshotKillCnt = Wire.get(info.headshot_kill_cnt, 0);
                            cachedValue.deathCnt = Wire.get(info.death_cnt, 0);
                            cachedValue.connectDenyUdate = Wire.get(info.connect_deny_udate, 0);
                            cachedValue.holdType = Wire.get(info.hold_type, 0);
                            // Dates are copied as they are and may be null, unlike the counters
                            // around them, which fall back to 0.
                            cachedValue.regDate = info.reg_date;
                            cachedValue.lastPlayDate = info.last_play_date;
                            cachedValue.rifleKill = Wire.get(info.rifle_kill, 0);
                            cachedValue.shotKill = Wire.get(info.shot_kill, 0);
                            cachedValue.smgKill = Wire.get(info.smg_kill, 0);
                            cachedValue.shotgunKill = Wire.get(info.shotgun_kill, 0);
                            cachedValue.heavyKill = Wire.get(info.heavy_kill, 0);
                            cachedValue.pistolKill = Wire.get(info.pistol_kill, 0);
                            cachedValue.knifeKill = Wire.get(info.knife_kill, 0);
                            cachedValue.drawKill = Wire.get(info.draw_kill, 0);
                            cachedValue.tWin = Wire.get(info.t_win, 0);
                            cachedValue.dWin = Wire.get(info.d_win, 0);
                            cachedValue.tdWin = Wire.get(info.td_win, 0);
                            cachedValue.hWin = Wire.get(info.h_win, 0);
                            cachedValue.tmdWin = Wire.get(info.tmd_win, 0);
                            cachedValue.espWin = Wire.get(info.esp_win, 0);
                            // The reserved fields hold the game point, fame point and fame grade
                            // values.
                            cachedValue.reservedStat = Wire.get(info.game_point, 0);
                            cachedValue.reservedExtra = Wire.get(info.fame_point, 0); // 名誉值
                            cachedValue.reservedSpare = Wire.get(info.fame_grade, 0); // 名誉等级
                            // These names, logos and experience values are copied with no default,
                            // so a missing field stays null in the record.
                            cachedValue.militaryCurrRankName = info.military_curr_rank_name; // 当前军衔名
                            cachedValue.militaryNextRankName = info.military_next_rank_name; // 下一军衔名
                            cachedValue.militaryCurrRankLogo = info.military_curr_rank_logo; // 当前军衔图标
                            cachedValue.militaryNextRankLogo = info.military_next_rank_logo; // 下一军衔图标
                            cachedValue.currLevelNeedExp = info.curr_level_need_exp; // 当前等级升级所需经验
                            cachedValue.nextLevelNeedExp = info.next_level_need_exp; // 下一等级升级所需经验
                            // A missing glory value becomes 0; otherwise it is narrowed with
                            // intValue().
                            cachedValue.glory = (info.glory == null) ? 0 : info.glory.intValue(); // 荣誉点
                        }
                        setCachedData(cachedValue);
                        return DataLoader.ResultType.LOAD_SUCCESS;
                    // Code 51 is treated as success with the blank record, which is then cached.
                    case 51:
                        setCachedData(cachedValue);
                        return DataLoader.ResultType.LOAD_SUCCESS;
                    default:
                        break;
                }
            }
        } catch (Exception ex) {
            // Any exception during decoding is printed and the load reports LOAD_ERROR.
            ex.printStackTrace();
        }
        return DataLoader.ResultType.LOAD_ERROR;
    }

    @Override
    protected Object getEmptyData() {
        return createEmptyRecord();
    }

    @Override
    protected String getCacheKey() {
        // The parts are joined with no separator, so uuid "u1" and area 5 give "u15".
        return uuid + areaId;
    }

    @Override
    protected Object loadFromStorage() {
        return queryLocalRecord();
    }

    protected HistoryBattleRecord createEmptyRecord() {
        // The empty record is null, which is also what getEmptyData returns.
        return null;
    }


    @Override
    protected void loadRemote() {
        QueryUserHistoryGameInfoReq.Builder request = new QueryUserHistoryGameInfoReq.Builder();
        // The uuid travels as its UTF-8 bytes.
        request.uuid(ByteString.encodeUtf8(uuid));
        request.area_id(areaId);

        sendRequest(cf_data_proxy_cmd.CMD_CF_DATA_PROXY.getValue(),
                cf_data_proxy_subcmd.SUBCMD_QUERY_USER_HISTORY_GAMEINFO.getValue(),
                request.build().toByteArray());

    }

    @Override
    protected void onDataReceived(Object data) {
        saveLocalRecord((HistoryBattleRecord) data);
    }

    protected HistoryBattleRecord queryLocalRecord() {
        return battleRecordDao.getHistory(uuid, areaId);
    }

    protected void saveLocalRecord(HistoryBattleRecord value) {
        // Deleting first keeps a single stored record per uuid and area.
        battleRecordDao.deleteHistory(uuid, areaId);
        battleRecordDao.saveHistory(value);
    }

    @Override
    protected Object transform(Object data) {
        return normalizeRecord((HistoryBattleRecord) data);
    }

    protected HistoryBattleRecord normalizeRecord(HistoryBattleRecord data) {
        // The record is handed out unchanged, with no copy.
        return data;
    }

    public HistoryBattleRecordLoader(Context context, String uuid, int areaId) {
        this.areaId = areaId;
        this.uuid = uuid;
        // The DAO uses the given context and the current session's uin, so records are stored per
        // logged-in account.
        this.battleRecordDao = new BattleRecordDao(context, AuthorizeSession.getInstance().getUin());
    }
}
