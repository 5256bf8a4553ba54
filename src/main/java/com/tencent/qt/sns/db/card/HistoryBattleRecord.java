/*
 * Holds one player's cumulative battle statistics and maps them to and from the
 * history_battle_record SQLite table. The nested helper owns the schema: onCreateTable defines the
 * columns, toValues turns a record into ContentValues for writing, and readRecord builds a record
 * from the cursor's current row by column name. A record is filled either by readRecord or by
 * copyFrom from another record, and callers then read the public fields directly or through the
 * count getters. Each column name is spelled out separately in the schema, toValues and
 * readRecord, and each field again in copyFrom, so a new statistic has to be added in all four
 * places.
 */
package com.tencent.qt.sns.db.card;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.qt.sns.db.chat.TableHelper;

public class HistoryBattleRecord implements BattleRecord {
    /**
     * One shared helper instance holds no per-call state beyond the fixed table name, so every
     * caller can use it.
     */
    public static final TableHelper<HistoryBattleRecord> helper = new HistoryBattleRecordHelper();
    /**
     * Implements the raw TableHelper type, so the Object overloads below cast to
     * HistoryBattleRecord, and passing any other type throws ClassCastException.
     */
    public static class HistoryBattleRecordHelper implements TableHelper{
        private String tableName = "history_battle_record";
        @Override
        public boolean isGlobalTable() {
            return false;
        }
        @Override
        public ContentValues toValues(Object obj) {
            return toValues((HistoryBattleRecord) obj);
        }
        @Override
        public Object fromCursor(Cursor cur) {
            return readRecord(cur);
        }
        @Override
        public void onCreateTable(SQLiteDatabase db) {
            // The _id column is the AUTOINCREMENT key that readRecord copies into rowId. Every
            // statistic is a plain INTEGER or TEXT column with no default. IF NOT EXISTS leaves an
            // existing table untouched.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + "("
                    + " _id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "exp INTEGER, level INTEGER,"
                    + "areaId INTEGER,uuid Text,play_cnt INTEGER,win_cnt INTEGER,lose_cnt INTEGER,"
                    + "draw_cnt INTEGER,reg_date TEXT,last_play_date TEXT,rifle_kill INTEGER,shot_kill INTEGER,"
                    + "smg_kill INTEGER,shotgun_kill INTEGER,heavy_kill INTEGER,pistol_kill INTEGER,knife_kill INTEGER,"
                    + "esp_win INTEGER,tmd_win INTEGER,h_win INTEGER,td_win INTEGER,d_win INTEGER,"
                    + "t_win INTEGER,draw_kill INTEGER,hold_type INTEGER,connect_deny_udate INTEGER,death_cnt INTEGER,"
                    + "headshot_kill_cnt INTEGER,friend_kill_cnt INTEGER,enemy_kill_cnt INTEGER," +
                    			  "military_curr_rank_name TEXT," +
                    			  "military_next_rank_name TEXT," +
                    			  "military_curr_rank_logo TEXT," +
                    			  "military_next_rank_logo TEXT," +
                    			  "curr_level_need_exp INTEGER," +
                    				"next_level_need_exp INTEGER," +
                    				"glory INTEGER," +
                    				"escape_cnt INTEGER" +
                    			  ")");
        }

        @Override
        public void onDropTable(SQLiteDatabase db) {
            // IF EXISTS turns dropping a missing table into a no-op, which keeps onUpgradeTable
            // from failing on a fresh database.
            db.execSQL("DROP TABLE IF EXISTS " +  tableName);
        }

        @Override
        public void onUpgradeTable(SQLiteDatabase db, int oldVersion,
                int newVersion) {
            // Any version change drops the table before recreating it, so all stored history rows
            // are discarded rather than migrated; oldVersion and newVersion are never consulted.
            onDropTable(db);
            onCreateTable(db);
        }

        @Override
        public String getTableName() {
            return tableName;
        }
        
        /**
         * Writes all 38 schema columns except _id, leaving the key to SQLite, so rowId is never
         * put here. Put order is irrelevant because ContentValues is keyed by column name.
         */
        public ContentValues toValues(HistoryBattleRecord r) {
            ContentValues values = new ContentValues();
            values.put("shot_kill", r.shotKill);
            values.put("smg_kill", r.smgKill);
            values.put("rifle_kill", r.rifleKill);
            values.put("last_play_date", r.lastPlayDate);
            values.put("draw_cnt", r.drawCnt);
            values.put("reg_date", r.regDate);
            values.put("win_cnt", r.winCnt);
            values.put("lose_cnt", r.loseCnt);
            values.put("play_cnt", r.playCnt);
            values.put("level", r.level);
            values.put("exp", r.exp);
            values.put("t_win", r.tWin);
            values.put("td_win", r.tdWin);
            values.put("tmd_win", r.tmdWin);
            values.put("h_win", r.hWin);
            values.put("knife_kill", r.knifeKill);
            values.put("esp_win", r.espWin);
            values.put("shotgun_kill", r.shotgunKill);
            values.put("heavy_kill", r.heavyKill);
            values.put("pistol_kill", r.pistolKill);
            values.put("enemy_kill_cnt", r.enemyKillCnt);
            values.put("escape_cnt", r.escapeCnt);
            values.put("connect_deny_udate", r.connectDenyUdate);
            values.put("death_cnt", r.deathCnt);
            values.put("friend_kill_cnt", r.friendKillCnt);
            values.put("headshot_kill_cnt", r.headshotKillCnt);
            values.put("draw_kill", r.drawKill);
            values.put("hold_type", r.holdType);
            values.put("d_win", r.dWin);
            values.put("areaId", r.areaId);
            values.put("uuid", r.uuid);
            values.put("military_curr_rank_name", r.militaryCurrRankName);
            values.put("military_next_rank_name", r.militaryNextRankName);
            values.put("military_curr_rank_logo", r.militaryCurrRankLogo);
            values.put("military_next_rank_logo", r.militaryNextRankLogo);
            values.put("curr_level_need_exp", r.currLevelNeedExp);
            values.put("next_level_need_exp", r.nextLevelNeedExp);
            values.put("glory", r.glory);
            return values;
        }
        
        /**
         * Reads the cursor's current row, so the caller must have positioned it first. Columns are
         * located by name, which means the query must return every column used here, as a null
         * projection does.
         */
        public HistoryBattleRecord readRecord(Cursor cur) {
            HistoryBattleRecord r = new HistoryBattleRecord();
            r.hWin = cur.getInt(cur.getColumnIndex("h_win"));
            r.tmdWin = cur.getInt(cur.getColumnIndex("tmd_win"));
            r.tdWin = cur.getInt(cur.getColumnIndex("td_win"));
            r.tWin = cur.getInt(cur.getColumnIndex("t_win"));
            r.exp = cur.getInt(cur.getColumnIndex("exp"));
            r.level = cur.getInt(cur.getColumnIndex("level"));
            r.playCnt = cur.getInt(cur.getColumnIndex("play_cnt"));
            r.loseCnt = cur.getInt(cur.getColumnIndex("lose_cnt"));
            r.winCnt = cur.getInt(cur.getColumnIndex("win_cnt"));
            r.regDate = cur.getString(cur.getColumnIndex("reg_date"));
            r.drawCnt = cur.getInt(cur.getColumnIndex("draw_cnt"));
            r.lastPlayDate = cur.getString(cur.getColumnIndex("last_play_date"));
            r.rifleKill = cur.getInt(cur.getColumnIndex("rifle_kill"));
            r.smgKill = cur.getInt(cur.getColumnIndex("smg_kill"));
            r.shotKill = cur.getInt(cur.getColumnIndex("shot_kill"));
            r.escapeCnt = cur.getInt(cur.getColumnIndex("escape_cnt"));
            r.enemyKillCnt =  cur.getInt(cur.getColumnIndex("enemy_kill_cnt"));
            r.pistolKill =  cur.getInt(cur.getColumnIndex("pistol_kill"));
            r.heavyKill =  cur.getInt(cur.getColumnIndex("heavy_kill"));
            r.shotgunKill =  cur.getInt(cur.getColumnIndex("shotgun_kill"));
            r.espWin =  cur.getInt(cur.getColumnIndex("esp_win"));
            r.knifeKill =  cur.getInt(cur.getColumnIndex("knife_kill"));
            r.dWin =  cur.getInt(cur.getColumnIndex("d_win"));
            r.holdType = cur.getInt(cur.getColumnIndex("hold_type"));
            r.drawKill = cur.getInt(cur.getColumnIndex("draw_kill"));
            r.headshotKillCnt = cur.getInt(cur.getColumnIndex("headshot_kill_cnt"));
            r.friendKillCnt = cur.getInt(cur.getColumnIndex("friend_kill_cnt"));
            r.deathCnt = cur.getInt(cur.getColumnIndex("death_cnt"));
            r.connectDenyUdate = cur.getInt(cur.getColumnIndex("connect_deny_udate"));
            // _id is the one column read back that toValues never writes; it gives the loaded
            // record its rowId.
            r.rowId = cur.getInt(cur.getColumnIndex("_id"));
            r.areaId = cur.getInt(cur.getColumnIndex("areaId"));
            r.uuid = cur.getString(cur.getColumnIndex("uuid"));
            r.militaryCurrRankName =  cur.getString(cur.getColumnIndex("military_curr_rank_name"));
            r.militaryNextRankName =  cur.getString(cur.getColumnIndex("military_next_rank_name"));
            r.militaryCurrRankLogo =  cur.getString(cur.getColumnIndex("military_curr_rank_logo"));
            r.militaryNextRankLogo =  cur.getString(cur.getColumnIndex("military_next_rank_logo"));
            r.currLevelNeedExp = cur.getInt(cur.getColumnIndex("curr_level_need_exp"));
            r.nextLevelNeedExp = cur.getInt(cur.getColumnIndex("next_level_need_exp"));
            r.glory = cur.getInt(cur.getColumnIndex("glory"));
            return r;
        }
    }
    
    
    public String militaryCurrRankName;//军衔名
    public String militaryNextRankName;//下一任军衔名
    public String militaryCurrRankLogo;//军衔logo url
    public String militaryNextRankLogo;
    public int glory;//荣誉
    
    public int areaId = 0;
    public String uuid;
   
    /**
     * Counters start at 0, so a record created with new and never loaded reads as an empty
     * history.
     */
    public int exp = 0;
    public int level = 0;
    public int playCnt = 0;
    public int winCnt = 0; //胜利次数
    public int loseCnt = 0;//失败次数
    public int drawCnt = 0;//平局次数
    public int escapeCnt = 0;//逃跑次数
    
    public int enemyKillCnt = 0; // 击败敌人次数
    public int friendKillCnt =0; // 自相残杀次数
    public int headshotKillCnt =0; // 爆头杀敌次数
    public int deathCnt =0; // 死亡次数
    
    public int connectDenyUdate =0;
    public int holdType =0;
    public int rifleKill = 0;
    public int shotKill = 0;
    public int smgKill = 0;
    public int shotgunKill = 0;
    public int heavyKill = 0;
    public int pistolKill = 0;
    public int knifeKill = 0;
    public int drawKill = 0;
    public int tWin = 0;
    public int dWin = 0;
    public int tdWin = 0;
    public int hWin = 0;
    public int tmdWin = 0;
    public int espWin = 0;
    
    public int currLevelNeedExp = 0;
    public int nextLevelNeedExp = 0;
    
    @Override
    public String toString() {
        // Only exp, level and play count are formatted; the trailing ... is literal text.
        return String.format("exp=%d,level=%d,play_cnt=%d,...", exp, level, playCnt);
    }
    public String regDate;
    public String lastPlayDate;

    /**
     * Package-private row key. It is -1 for a record built in memory, and readRecord sets it from
     * _id. copyFrom leaves it unchanged, so copying into a loaded record keeps that record's row.
     */
    int rowId = -1;
   
    /**
     * These three fields appear in neither the schema, toValues, readRecord nor copyFrom, so their
     * values live only in memory.
     */
    public int reservedStat = 0;
    public int reservedExtra = 0;
    public int reservedSpare = 0;
    
    /**
     * Overwrites every stored statistic of this record with r's, field by field. Strings are
     * assigned by reference, and String is immutable. rowId and the reserved fields are not
     * copied. r must be non-null.
     */
    public void copyFrom(HistoryBattleRecord r) {
        this.militaryCurrRankName =r.militaryCurrRankName;
        this.militaryNextRankName =r.militaryNextRankName;
        this.militaryCurrRankLogo =r.militaryCurrRankLogo;
        this.militaryNextRankLogo =r.militaryNextRankLogo;
        this.currLevelNeedExp = r.currLevelNeedExp;
        this.nextLevelNeedExp = r.nextLevelNeedExp;
        this.glory = r.glory;
        
        this.exp = r.exp;
        this.level = r.level;
        this.playCnt = r.playCnt;
        this.winCnt = r.winCnt;
        this.loseCnt = r.loseCnt;
        this.drawCnt = r.drawCnt;
        this.escapeCnt  = r.escapeCnt;
        this.enemyKillCnt = r.enemyKillCnt;
        this.friendKillCnt = r.friendKillCnt;
        this.headshotKillCnt = r.headshotKillCnt;
        this.deathCnt = r.deathCnt;
        this.connectDenyUdate = r.connectDenyUdate;
        this.holdType = r.holdType;
       
        this.regDate = r.regDate;
        this.lastPlayDate = r.lastPlayDate;
        this.rifleKill = r.rifleKill;
        this.shotKill = r.shotKill;
        this.smgKill = r.smgKill;
        this.shotgunKill = r.shotgunKill;
        this.heavyKill = r.heavyKill;
        this.pistolKill = r.pistolKill;
        this.knifeKill = r.knifeKill;
        this.drawKill = r.drawKill;
        this.tWin = r.tWin;
        this.dWin = r.dWin;
        this.tdWin = r.tdWin;
        this.hWin = r.hWin;
        this.tmdWin = r.tmdWin;
        this.espWin = r.espWin;
        this.areaId = r.areaId;
        this.uuid = r.uuid;
    }
    public int getWinCnt() {
        return winCnt;
    }
    public int getDrawCnt() {
        return drawCnt;
    }
    public int getLoseCnt() {
        return loseCnt;
    }
    /**
     * Counts decided games only, as wins plus draws plus losses; for example 5 + 1 + 4 gives 10.
     * It reads neither playCnt nor escapeCnt, so the result can differ from playCnt.
     */
    public int getTotalCnt() {
        return winCnt+drawCnt+loseCnt;
    }
    public int getEnemyKillCnt() {
        return enemyKillCnt;
    }
    public int getDeathCnt() {
        return deathCnt;
    }
    public int getHeadshotKillCnt() {
        return headshotKillCnt;
    }
    public int getDrawKill() {
       return drawKill;
    }
    public int getKnifeKill() {
        return knifeKill;
    }
    
    
}
