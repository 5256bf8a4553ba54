/*
 * Holds one statistic cell for the battle grid: a title and value, plus an optional tag title and
 * icon resource.
 */
package com.tencent.qt.sns.mobile.battle;

public class BattleStaticInfo {
    public String title;
    public String value;
    public String tagTitle;
    /**
     * -1 marks no icon; neither constructor sets it, so it stays -1 unless assigned directly.
     */
    public int iconResId = -1;

    public BattleStaticInfo(String title, String value) {
        this.title = title;
        this.value = value;
    }

    /**
     * tagTitle is what GridBattleStaticItem compares against "A" and "S" to choose a badge.
     */
    public BattleStaticInfo(String title, String value, String tag) {
        this.title = title;
        this.value = value;
        this.tagTitle = tag;
    }

    @Override
    public String toString() {
        return "BattleStaticInfo{" +
                "title='" + title + '\'' +
                ", value='" + value + '\'' +
                ", tagTitle='" + tagTitle + '\'' +
                ", iconResId=" + iconResId +
                '}';
    }
}
