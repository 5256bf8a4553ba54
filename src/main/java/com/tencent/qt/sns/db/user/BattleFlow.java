/*
 * Holds one battle record and maps it to the per-user battleFlow table through BattleFlowHelper.
 * Besides raw stats it derives display values: a time and a date text from battleTime, a head-kill
 * ratio from headKill and kill, and a game-mode icon URL whose number comes from a fixed table of
 * mode names. Booleans are stored as 1 or 0 and read back as true for any nonzero value.
 */
package com.tencent.qt.sns.db.user;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.tencent.qt.base.share.utils.DateUtil;
import com.tencent.qt.sns.db.chat.TableHelper;

public class BattleFlow {
	public static final TableHelper<BattleFlow> HELPER = new BattleFlowHelper();
	public String uuid = null;
	public int areaId = 0;
	public long battleTime = 0;
	/**
	 * Defaults to empty, so getModeIconUrl on a new record returns an empty string.
	 */
	public String gameMode = "";
	public String map = "";
	public int kill = 0;
	public int death = 0;
	public int kd = 0;
	public int headKill = 0;
	public int headKillRate = 0;
	public int knifeKill = 0;
	public int throwKill = 0;
	public int isWin = 0;
	public boolean isMvp = false;
	public boolean isAce = false;

	/**
	 * A battleTime of 0 or below gives a fixed placeholder string instead of a formatted time.
	 */
	public String getTimeText() {
		return battleTime <= 0 ? "未知" : DateUtil.format(battleTime, "H:mm");
	}

	/**
	 * 爆头率
	 */
	public float getHeadKillRate() {
		// Computed from the counts, not from the stored headKillRate field: headKill 3 and kill 12
		// give 0.25, and kill 0 gives 0 instead of dividing by zero.
		return kill <= 0 ? 0 : (float) headKill / kill;
	}

	public String getDateText() {
		return battleTime <= 0 ? "未知" : DateUtil.format(battleTime, "yyyy.M.d");
	}

	/**
	 * Uses its parameter, not the gameMode field; getModeIconUrl passes the field. Returns -1 for
	 * null or empty text, the listed id for an exact name match, and 0 for any other name.
	 */
	public int getModeId(String gameMode) {
		int modeId = -1;
		// The emptiness check also keeps a null string out of the switch, which would throw a
		// NullPointerException on null.
		if (!TextUtils.isEmpty(gameMode)) {

			switch (gameMode) {
				case "生化剑客模式":
					modeId = 19;
					break;
				case "超级佣兵TD":
					modeId = 20;
					break;
				case "超级佣兵爆破":
					modeId = 25;
					break;
				case "人机试炼团队竞技":
					modeId = 26;
					break;
				case "救世主模式":
					modeId = 12;
					break;
				case "特殊战":
					modeId = 6;
					break;
				case "疾速爆破模式":
					modeId = 21;
					break;
				case "个人竞技":
					modeId = 4;
					break;
				case "休闲模式":
					modeId = 33;
					break;
				case "极限轰炸模式":
					modeId = 30;
					break;
				case "国王游戏":
					modeId = 29;
					break;
				case "团队竞技":
					modeId = 2;
					break;
				case "守卫挑战":
					modeId = 24;
					break;
				case "幽灵模式":
					modeId = 3;
					break;
				case "战场模式":
					modeId = 15;
					break;
				case "挑战模式":
					modeId = 11;
					break;
				case "擂台模式":
					modeId = 23;
					break;
				case "暗影模式":
					modeId = 16;
					break;
				case "歼灭模式":
					modeId = 7;
					break;
				case "爆破模式":
					modeId = 1;
					break;
				case "终结者模式":
					modeId = 14;
					break;
				case "生化模式":
					modeId = 5;
					break;
				case "突围模式":
					modeId = 9;
					break;
				case "人机爆破模式":
					modeId = 32;
					break;
				case "宠物大作战":
					modeId = 27;
					break;
				case "试炼挑战":
					modeId = 31;
					break;
				case "间谍模式":
					modeId = 22;
					break;
				case "生化VS佣兵幽灵":
					modeId = 18;
					break;
				case "人机-混合团竞模式":
					modeId = 28;
					break;
				default:
					modeId = 0;
					break;
			}
		}
		return modeId;
	}

	public String getModeIconUrl() {
		int modeId = getModeId(gameMode);
		// An empty or null mode gives an empty string; a known mode fills its id into the image
		// path, and an unknown mode still yields a path with 0.
		return modeId != -1 ? String.format("http://img.example/images/cf_gamemode/%d.png", modeId) : "";
	}

	public static class BattleFlowHelper implements TableHelper {

		private String tableName = "battleFlow";

		@Override
		public String getTableName() {
			return tableName;
		}

		@Override
		public boolean isGlobalTable() {
			return false;
		}

		@Override
		public void onCreateTable(SQLiteDatabase sdb) {
			// The achievements column is neither written by toContentValues nor read by
			// fromCursor.
			String sqlString = "CREATE TABLE IF NOT EXISTS " + tableName + "( _id INTEGER PRIMARY KEY AUTOINCREMENT," + "uuid TEXT, areaId INTEGER," + "battle_time INTEGER," + "game_mode TEXT, map TEXT,"
							+ "kill            INTEGER," + "death           INTEGER," + "KD              INTEGER," + "head_kill       INTEGER," + "head_kill_rate  INTEGER, "
							+ "knife_kill    INTEGER," + "throw_kill     INTEGER," + "is_win         INTEGER," + "isMVP         INTEGER," + "isACE         INTEGER," + "achievements  INTEGER)";
			sdb.execSQL(sqlString);
		}

		@Override
		public void onUpgradeTable(SQLiteDatabase sdb, int oldVersion, int newVersion) {
			// Any version change drops and recreates the table, so stored battle records are lost.
			onDropTable(sdb);
			onCreateTable(sdb);
		}

		@Override
		public void onDropTable(SQLiteDatabase sdb) {
			String sqlString = "DROP TABLE IF EXISTS " + tableName;
			sdb.execSQL(sqlString);
		}

		@Override
		public ContentValues toValues(Object object) {
			return toContentValues((BattleFlow) object);
		}

		/**
		 * Keys must match the column names created in onCreateTable, including the mixed-case KD,
		 * isMVP and isACE; _id is left to SQLite.
		 */
		public ContentValues toContentValues(BattleFlow object) {
			ContentValues ret = new ContentValues();
			ret.put("uuid", object.uuid);
			ret.put("areaId", object.areaId);
			ret.put("battle_time", object.battleTime);
			ret.put("game_mode", object.gameMode);
			ret.put("map", object.map);
			ret.put("kill", object.kill);
			ret.put("death", object.death);
			ret.put("KD", object.kd);
			ret.put("head_kill", object.headKill);
			ret.put("head_kill_rate", object.headKillRate);
			ret.put("knife_kill", object.knifeKill);
			ret.put("throw_kill", object.throwKill);

			ret.put("is_win", object.isWin);
			ret.put("isMVP", object.isMvp ? 1 : 0);
			ret.put("isACE", object.isAce ? 1 : 0);
			return ret;
		}

		/**
		 * Reads every written column but not _id, so a loaded record carries no row id.
		 */
		public BattleFlow fromCursor(Cursor c) {
			BattleFlow r = new BattleFlow();
			r.uuid = c.getString(c.getColumnIndex("uuid"));
			r.areaId = c.getInt(c.getColumnIndex("areaId"));
			// A NULL game_mode comes back as null, which getModeId treats like empty and maps to
			// -1.
			r.gameMode = c.getString(c.getColumnIndex("game_mode"));
			r.map = c.getString(c.getColumnIndex("map"));
			r.battleTime = c.getLong(c.getColumnIndex("battle_time"));
			r.death = c.getInt(c.getColumnIndex("death"));
			r.kill = c.getInt(c.getColumnIndex("kill"));
			r.kd = c.getInt(c.getColumnIndex("KD"));
			r.headKill = c.getInt(c.getColumnIndex("head_kill"));
			r.headKillRate = c.getInt(c.getColumnIndex("head_kill_rate"));
			r.knifeKill = c.getInt(c.getColumnIndex("knife_kill"));
			r.throwKill = c.getInt(c.getColumnIndex("throw_kill"));

			r.isWin = c.getInt(c.getColumnIndex("is_win"));
			r.isAce = c.getInt(c.getColumnIndex("isACE")) != 0;
			r.isMvp = c.getInt(c.getColumnIndex("isMVP")) != 0;
			return r;
		}

	}

}
