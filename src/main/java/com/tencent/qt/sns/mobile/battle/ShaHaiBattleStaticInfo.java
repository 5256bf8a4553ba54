/*
 * Holds the summary statistics of a Shahai mode player as flat int fields copied from a
 * GetShaHaiBattleDataRsp. As a Serializable, it can be passed through bundles or intents and
 * rebuilt without the protocol class. Field names match the response fields one to one, which
 * keeps the copy constructor and toString mechanical to extend.
 */
package com.tencent.qt.sns.mobile.battle;

import android.support.annotation.NonNull;

import com.tencent.common.util.NumberUtils;
import com.tencent.protocol.cf_data_proxy_extra_protos.GetShaHaiBattleDataRsp;

import java.io.Serializable;

public class ShaHaiBattleStaticInfo implements Serializable {

    /**
     * 比赛数
     */
    public int total_match_num;

    /**
     * 胜利场次
     */
    public int win_num;

    /**
     * Top1场次
     */
    public int top1_num;

    /**
     * Top5场次
     */
    public int top5_num;

    /**
     * 总击杀
     */
    public int kill_num;

    /**
     * 场均击杀
     */
    public int avg_kill_num;

    /**
     * 场均伤害
     */
    public int avg_hurt;

    /**
     * 场均生存时间
     */
    public int avg_survival_time;

    /**
     * 生存率
     */
    public int survival_rate;

    /**
     * 胜率
     */
    public int win_rate;

    /**
     * Top5率
     */
    public int top5_rate;

    /**
     * 排名分
     */
    public int rank_score;

    /**
     * Each response field is converted with NumberUtils.getIntValue, so the object holds plain
     * ints whatever the response's boxed field types are. rsp itself must not be null.
     */
    public ShaHaiBattleStaticInfo(@NonNull GetShaHaiBattleDataRsp rsp) {
        total_match_num = NumberUtils.getIntValue(rsp.total_match_num);
        win_num = NumberUtils.getIntValue(rsp.win_num);
        top1_num = NumberUtils.getIntValue(rsp.top1_num);
        top5_num = NumberUtils.getIntValue(rsp.top5_num);
        kill_num = NumberUtils.getIntValue(rsp.kill_num);
        avg_kill_num = NumberUtils.getIntValue(rsp.avg_kill_num);
        avg_hurt = NumberUtils.getIntValue(rsp.avg_hurt);
        avg_survival_time = NumberUtils.getIntValue(rsp.avg_survival_time);
        survival_rate = NumberUtils.getIntValue(rsp.survival_rate);
        win_rate = NumberUtils.getIntValue(rsp.win_rate);
        top5_rate = NumberUtils.getIntValue(rsp.top5_rate);
        rank_score = NumberUtils.getIntValue(rsp.rank_score);
    }

    /**
     * The no-argument constructor leaves every statistic at 0, giving an empty record.
     */
    public ShaHaiBattleStaticInfo() {
    }

    /**
     * Lists every field in declaration order, for logging.
     */
    @Override
    public String toString() {
        return "ShaHaiBattleStaticInfo{" +
                "total_match_num=" + total_match_num +
                ", win_num=" + win_num +
                ", top1_num=" + top1_num +
                ", top5_num=" + top5_num +
                ", kill_num=" + kill_num +
                ", avg_kill_num=" + avg_kill_num +
                ", avg_hurt=" + avg_hurt +
                ", avg_survival_time=" + avg_survival_time +
                ", survival_rate=" + survival_rate +
                ", win_rate=" + win_rate +
                ", top5_rate=" + top5_rate +
                ", rank_score=" + rank_score +
                "}";
    }
}
