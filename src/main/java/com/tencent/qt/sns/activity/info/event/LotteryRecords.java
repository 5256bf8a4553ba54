/*
 * Plain holder for one lottery record row: time, category, detail and title.
 */
package com.tencent.qt.sns.activity.info.event;

public class LotteryRecords {
    public long time;               // 记录时间（秒）
    public String category;
    public String detail;
    public String title;
}
