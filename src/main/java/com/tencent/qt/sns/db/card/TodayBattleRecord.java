/*
 * Holds one day's battle statistics for a uuid and area and maps them to the today_battle_record
 * SQLite table. The nested helper defines the schema, turns a record into ContentValues and
 * rebuilds it from a cursor row by column name. The day is stored as a whole number of days since
 * the epoch, converted from and to Date by setTodayDay and getTodayDay. copyFrom overwrites one
 * record's statistics with another's while the target keeps its own row id.
 */
package com.tencent.qt.sns.db.card;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.qt.sns.db.chat.TableHelper;

import java.util.Date;

public class TodayBattleRecord implements BattleRecord {
    public static final TableHelper<TodayBattleRecord> helper = new TodayBattleRecordHelper();
    /**
     * Raw TableHelper, so the Object overloads cast and throw ClassCastException for any other
     * type.
     */
    public static class TodayBattleRecordHelper implements TableHelper{
        private String tableName = "today_battle_record";
        @Override
        public boolean isGlobalTable() {
            return false;
        }
        @Override
        public ContentValues toValues(Object obj) {
            return toValues((TodayBattleRecord) obj);
        }
        @Override
        public Object fromCursor(Cursor cur) {
            return readRecord(cur);
        }
        @Override
        public void onCreateTable(SQLiteDatabase db) {
            // flag and today_day are plain INTEGER columns; a record whose flag was never set is
            // stored with its in-memory default of -1.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + "("
                    + " _id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "uuid Text,today_exp INTEGER, areaId INTEGER, today_game_point INTEGER,"
                    + "today_play INTEGER,today_kill INTEGER,today_headshot INTEGER,today_win INTEGER,"
                    + "today_lose INTEGER,today_draw INTEGER,today_day INTEGER,"
                    + "flag INTEGER,today_death INTEGER)");
        }

        @Override
        public void onDropTable(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS " +  tableName);
        }

        @Override
        public void onUpgradeTable(SQLiteDatabase db, int oldVersion,
                int newVersion) {
            // Any version change drops and recreates the table, discarding the stored daily rows.
            onDropTable(db);
            onCreateTable(db);
        }

        @Override
        public String getTableName() {
            return tableName;
        }
        
        public ContentValues toValues(TodayBattleRecord r) {
            ContentValues values = new ContentValues();
            values.put("today_exp", r.todayExp);
            values.put("today_game_point", r.todayGamePoint);
            values.put("today_play", r.todayPlay);
            values.put("today_kill", r.todayKill);
            values.put("today_headshot", r.todayHeadshot);
            values.put("today_win", r.todayWin);
            values.put("today_lose", r.todayLose);
            values.put("today_draw", r.todayDraw);
            values.put("today_death", r.todayDeath);
            values.put("areaId", r.areaId);
            values.put("today_day", r.todayDay);
            values.put("flag", r.flag);
            values.put("uuid", r.uuid);
            return values;
        }
        
        /**
         * Reads the cursor's current row by column name, so the query must include every column
         * used here; _id is read back into rowId.
         */
        public TodayBattleRecord readRecord(Cursor cur) {
            TodayBattleRecord r = new TodayBattleRecord();

            r.todayExp = cur.getInt(cur.getColumnIndex("today_exp"));
            r.todayGamePoint = cur.getInt(cur.getColumnIndex("today_game_point"));
            r.todayPlay = cur.getInt(cur.getColumnIndex("today_play"));
            r.todayKill = cur.getInt(cur.getColumnIndex("today_kill"));
            r.todayHeadshot = cur.getInt(cur.getColumnIndex("today_headshot"));
            r.todayWin = cur.getInt(cur.getColumnIndex("today_win"));
            r.todayLose = cur.getInt(cur.getColumnIndex("today_lose"));
            r.todayDraw = cur.getInt(cur.getColumnIndex("today_draw"));
            r.todayDeath = cur.getInt(cur.getColumnIndex("today_death"));
            r.rowId = cur.getInt(cur.getColumnIndex("_id"));
            r.areaId = cur.getInt(cur.getColumnIndex("areaId"));
            r.todayDay = cur.getLong(cur.getColumnIndex("today_day"));
            r.flag = cur.getInt(cur.getColumnIndex("flag"));
            r.uuid =  cur.getString(cur.getColumnIndex("uuid"));
            return r;
        }
    }
    
    public String uuid;
    public int areaId = 0;
    public int todayExp = 0;
    public int todayGamePoint = 0;
    public int todayPlay = 0;
    public int todayKill = 0;
    public int todayDeath = 0; 
    public int todayHeadshot = 0;
    public int todayWin = 0;
    public int todayLose = 0;
    public int todayDraw = 0;
   
    // days since the epoch
    public long todayDay = 0;
    /**
     * Starts at -1 for records built in memory; readRecord replaces it with the stored value.
     */
    public int flag = -1;
    
    int rowId = -1;
 
    
    /**
     * Truncates milliseconds since the epoch to whole days of 86,400,000 ms, so a time of 1.5 days
     * (129,600,000 ms) stores 1. The time of day is dropped, and days break at UTC midnight, not
     * local midnight.
     */
    public void setTodayDay(Date d) {
        this.todayDay = d.getTime() / (1000 * 60 * 60 * 24);
    }
    
    /**
     * Reverses setTodayDay at day precision. The int 86,400,000 is widened to long when multiplied
     * by todayDay, so day 1 gives 86,400,000 ms, which is UTC midnight of that day.
     */
    public Date getTodayDay() {
        return new Date(1000 * 60 * 60 * 24 * todayDay);
    }
    @Override
    public String toString() {
        // flag is concatenated into the format string before formatting, so only the four %d
        // placeholders take arguments.
        return String.format("flag="+this.flag+" today_exp=%d,today_game_point=%d,today_play=%d,today_day=%d,...", todayExp, todayGamePoint,todayPlay,todayDay);
    }
    /**
     * Overwrites every stored field from r, uuid and areaId included, but not rowId, so the target
     * keeps its table row; r must be non-null.
     */
    public void copyFrom(TodayBattleRecord r) {
        this.todayExp = r.todayExp;
        this.todayGamePoint = r.todayGamePoint;
        this.todayPlay = r.todayPlay;
        this.todayKill = r.todayKill;
        this.todayDeath = r.todayDeath;
        this.todayHeadshot = r.todayHeadshot;
        this.todayWin = r.todayWin;
        this.todayLose = r.todayLose;
        this.todayDraw = r.todayDraw;
        this.areaId = r.areaId;
        this.todayDay = r.todayDay;
        this.flag = r.flag;
        this.uuid = r.uuid;
    }
}
