package com.tencent.qt.sns.lottery;

public class LotteryRecord {
    String title;
    String imageUrl;
    String description;
    String code;
    int type;
    long timestamp;

    String time;

    int count;
}
