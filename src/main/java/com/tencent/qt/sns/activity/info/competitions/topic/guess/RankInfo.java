/*
 * One leaderboard row: rank, user uuid, prize name and score.
 */
package com.tencent.qt.sns.activity.info.competitions.topic.guess;

public class RankInfo
{
    public int rank;
    public String uuid;
    public String itemName;
    public long score;
}
