package com.tencent.qt.sns.activity.info.competitions.topic.guess;

import java.util.List;

/**
 * One bet in a user's betting record: the guess it was on, what was bet and how it ended.
 */
public class BetRecordInfo {
    public String topicId;
    public String title;
    public String eventId;
    public String competitionName;
    public String betContent;
    public String betScore;
    public String betTime;
    public String odds;
    public String profitScore;
    public boolean betFlag;
    public List<String> selectIds;
    public int type;
}
