/*
 * Holds one user's game card for one area, keyed by "uuid areaId", and loads it either from the
 * local card table or from a user-game-info query. The key must be set once, before any other
 * call, because it fills uuid, areaId and a default head url. parseFromNetWork copies the reply's
 * statistics into the inherited fields, and a non-null nickname marks the data valid, which
 * saveToDisk requires before it writes.
 */
package com.tencent.qt.sns.datacenter.models;

import com.squareup.wire.Wire;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.net.MessageHandler;
import com.tencent.qt.base.net.NetworkEngine;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryUserGameInfoReq;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryUserGameInfoRes;
import com.tencent.qt.base.protocol.cf.cfdataproxy.UserGameInfo;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_cmd;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_subcmd;
import com.tencent.qt.sns.datacenter.BaseCacheData;
import com.tencent.qt.sns.datacenter.DataCenter;
import com.tencent.qt.sns.db.card.GameCardInfo;
import com.tencent.qt.sns.db.card.GameCardInfoDao;
import com.tencent.qt.sns.profile.AccountProfile;
import com.tencent.qt.sns.profile.QTWire;

import okio.ByteString;

public class GameCarCache extends GameCardInfo implements BaseCacheData {

    @Override
    public String getKey() {
        // Space-separated so that setKey can split it again; e.g. uuid "u1" and area 3 give "u1
        // 3".
        return uuid + " " + areaId;
    }

    @Override
    public void setKey(String key) {
        // A key can be set only once: a call on an object whose uuid is already set throws.
        if (this.uuid != null) {
            throw new RuntimeException();
        }
        // The key must contain a space followed by a number, or strs[1] or parseLong throws; "u1
        // 3" gives uuid "u1" and areaId 3, and any further parts are ignored.
        String[] strs = key.split(" ");
        this.uuid = strs[0];
        this.areaId = Long.parseLong(strs[1]);
        // The default head url is derived from the uuid through AccountProfile's head index.
        this.headUrl = AccountProfile.defaultHeadAssetUrl(AccountProfile
                .headIndexForUuid(uuid));
    }

    @Override
    public void saveToDisk() {
        if (!isDataValid()) {
            return;
        }
        GameCardInfoDao dao = (GameCardInfoDao) DataCenter.getInstance().getDaoFor(this);
        if (dao != null) {
            dao.save(this);
        }
    }

    @Override
    public DataState readFromDisk() {
        GameCardInfoDao dao = (GameCardInfoDao) DataCenter.getInstance().getDaoFor(this);
        if (dao != null) {
            GameCardInfo t = dao.findByUuidAndArea(uuid, areaId);
            if (t != null) {
                this.copyFrom(t);
                return DataState.DataStateSUCCESS;
            }
        }
        return DataState.DataStateFAIL;
    }

    @Override
    public int getFromNetWork(MessageHandler handler, int flag) {
        ByteString uuidBs = ByteString.encodeUtf8(uuid);
        final QueryUserGameInfoReq.Builder builder = new QueryUserGameInfoReq.Builder();
        builder.uuid(uuidBs);
        // areaId is a long here and is narrowed to int for the request field.
        builder.area_id((int) areaId);
        return NetworkEngine.shareEngine().sendRequest(
                cf_data_proxy_cmd.CMD_CF_DATA_PROXY.getValue(),
                cf_data_proxy_subcmd.SUBCMD_QUERY_USER_GAMEINFO.getValue(),
                builder.build().toByteArray(), handler);
    }

    @Override
    public DataState parseFromNetWork(final Message msg, int flag) {
        // A reply for any other subcommand falls through to failure without being decoded.
        if (cf_data_proxy_subcmd.SUBCMD_QUERY_USER_GAMEINFO.getValue() == msg.subcmd) {
            try {
                final QueryUserGameInfoRes rsp = QTWire.getWire().parseFrom(msg.payload,
                        QueryUserGameInfoRes.class);
                int result = Wire.get(rsp.result, QueryUserGameInfoRes.DEFAULT_RESULT);
                switch (result) {
                case 0:
                    UserGameInfo t = rsp.user_game_info;
                    this.enemyKillCount = Wire.get(t.enemy_kill_cnt,
                            UserGameInfo.DEFAULT_ENEMY_KILL_CNT);
                    this.headshotCount = Wire.get(t.head_shot_cnt,
                            UserGameInfo.DEFAULT_HEAD_SHOT_CNT);
                    this.kd = Wire.get(t.k_d, UserGameInfo.DEFAULT_K_D);
                    this.knifeKillCount = Wire.get(t.knife_kill_cnt,
                            UserGameInfo.DEFAULT_KNIFE_KILL_CNT);
                    // The server level is stored one higher; e.g. a reply level of 0 is kept as 1.
                    this.level = Wire.get(t.level, UserGameInfo.DEFAULT_LEVEL) + 1;
                    this.mineKillCount = Wire.get(t.draw_kill_cnt,
                            UserGameInfo.DEFAULT_DRAW_KILL_CNT);
                    // A missing nick becomes "", so every successful parse leaves nickName
                    // non-null and isDataValid true.
                    this.nickName = Wire.get(t.nick, "");
                    this.winCount = Wire.get(t.win_cnt, UserGameInfo.DEFAULT_WIN_CNT);
                    return DataState.DataStateSUCCESS;
                default:
                    return DataState.DataStateFAIL;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return DataState.DataStateFAIL;
            }
        }
        return DataState.DataStateFAIL;
    }

    @Override
    public void onTimeOut() {

    }

    @Override
    public boolean isDataValid() {
        // Validity rests on nickName alone; there is no separate flag and no reset when a new
        // request is sent.
        return this.nickName != null;
    }

}
