package com.tencent.qt.sns.activity.info.competitions.topic.guess;

import com.tencent.qt.sns.activity.info.competitions.topic.Competition;

import java.util.List;

/**
 * The guesses of one match: the match, the server's time when they were loaded (the bet
 * deadlines are compared with it), and each guess with its two options, the scores and odds bet
 * on each, the user's own bet and the result.
 */
public class GuessInfo {

    public static class GuessItem {
        public String id;
        public String title;
        public String optionA;
        public String optionB;
        public long deadline;
        public int optionAScore;
        public String optionAOdds;
        public int optionBScore;
        public String optionBOdds;
        public String betOption;
        public int betScore;
        public String result;
    }

    public long serverTime;
    public Competition competition;
    public List<GuessItem> items;
}
