/*
 * Models one recommended friend and stores it in the QQRecommendFriend table through
 * RecommendQQMessageHelper. Only uin, uuid, nickName, has_read, from and time reach the table.
 * relation, areaId, clanId and clanName are never written there or read back, so a loaded record
 * holds their default values. The time is stored as "yyyy-MM-dd HH:mm:ss" text.
 */
package com.tencent.qt.sns.db.user;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.qt.sns.db.chat.TableHelper;
import com.tencent.qt.sns.utils.CDataTypeTool;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RecommendQQMessage implements Serializable{

    /**
     * Values for relation, which starts at RELATION_NOT_ADD.
     */
    public static final int RELATION_NOT_ADD = 0;
    public static final int RELATION_IN_VERIFY = 1;
    public static final int RELATION_ADDED = 2;

    public long uin;
    public String uuid;
    public String nickName;
    public Date time;
    public int relation = RELATION_NOT_ADD;
    public int from = RECOMMAND_FROM_QQ;

    /**
     * Values for from, which is stored in the from_type column;
     * RecommendQQMessageDao.deleteByFromType removes rows by these values.
     */
    public static final int RECOMMAND_FROM_QQ = 0;
    public static final int RECOMMAND_FROM_CF = 1;
    public static final int RECOMMAND_FROM_Clan = 2;//战区推荐的好友

    public int areaId = 0;
    public int clanId = 0;
    public String clanName;
    public int has_read;

    /**
     * Copies this object's uin, nickName, has_read, uuid, from and time into the argument and
     * overwrites them there. The argument keeps its own relation and clan fields.
     */
    public void copyFrom(RecommendQQMessage recommendQQMessage) {
        // 用来复制原来的状态。
        recommendQQMessage.uin = uin;
        recommendQQMessage.nickName = nickName;
        recommendQQMessage.has_read = has_read;
        recommendQQMessage.uuid = uuid;
        recommendQQMessage.from = from;
        recommendQQMessage.time = time;
    }

    public static final TableHelper<RecommendQQMessage> TABLE_HELPER = new RecommendQQMessageHelper();
    public static class RecommendQQMessageHelper implements TableHelper<RecommendQQMessage> {

        private String tableName = "QQRecommendFriend";

        @Override
        public ContentValues toValues(RecommendQQMessage data) {
            ContentValues values = new ContentValues();
            values.put("uin", data.uin);
            values.put("uuid", data.uuid);
            values.put("has_read", data.has_read);
            values.put("nickName", data.nickName);
            values.put("from_type", data.from);
            // A new formatter is made on each call, so callers share no SimpleDateFormat instance.
            // The zero-padded, fixed-width pattern makes text order match time order, which the
            // "time desc" sort in queryAll depends on.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // A null time leaves the time key out of the values entirely.
            if (data.time != null) {
                values.put("time", format.format(data.time));
            }
            return values;
        }

        @Override
        public RecommendQQMessage fromCursor(Cursor cursor) {
            RecommendQQMessage data = new RecommendQQMessage();

            data.uin = cursor.getLong(cursor.getColumnIndex("uin"));
            data.uuid = cursor.getString(cursor.getColumnIndex("uuid"));
            data.nickName = cursor.getString(cursor.getColumnIndex("nickName"));
            data.has_read = cursor.getInt(cursor.getColumnIndex("has_read"));
            data.from = cursor.getInt(cursor.getColumnIndex("from_type"));

            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String timeString = cursor.getString(cursor.getColumnIndex("time"));
            // A NULL time column leaves data.time null; otherwise CDataTypeTool parses the text
            // with the same pattern used for writing.
            if (timeString != null) {
                data.time = CDataTypeTool.parseDate(format, timeString);
            }

            return data;
        }

        @Override
        public void onCreateTable(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName
                    + "( _id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "uin LONG," +
                    "nickName TEXT," +
                    "uuid TEXT," +
                    "from_type INTEGER," +
                    "time TEXT," +
                    "has_read INTEGER" +
                    ")");
        }

        @Override
        public void onDropTable(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS " + tableName);
        }

        /**
         * Any version change drops and recreates the table, losing all stored recommendations.
         */
        @Override
        public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            onDropTable(db);
            onCreateTable(db);
        }

        @Override
        public String getTableName() {
            return tableName;
        }

        @Override
        public boolean isGlobalTable() {
            return false;
        }

    }
}
