/*
 * Holds a player's overall battle statistics and per-mode statistics, built from the game-proxy
 * protobuf replies. Each constructor copies the boxed protobuf fields into primitive fields
 * through NumberUtils and ByteStringUtils, and the no-arg constructors leave every field at its
 * zero or null default.
 */
package com.tencent.qt.sns.cfweb.protocol.bean;

import com.tencent.common.util.ByteStringUtils;
import com.tencent.common.util.NumberUtils;
import com.tencent.protocol.cfw_game_proxy_protos.HisBattleModeStatistic;
import com.tencent.protocol.cfw_game_proxy_protos.QueryUserGameInfoOverallRsp;

/**
 * 战斗数据统计
 */
public class AllBattleSummary {
    public int totalMatchNum;     //总对局数
    public int totalWinNum;       //总胜局数
    public int totalLoseNum;      //总输局数
    public int totalDrawNum;      //总平局数
    public int totalKillNum;      //杀敌数
    public int totalDieNum;       //死亡数
    public float winRate;         //总胜率
    public float kd;              //KD 杀敌数/死亡数
    public int headShoot;         //爆头次数
    public int grenadeKill;       //手雷杀敌数
    public int knifeKill;         //近战杀敌数
    public float shotRate;        //命中率

    /**
     * Leaves every counter and rate at zero, for callers that fill the fields themselves.
     */
    public AllBattleSummary() {
    }

    /**
     * Copies each statistic from the overall-info reply. The rates are taken as the server
     * computed them and are not derived from the local counts. For example, kd stays whatever k_d
     * says even when totalDieNum is 0.
     */
    public AllBattleSummary(QueryUserGameInfoOverallRsp rsp) {
        this.totalMatchNum = NumberUtils.getIntValue(rsp.total_match_num);
        this.totalWinNum = NumberUtils.getIntValue(rsp.total_win_num);
        // The protobuf spells this field total_loose_num; it maps to the loss count.
        this.totalLoseNum = NumberUtils.getIntValue(rsp.total_loose_num);
        this.totalDrawNum = NumberUtils.getIntValue(rsp.total_draw_num);
        this.totalKillNum = NumberUtils.getIntValue(rsp.total_kill_num);
        this.totalDieNum = NumberUtils.getIntValue(rsp.total_die_num);
        this.totalWinNum = NumberUtils.getIntValue(rsp.total_win_num);
        this.winRate = NumberUtils.getFloatValue(rsp.win_rate);
        this.kd = NumberUtils.getFloatValue(rsp.k_d);

        // The headshot, grenade, knife and shot-rate figures are converted in the same way as the
        // match totals.
        this.headShoot = NumberUtils.getIntValue(rsp.head_shoot);
        this.grenadeKill = NumberUtils.getIntValue(rsp.grenade_kill);
        this.knifeKill = NumberUtils.getIntValue(rsp.knife_kill);
        this.shotRate = NumberUtils.getFloatValue(rsp.shot_rate);
    }

    @Override
    public String toString() {
        return "AllBattleSummary{" +
                "totalMatchNum=" + totalMatchNum +
                ", totalWinNum=" + totalWinNum +
                ", totalLoseNum=" + totalLoseNum +
                ", totalDrawNum=" + totalDrawNum +
                ", totalKillNum=" + totalKillNum +
                ", totalDieNum=" + totalDieNum +
                ", winRate=" + winRate +
                ", KD=" + kd +
                ", headShoot=" + headShoot +
                ", grenadeKill=" + grenadeKill +
                ", knifeKill=" + knifeKill +
                ", shotRate=" + shotRate +
                '}';
    }

    /**
     * Statistics for a single game mode, built from one HisBattleModeStatistic entry. The outer
     * constructor does not fill these, so callers create them from the mode list separately.
     */
    public static final class BattleModeStatistic {
        public int gameMode;
        public String gameModeName;
        public int matchNum;
        public float winRate;
        public int winCount;
        public int loseCount;

        public BattleModeStatistic() {
        }

        /**
         * Decodes the mode name from UTF-8 bytes and converts the counts and rate through
         * NumberUtils. The loose_count field maps to loseCount.
         */
        public BattleModeStatistic(HisBattleModeStatistic pb) {
            this.gameMode = NumberUtils.getIntValue(pb.game_mode);
            this.gameModeName = ByteStringUtils.utf8OrEmpty(pb.game_mode_name);
            this.matchNum = NumberUtils.getIntValue(pb.current_type_match_num);
            this.winRate = NumberUtils.getFloatValue(pb.current_type_win_rate);
            this.winCount = NumberUtils.getIntValue(pb.win_count);
            this.loseCount = NumberUtils.getIntValue(pb.loose_count);
        }

        @Override
        public String toString() {
            return "BattleModeStatistic{" +
                    "gameMode=" + gameMode +
                    ", gameModeName='" + gameModeName + '\'' +
                    ", matchNum=" + matchNum +
                    ", winRate=" + winRate +
                    ", winCount=" + winCount +
                    ", LoseCount=" + loseCount +
                    '}';
        }
    }
}
