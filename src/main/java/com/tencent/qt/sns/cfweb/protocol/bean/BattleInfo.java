/*
 * Holds one CF match record, copied field by field from a SingleBattleInfo protobuf message.
 * Numeric fields are converted through NumberUtils, and the name fields are taken directly as
 * strings.
 */
package com.tencent.qt.sns.cfweb.protocol.bean;

import com.tencent.common.util.NumberUtils;
import com.tencent.protocol.cfw_game_proxy_protos.SingleBattleInfo;

/**
 * CF战绩信息
 */
public class BattleInfo {

    public long battleId;
    public int timestamp;
    public int mapId;

    public String mapName;
    public int gameMode;
    public String gameModeName;//游戏模式
    public int battleMode;
    public String battleModeName;//对战类型

    public boolean win;
    public int killNum;
    public int killedNum;
    public int assistNum;
    public int ace;
    public float kd;
    public int experience;
    public int goldCoin;
    public int maxComboKill;
    public int score;
    public int shotCount;




    /**
     * The only constructor, so a BattleInfo always comes from a protobuf record.
     */
    public BattleInfo(SingleBattleInfo pb) {
        // The battle id is read as a long, unlike the other numeric fields, which are read as int.
        this.battleId = NumberUtils.getLongValue(pb.battle_id);
        this.timestamp = NumberUtils.getIntValue(pb.timestamp);
        this.mapId = NumberUtils.getIntValue(pb.mapid);

        // The map, mode and battle-type names are already Strings in the message and are copied
        // without decoding.
        this.mapName = pb.map_name;
        this.gameMode = NumberUtils.getIntValue(pb.game_mode);
        this.gameModeName = pb.game_mode_name;

        this.battleMode = NumberUtils.getIntValue(pb.battle_mode);
        this.battleModeName = pb.battle_mode_name;

        // Only a result value above zero counts as a win; zero or a negative value gives false.
        this.win = NumberUtils.getIntValue(pb.result) > 0;
        this.killNum = NumberUtils.getIntValue(pb.kill_num);
        this.killedNum = NumberUtils.getIntValue(pb.killed_num);
        this.assistNum = NumberUtils.getIntValue(pb.assist_num);
        this.ace = NumberUtils.getIntValue(pb.ace);
        // The K/D value comes from the server and is not computed from killNum and killedNum.
        this.kd = NumberUtils.getFloatValue(pb.k_d);

        this.experience = NumberUtils.getIntValue(pb.experience);
        this.goldCoin = NumberUtils.getIntValue(pb.gold_coin);
        this.maxComboKill = NumberUtils.getIntValue(pb.max_combo_kill);
        this.score = NumberUtils.getIntValue(pb.score);
        this.shotCount = NumberUtils.getIntValue(pb.shot_count);
    }
}
