/*
 * Describes one recent game summary for a uuid and area and maps it to the recentGameRecord SQLite
 * table. The nested helper defines the schema, converts a record to ContentValues for insertion
 * and rebuilds one from a cursor row by column name. RecentGameRecordDao passes helper to its
 * queries, deletes and bulk inserts.
 */
package com.tencent.qt.sns.db.card;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.qt.sns.db.chat.TableHelper;

/**
 * 近期 游戏记录
 */
public class RecentGameRecord {
    public static final TableHelper<RecentGameRecord> helper = new RecentGameRecordHelper();    
    /**
     * Raw TableHelper implementation: the Object overloads cast, so passing any
     * non-RecentGameRecord to toValues throws ClassCastException.
     */
    public static class RecentGameRecordHelper implements TableHelper{
        @Override
        public boolean isGlobalTable() {
            return false;
        }        
        @Override
        public ContentValues toValues(Object obj) {
            return toValues((RecentGameRecord) obj);
        }
        @Override
        public Object fromCursor(Cursor cur) {
            return readRecord(cur);
        }
        @Override
        public void onCreateTable(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS recentGameRecord("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "uuid text,"
                    + "areaId INTEGER,"
                    + "kill_cnt INTEGER,"
                    + "death_cnt INTEGER,"
                    + "headshot_cnt INTEGER,"
                    + "mvp_cnt INTEGER,"
                    + "play_date INTEGER"
                    + ")");
        }

        @Override
        public void onDropTable(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS recentGameRecord");
        }

        /**
         * Any version change drops and recreates the table, discarding all stored recent-game
         * rows.
         */
        @Override
        public void onUpgradeTable(SQLiteDatabase db, int oldVersion,
                int newVersion) {
            onDropTable(db);
            onCreateTable(db);
        }

        @Override
        public String getTableName() {
            return "recentGameRecord";
        }
        
        /**
         * Writes every column except _id, which SQLite assigns. The record has no field for the
         * key, so the key is not read back either.
         */
        public ContentValues toValues(RecentGameRecord r) {
            ContentValues values = new ContentValues();
            values.put("uuid", r.uuid);
            values.put("areaId", r.areaId);
            values.put("kill_cnt", r.killCnt);
            values.put("death_cnt", r.deathCnt);
            values.put("headshot_cnt", r.headshotCnt);
            values.put("mvp_cnt", r.mvpCnt);
            values.put("play_date", r.playDate);
            return values;
        }
        
        /**
         * uuid and areaId are read first because the only constructor requires them; the counters
         * and date then replace the field initial values. play_date is read with getLong so the
         * full long value survives.
         */
        public RecentGameRecord readRecord(Cursor cur) {
        	String uuid = cur.getString(cur.getColumnIndex("uuid"));
        	int areaId = cur.getInt(cur.getColumnIndex("areaId"));
            RecentGameRecord r = new RecentGameRecord(uuid, areaId);

            r.playDate = cur.getLong(cur.getColumnIndex("play_date"));
            r.killCnt = cur.getInt(cur.getColumnIndex("kill_cnt"));
            r.deathCnt = cur.getInt(cur.getColumnIndex("death_cnt"));
            r.headshotCnt = cur.getInt(cur.getColumnIndex("headshot_cnt"));
            r.mvpCnt = cur.getInt(cur.getColumnIndex("mvp_cnt"));

            return r;
        }
    }
    
    /**
     * Sets only the identifying pair; each counter keeps its declared initial value until it is
     * assigned.
     */
    public RecentGameRecord(String uuid, int areaId) {
    	this.uuid = uuid;
    	this.areaId = areaId;
    }
    
    public String uuid;
    
    /**
     * 地区ID
     */
    public int areaId;
    /**
     * 击杀
     */
    public int killCnt = 1;
    /**
     * 死亡
     */
    public int deathCnt = 2;
    /**
     * 爆头
     */
    public int headshotCnt = 3;
    /**
     * mvp
     */
    public int mvpCnt = 4;
    /**
     * 游戏日期
     */
    public long playDate = 0;
    
    /**
     * uuid and areaId are left out of this text.
     */
    @Override
	public String toString() {
		return String.format("kill_cnt=%d,death_cnt=%d,headshot_cnt=%d,mvp_cnt=%d,play_date=%d",
				killCnt, deathCnt, headshotCnt, mvpCnt, playDate);
	}
}
