/*
 * Data for one member row: user id, nickname, avatar URL, contribution.
 */
package com.tencent.qt.sns.activity.cfteam;

public class TeamMemberInfo {
    public long userId;
    public String nickname;
    public String avatarUrl;
    public int contribution;
}
