/*
 * Holds one invitable CF friend and maps it to the invite_cffriends table. The nested helper,
 * exposed as HELPER, supplies the table SQL and converts between an object and ContentValues or a
 * Cursor row. All five fields are written, and all five are read back by column name, so a stored
 * friend round-trips fully.
 */
package com.tencent.qt.sns.db.user;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.qt.sns.db.chat.TableHelper;

public class InviteCFFriend {
    public static final TableHelper<InviteCFFriend> HELPER = new InviteCFFriendHelper();

    /* cf好友uuid */
    public String uuid;
    /* CF好友状态 */
    public int status = -1;
    public String gameName;
    /**
     * Like status's default of -1, this default applies only to objects built in code. readFriend
     * replaces it with the stored value.
     */
    public int areaId = 5;
    public String areaName;

    @Override
    public String toString() {
        // Formats every field, for example uuid=u1,status=0,game_name=g,area_id=5,area_name=a.
        return String.format("uuid=%s,status=%d,game_name=%s,area_id=%d,area_name=%s",uuid,status,gameName,areaId,areaName);

    }


    /**
     * Uses the raw TableHelper type, so toValues(Object) casts its argument and throws
     * ClassCastException for anything other than an InviteCFFriend.
     */
    public static class InviteCFFriendHelper implements TableHelper {
        private String tableName = "invite_cffriends";

        @Override
        public ContentValues toValues(Object object) {
            return toValues((InviteCFFriend) object);
        }

        @Override
        public Object fromCursor(Cursor cursor) {
            return readFriend(cursor);
        }

        @Override
        public void onCreateTable(SQLiteDatabase db) {
            String sql = "CREATE TABLE IF NOT EXISTS "
                    + tableName
                    + "( _id INTEGER PRIMARY KEY AUTOINCREMENT,uuid TEXT, status INTEGER,game_name TEXT,area_id INTEGER,area_name TEXT)";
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
            // Any version change drops the table and recreates it empty, discarding the stored
            // invite rows.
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
         * status and areaId are primitives, so they are always written, defaults included. Null
         * strings are stored as NULL.
         */
        public ContentValues toValues(InviteCFFriend friend) {
            ContentValues values = new ContentValues();
            values.put("uuid", friend.uuid);
            values.put("status", friend.status);
            values.put("game_name", friend.gameName);
            values.put("area_id", friend.areaId);
            values.put("area_name", friend.areaName);
            return values;
        }

        public InviteCFFriend readFriend(Cursor cursor) {
            InviteCFFriend code = new InviteCFFriend();
            code.uuid = cursor.getString(cursor.getColumnIndex("uuid"));
            code.status = cursor.getInt(cursor.getColumnIndex("status"));
            code.gameName = cursor.getString(cursor.getColumnIndex("game_name"));
            code.areaId = cursor.getInt(cursor.getColumnIndex("area_id"));
            code.areaName = cursor.getString(cursor.getColumnIndex("area_name"));
            return code;
        }
    }
}
