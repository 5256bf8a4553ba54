/*
 * Score history row; time is in seconds, showHeader starts a group.
 */
package com.tencent.qt.sns.activity.user.growth;

public class ScoreRecord {
    public int id;
    public String title;
    public int score;
    public long time;
    public boolean showHeader;
    public boolean isGain;
}
