/*
 * Caches one user's historical game statistics for one area, loaded either from the battle record
 * table or from a history-game-info query. setKey splits a space-separated key into uuid and
 * areaId2, and every later call uses those two values. A result of 0 or 51 counts as success: the
 * reply's history fields are copied into the inherited record and the data is marked valid. Once
 * valid, saveToDisk replaces the stored history for that uuid and area.
 */
package com.tencent.qt.sns.datacenter.models;

import com.squareup.wire.Wire;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.net.MessageHandler;
import com.tencent.qt.base.net.NetworkEngine;
import com.tencent.qt.base.protocol.cf.cfdataproxy.HistoryGameInfo;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryUserHistoryGameInfoReq;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryUserHistoryGameInfoRes;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_cmd;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_subcmd;
import com.tencent.qt.sns.datacenter.BaseCacheData;
import com.tencent.qt.sns.datacenter.DataCenter;
import com.tencent.qt.sns.db.card.BattleRecordDao;
import com.tencent.qt.sns.db.card.HistoryBattleRecord;
import com.tencent.qt.sns.profile.QTWire;

import okio.ByteString;

public class HistoryBattleRecordModel extends HistoryBattleRecord implements BaseCacheData {
    /**
     * Area id taken from the key and used for the request, the disk lookup and the delete.
     */
    private int areaId2;
    private boolean dataValid = false;

    @Override
    public String getKey() {
        // Joins uuid and area with no separator; e.g. "u1" and 3 give "u13".
        return uuid + areaId2;
    }

    @Override
    public void setKey(String key) {
        // Expects "uuid area" with an integer area; a key without a space throws at strs[1], and a
        // non-numeric area throws in parseInt.
        String[] strs = key.split(" ");
        this.uuid = strs[0];
        this.areaId2 = Integer.parseInt(strs[1]);
    }

    @Override
    public void saveToDisk() {
        if (!isDataValid()) {
            return;
        }
        BattleRecordDao dao = (BattleRecordDao) DataCenter.getInstance().getDaoFor(this);
        if (dao != null) {
            // The stored history for this uuid and area is deleted before this record is saved.
            dao.deleteHistory(uuid, areaId2);
            dao.saveHistory(this);
        }
    }

    @Override
    public DataState readFromDisk() {
        BattleRecordDao dao = (BattleRecordDao) DataCenter.getInstance().getDaoFor(this);
        if (dao != null) {
            HistoryBattleRecord t = dao.getHistory(uuid, areaId2);
            if (t != null) {
                this.copyFrom(t);
                return DataState.DataStateSUCCESS;
            }
        }
        return DataState.DataStateFAIL;
    }

    @Override
    public int getFromNetWork(MessageHandler handler, int flag) {
        final QueryUserHistoryGameInfoReq.Builder builder = new QueryUserHistoryGameInfoReq.Builder();
        builder.uuid(ByteString.encodeUtf8(uuid));
        builder.area_id(areaId2);
        return NetworkEngine.shareEngine()
                .sendRequest(
                        cf_data_proxy_cmd.CMD_CF_DATA_PROXY.getValue(),
                        cf_data_proxy_subcmd.SUBCMD_QUERY_USER_HISTORY_GAMEINFO.getValue(),
                        builder.build().toByteArray(), handler);
    }

    @Override
    public DataState parseFromNetWork(final Message msg, int flag) {
        try {
            if (cf_data_proxy_subcmd.SUBCMD_QUERY_USER_HISTORY_GAMEINFO.getValue() == msg.subcmd) {
                final QueryUserHistoryGameInfoRes rsp = QTWire.getWire().parseFrom(msg.payload,
                        QueryUserHistoryGameInfoRes.class);
                // A missing result reads as 1 and fails; codes 0 and 51 both take the copy path.
                switch (Wire.get(rsp.result, 1)) {
                case 0:
                case 51:
                    // history_game_info is used without a null check, so an absent block throws,
                    // and the exception is caught below and reported as failure.
                    HistoryGameInfo t = rsp.history_game_info;
                    this.exp = t.exp;
                    this.level = t.level;
                    this.playCnt = t.play_cnt;
                    this.winCnt = t.win_cnt;
                    this.loseCnt = t.lose_cnt;
                    this.drawCnt = t.draw_cnt;
                    this.escapeCnt = t.escape_cnt;
                    this.enemyKillCnt = t.enemy_kill_cnt;
                    this.friendKillCnt = t.friend_kill_cnt;
                    this.headshotKillCnt = t.headshot_kill_cnt;
                    this.deathCnt = t.death_cnt;
                    this.connectDenyUdate = t.connect_deny_udate;
                    this.holdType = t.hold_type;
                    this.regDate = t.reg_date;
                    this.lastPlayDate = t.last_play_date;
                    this.rifleKill = t.rifle_kill;
                    this.shotKill = t.shot_kill;
                    this.smgKill = t.smg_kill;
                    this.shotgunKill = t.shotgun_kill;
                    this.heavyKill = t.heavy_kill;
                    this.pistolKill = t.pistol_kill;
                    this.knifeKill = t.knife_kill;
                    this.drawKill = t.draw_kill;
                    this.tWin = t.t_win;
                    this.dWin = t.d_win;
                    this.tdWin = t.td_win;
                    this.hWin = t.h_win;
                    this.tmdWin = t.tmd_win;
                    this.espWin = t.esp_win;
                    // The three reserved fields take game_point, fame_point and fame_grade, each
                    // read as 0 when absent.
                    reservedStat = Wire.get(t.game_point, 0);
                    reservedExtra = Wire.get(t.fame_point, 0);
                    reservedSpare = Wire.get(t.fame_grade, 0);
                    // Set only after every field has been copied, so an exception partway through
                    // never sets it.
                    this.dataValid = true;
                    return DataState.DataStateSUCCESS;
                default:
                    return DataState.DataStateFAIL;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return DataState.DataStateFAIL;
    }

    @Override
    public void onTimeOut() {

    }

    @Override
    public boolean isDataValid() {
        return dataValid;
    }

}
