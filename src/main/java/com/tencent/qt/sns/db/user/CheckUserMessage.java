/*
 * Holds one member-review message and maps it to the CheckMsgBox table. The nested helper, exposed
 * as TABLE_HELPER, supplies the table name and the create, drop and upgrade SQL. It also converts
 * between a message and ContentValues or a Cursor row, and CheckUserDao passes it to BaseDao.
 * Columns are looked up by name when reading, so their order in the schema does not matter.
 */
package com.tencent.qt.sns.db.user;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.qt.sns.db.chat.TableHelper;

/**
 * 审核成员
 */
public class CheckUserMessage {
    // 数据库辅助类
    public static final TableHelper<CheckUserMessage> TABLE_HELPER = new CheckUserMessageHelper();

    public String msgId;
    public String fromUserId;
    // 发给哪个用户
    public String toUserId;
    // 动作
    public int action;
    // 扩展消息
    public String extMsg;
    /**
     * Stored in the INTEGER column op_timestamp. CheckUserDao sorts on this column and reads its
     * maximum.
     */
    public int opTimestamp;
    // 是否已读
    public int hasRead;

    /**
     * Copies every field into other except hasRead, so other keeps its own read flag.
     */
    public void copyTo(CheckUserMessage other) {
        other.msgId = msgId;
        other.fromUserId = fromUserId;
        other.toUserId = toUserId;
        other.action = action;
        other.extMsg = extMsg;
        other.opTimestamp = opTimestamp;
    }

    /**
     * Implements the raw TableHelper type, so the Object-typed overrides cast their argument and
     * delegate to the typed toValues and readMessage below.
     */
    public static class CheckUserMessageHelper implements TableHelper {
        public String tableName = "CheckMsgBox";

        @Override
        public ContentValues toValues(Object object) {
            return toValues((CheckUserMessage) object);
        }

        @Override
        public Object fromCursor(Cursor cursor) {
            return readMessage(cursor);
        }

        @Override
        public void onCreateTable(SQLiteDatabase db) {
            // _id and is_delete are in the schema but toValues never writes them. SQLite assigns
            // _id, and is_delete is left NULL on inserted rows.
            String sql = "CREATE TABLE IF NOT EXISTS "
                    + tableName
                    + "( _id INTEGER PRIMARY KEY AUTOINCREMENT,msg_id TEXT, from_userid TEXT,to_userid TEXT,ext_msg TEXT,op_timestamp INTEGER,has_read INTEGER,is_delete INTEGER,action INTEGER)";
            db.execSQL(sql);
        }

        @Override
        public void onDropTable(SQLiteDatabase db) {
            String sql = "DROP TABLE IF EXISTS " + tableName;
            db.execSQL(sql);
        }

        @Override
        public void onUpgradeTable(SQLiteDatabase db, int oldVersion,
                                   int newVersion) {
            // Any version change drops the table and recreates it empty, so stored messages are
            // lost whatever the old version was.
            onDropTable(db);
            onCreateTable(db);
        }

        @Override
        public boolean isGlobalTable() {
            return false;
        }

        @Override
        public String getTableName() {
            return tableName;
        }

        /**
         * Writes all seven fields. action and hasRead are primitives, so an unset value is stored
         * as 0 rather than NULL.
         */
        public ContentValues toValues(CheckUserMessage chatUser) {
            ContentValues values = new ContentValues();
            values.put("msg_id", chatUser.msgId);
            values.put("from_userid", chatUser.fromUserId);
            values.put("to_userid", chatUser.toUserId);
            values.put("action", chatUser.action);
            values.put("ext_msg", chatUser.extMsg);
            values.put("has_read", chatUser.hasRead);
            values.put("op_timestamp", chatUser.opTimestamp);
            return values;
        }

        public CheckUserMessage readMessage(Cursor cursor) {
            CheckUserMessage code = new CheckUserMessage();
            code.msgId = cursor.getString(cursor.getColumnIndex("msg_id"));
            code.fromUserId = cursor.getString(cursor
                    .getColumnIndex("from_userid"));
            code.toUserId = cursor.getString(cursor.getColumnIndex("to_userid"));
            code.extMsg = cursor.getString(cursor.getColumnIndex("ext_msg"));
            code.action = cursor.getInt(cursor.getColumnIndex("action"));
            code.opTimestamp = cursor.getInt(cursor.getColumnIndex("op_timestamp"));
            code.hasRead = cursor.getInt(cursor.getColumnIndex("has_read"));
            return code;
        }
    }
}
