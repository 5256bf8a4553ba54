package com.tencent.qt.sns.activity.main.contacts;

/**
 * A game friend or team as the contacts list shows it: id is the friend's uuid or the team's
 * party id; a team passes its game user id where a friend passes the head picture url. onlineState is 1 while the friend is
 * online and 0 otherwise.
 */
public class GameFriendInfo {
    public String id;
    public String headUrl;
    public String name;
    public Integer level;
    public int onlineState;
    public boolean isTeam;

    public GameFriendInfo(String id, String headUrl, String name, Integer level, int onlineState, boolean isTeam) {
        this.id = id;
        this.headUrl = headUrl;
        this.name = name;
        this.level = level;
        this.onlineState = onlineState;
        this.isTeam = isTeam;
    }
}
