/*
 * Plain holder for a player's score, wrong and correct counts, and rank.
 */
package com.tencent.qt.sns.activity.info.competitions.topic.guess;

// 玩家竞猜积分数据
public class UserScoreInfo {
    public long score;
    public long wrongCount;
    public long correctCount;
    public long rank;
}
