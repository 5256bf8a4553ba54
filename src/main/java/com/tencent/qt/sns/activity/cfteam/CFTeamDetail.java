/*
 * Holds one team's details as public, mutable fields with no logic, checks or accessors. Each
 * field keeps its Java default of null, 0 or 0.0 until a caller assigns it.
 */
package com.tencent.qt.sns.activity.cfteam;

/**
 * The player's team (clan) as the team info query returns it.
 */
public class CFTeamDetail {
    public String name;
    public String desc;
    public String masterName;
    public long masterUsn;
    public int memberCount;
    public int maxMemberCount;
    public int clanKey;
    public int clanUnitId;
    public String createDate;
    public String domain;
    public String joinMinGrade;
    public int activePoint;
    public String clanLevel;
    public int winCount;
    public int loseCount;
    public int drawCount;
    public double winPercent;
    public String intro;
    public String notice;
}
