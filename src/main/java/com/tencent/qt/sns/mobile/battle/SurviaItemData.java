/*
 * Plain holder for one member row of a survival match; callers write the public fields directly
 * and the getters return them unchanged.
 */
package com.tencent.qt.sns.mobile.battle;

/**
 * One member row of a survival-mode match: the player, the scores the match gave, and the season
 * score change. survivalTime is in hundredths of a minute; honorId 0 means no honor.
 */
public class SurviaItemData {
    public String userName;
    public String userIconUrl;
    public boolean self;
    public int level;
    public int killCount;
    public int score;
    public int killScore;
    public int survivalScore;
    public int timeScore;
    public int damageRate;
    /**
     * Hundredths of a minute, so a value of 250 stands for 2.5 minutes, which is 150 seconds.
     */
    public int survivalTime;
    public int damage;
    public int helpScore;
    public int seasonScore;
    public int seasonScoreChange;
    public int honorId;

    public String getUserName() {
        return userName;
    }

    public String getUserIconUrl() {
        return userIconUrl;
    }

    public boolean isSelf() {
        return self;
    }

    public int getLevel() {
        return level;
    }

    public int getKillCount() {
        return killCount;
    }

    public int getScore() {
        return score;
    }

    public int getKillScore() {
        return killScore;
    }

    public int getSurvivalScore() {
        return survivalScore;
    }

    public int getTimeScore() {
        return timeScore;
    }

    public int getDamageRate() {
        return damageRate;
    }

    /**
     * Returns the raw hundredths of a minute; any conversion to minutes or seconds is left to the
     * caller.
     */
    public int getSurvivalTime() {
        return survivalTime;
    }

    public int getDamage() {
        return damage;
    }

    public int getHelpScore() {
        return helpScore;
    }

    public int getSeasonScore() {
        return seasonScore;
    }

    public int getSeasonScoreChange() {
        return seasonScoreChange;
    }

    public int getHonorId() {
        return honorId;
    }
}
