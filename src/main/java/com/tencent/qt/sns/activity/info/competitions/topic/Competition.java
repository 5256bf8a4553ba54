/*
 * Data model for one match topic row, read by CompetitionListItemAdapter. status picks the row's
 * buttons using the STATUS constants. viewType 1 switches the row to the season layout. Entry-type
 * constants form two separate sets that reuse the values 1 and 2, so ENTRY_TYPE_VIDEO equals
 * ENTRY_TYPE_SEASON; the adapter compares entryType only with ENTRY_TYPE_CHAT_ROOM.
 */
package com.tencent.qt.sns.activity.info.competitions.topic;

public class Competition {

    public static int STATUS_NOT_STARTED = 0;
    public static int STATUS_LIVE = 1;
    public static int STATUS_REPLAY = 2;

    /* 资源类型 1.视频流 2.直播间 */
    public static int ENTRY_TYPE_VIDEO = 1;
    public static int ENTRY_TYPE_CHAT_ROOM = 2;

    public static int ENTRY_TYPE_SEASON = 1;
    public static int ENTRY_TYPE_WEB = 2;
    public String matchId;
    /** 资源类型 */
    public int entryType;
    /** 专题状态 0:未开始, 1:直播中, 2:回放 */
    public int status;
    /** 封面地址 */
    public String coverUrl;
    /** 专题标题 */
    public String title;
    public String subtitle;
    /** 开赛时间 */
    public String startTime;
    public Team teamA;
    public Team teamB;
    /* 是否加入跳转至赛季赛页面 参见[ENTRY_TYPE_SEASON] */
    public int viewType;
    /** 直播间ID */
    public String roomId;

    /**
     * Video id used to play the live stream; the live button does nothing when it is empty and the
     * entry is not a chat room.
     */
    public String liveVid;

    public static class Team {
        /** 队标 */
        public String logoUrl;
        /** 队名 */
        public String name;

        public String score;
    }

    /** 参与人数 */
    public long joinCount;

    /** 是否可以下注 */
    public boolean canGuess;

    /** 战报页面地址 */
    public String webUrl;
}
