/*
 * Plain holder for one lottery record's fields, with no behavior.
 */
package com.tencent.qt.sns.lottery;

public class LotteryRecord {
    String nickname;
    String image;
    String prop;
    String area;
    int type;
    long time;

    String deadline;

    int rarity;
}
