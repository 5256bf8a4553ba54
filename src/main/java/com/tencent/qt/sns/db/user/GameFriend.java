/*
 * Holds one row of the game-friend table. The row is either a friend entry (dataType
 * LIST_TYPE_DATA) or the single LIST_TYPE_MD5 row for an areaId and gameType pair, whose extra
 * string GameFriendDao reads and writes.
 */
package com.tencent.qt.sns.db.user;

import com.tencent.qt.sns.db.chat.TableHelper;

import java.io.Serializable;

public class GameFriend implements Serializable {

    public static final TableHelper<GameFriend> TABLE_HELPER = new GameFriendTableHelper();

    public static final int LIST_GAME_TYPE_CF = 0;
    public static final int LIST_GAME_TYPE_SNS = 1;
    public static final int LIST_GAME_TYPE_PUBROOM = 2;
    public static final int LIST_GAME_TYPE_GROUP = 3;

    public static final int LIST_TYPE_DATA = 0;
    public static final int LIST_TYPE_MD5 = 1;

    /**
     * Values for status, which GameFriendDao can filter on and delete by.
     */
    public static final int LIST_DATA_STATUS_NORMAL = 0;
    public static final int LIST_DATA_STATUS_DELETE = 1;


    public String uuid;
    public int status;
    public int areaId;
    public int gameType; //意义：CF大区，SNS（群），公共房间，组队
    public String extra;
    public int dataType;
    public int timestamp;

}
