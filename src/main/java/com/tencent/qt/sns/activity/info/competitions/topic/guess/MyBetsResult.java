/*
 * Holds a list of bet records together with a finished flag.
 */
package com.tencent.qt.sns.activity.info.competitions.topic.guess;

import java.util.List;

public class MyBetsResult {
    public boolean finished;
    public List<BetRecordInfo> bets;
}
