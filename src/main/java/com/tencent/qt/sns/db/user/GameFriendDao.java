/*
 * Reads and writes GameFriend rows through BaseDao with GameFriend.TABLE_HELPER. Friend entries
 * are rows with dataType=0, keyed by uuid, areaId and gameType. Each areaId and gameType pair may
 * also carry one dataType=1 row, whose extra string getExtraByGame reads and setExtra writes.
 * Where clauses are built by concatenation: numbers go in directly, and uuid is quoted after
 * escape doubles its single quotes.
 */
package com.tencent.qt.sns.db.user;

import android.content.Context;

import com.tencent.qt.sns.db.chat.BaseDao;

import java.util.List;

public class GameFriendDao extends BaseDao {

    public GameFriendDao(Context context, long uid) {
        super(context, uid);
    }

    // 转义单引号，避免拼接的where语句被破坏
    private static String escape(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * 批量插入好友记录
     *
     * @param msgs
     */
    public void insertFriends(List<GameFriend> msgs) {
        bulkInsert(GameFriend.TABLE_HELPER, msgs);
    }

    /**
     * 插入好友记录
     *
     * @param msg
     */
    public void insertFriend(GameFriend msg) {
        insert(GameFriend.TABLE_HELPER, msg);
    }

    /**
     * 按大区和游戏类型查询好友
     *
     * @param areaId 大区ID
     */
    public List<GameFriend> getFriendsByGame(int areaId,
                                             int gameType) {
        // For areaId=5 and gameType=0 the clause is "areaId=5 AND dataType=0 AND gameType=0". The
        // dataType=1 extra row is therefore never returned as a friend.
        String where = "areaId=" + areaId + " AND dataType=0 AND gameType=" + gameType;
        return queryList(GameFriend.TABLE_HELPER, null, where, null, null);
    }

    public List<GameFriend> getFriendsByGameAndStatus(int areaId,
                                                      int gameType, int status) {
        String where = "areaId=" + areaId + " AND dataType=0 AND gameType=" + gameType
                + " AND status=" + status;
        return queryList(GameFriend.TABLE_HELPER, null, where, null, null);
    }

    public void deleteFriendsByGameAndStatus(int areaId, int gameType,
                                             int status) {
        // Removes only the friend rows with the given status. The extra row and friends with other
        // statuses stay.
        String where = "areaId=" + areaId + " AND dataType=0 AND gameType=" + gameType
                + " AND status=" + status;
        delete(GameFriend.TABLE_HELPER, where, null);
    }

    public void deleteFriendsByGame(int areaId, int gameType) {
        // Clears every friend row of one area and game type but keeps that pair's dataType=1 extra
        // row.
        String where = "areaId=" + areaId + " AND dataType=0 AND gameType=" + gameType;
        delete(GameFriend.TABLE_HELPER, where, null);
    }

    /**
     * 更新好友记录
     *
     * @param mg
     */
    public void updateFriend(GameFriend mg) {
        String where;
        // Friend rows are matched by uuid plus area and game. The extra row is matched by area,
        // game and dataType=1 alone, without its uuid.
        if (mg.dataType == GameFriend.LIST_TYPE_DATA) {
            where = "uuid like '" + escape(mg.uuid) + "' AND areaId=" + mg.areaId
                    + " AND dataType=0 AND gameType=" + mg.gameType;
        } else {
            where = "areaId=" + mg.areaId + " AND dataType=1 AND gameType=" + mg.gameType;
        }

        super.update(GameFriend.TABLE_HELPER, mg, where, null);
    }

    /**
     * 删除好友记录
     *
     * @param mg
     */
    public void deleteFriend(GameFriend mg) {
        // Matches on uuid and on mg.dataType itself, so mg must carry the same uuid, areaId,
        // dataType and gameType as the stored row.
        String where = "uuid like '" + escape(mg.uuid) + "' AND areaId=" + mg.areaId
                + " AND dataType=" + mg.dataType + " AND gameType=" + mg.gameType;
        super.delete(GameFriend.TABLE_HELPER, where, null);
    }

    public GameFriend findFriend(String uuid, int areaId, int gameType) {
        String where = "uuid like '" + escape(uuid) + "' AND areaId=" + areaId
                + " AND dataType=0 AND gameType=" + gameType;
        return queryOne(GameFriend.TABLE_HELPER, null, where, null, null);
    }

    public String getExtraByGame(int areaId, int gameType) {
        String where = "areaId=" + areaId + " AND dataType=1 AND gameType=" + gameType;
        GameFriend ret = queryOne(GameFriend.TABLE_HELPER, null, where,
                null, null);
        // A missing extra row yields an empty string rather than null.
        return ret == null ? "" : ret.extra;
    }

    public void setExtra(int areaId, int gameType, String extra) {
        String where = "areaId=" + areaId + " AND dataType=1 AND gameType=" + gameType;
        // Looks up the existing extra row first. If none exists, a new dataType=1 row is inserted
        // with only areaId, gameType and extra set. Otherwise its extra is replaced through
        // updateFriend, which then picks the dataType=1 clause.
        GameFriend ret = queryOne(GameFriend.TABLE_HELPER, null, where,
                null, null);
        if (null == ret) {
            ret = new GameFriend();
            ret.areaId = areaId;
            ret.gameType = gameType;
            ret.dataType = GameFriend.LIST_TYPE_MD5;
            ret.extra = extra;
            insertFriend(ret);
        } else {
            ret.extra = extra;
            updateFriend(ret);
        }
    }
}
