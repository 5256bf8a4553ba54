/*
 * An older per-area game card that holds a player's nickname, level and combat counters, stored in
 * its own SQLite table through the nested helper. toValues and fromCursor share the column names
 * defined in onCreateTable. headUrl is never stored; it is rebuilt from the uuid each time a row
 * is read. copyFrom and isEmptyBattleData work only on the object in memory.
 */
package com.tencent.qt.sns.db.card;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.qt.sns.db.chat.TableHelper;
import com.tencent.qt.sns.profile.AccountProfile;

import java.io.Serializable;

@Deprecated
public class GameCardInfo implements Serializable{
	public static final int FRIEND_TYPE_UNKNOW = 0;
	public static final int FRIEND_TYPE_FRIEND = 1;
	public static final TableHelper<GameCardInfo> TABLE_HELPER = new GameCardInfoHelper();

	public String uuid;
	public long areaId;
	public String nickName;
	public int level;
	public int winCount;
	public int enemyKillCount;
	public int knifeKillCount;
	public int mineKillCount;
	public int headshotCount;
	public float kd;
	public String headUrl;

	public GameCardInfo() {
		areaId = -1;
		level = 0;
		winCount = 0;
		enemyKillCount = 0;
		knifeKillCount = 0;
		mineKillCount = 0;
		headshotCount = 0;
		kd = 0f;
		headUrl = "";
	}

	/**
	 * Copies only the nickname and the battle statistics. uuid, areaId and headUrl keep this
	 * object's own values.
	 */
	public void copyFrom(GameCardInfo other) {
		level = other.level;
		nickName = other.nickName;
		winCount = other.winCount;
		enemyKillCount = other.enemyKillCount;
		knifeKillCount = other.knifeKillCount;
		mineKillCount = other.mineKillCount;
		headshotCount = other.headshotCount;
		kd = other.kd;
	}

	/**
	 * A card counts as empty while level is at most 1 and every counter is zero or below; kd is
	 * not checked. For example, level 1 with 0 wins is empty, while level 2 with all counters at 0
	 * is not.
	 */
	public boolean isEmptyBattleData() {
		if (level > 1) return false;
		if (winCount > 0) return false;
		if (enemyKillCount > 0) return false;
		if (knifeKillCount > 0) return false;
		if (mineKillCount > 0) return false;
		if (headshotCount > 0) return false;
		return true;
	}

	public static class GameCardInfoHelper implements TableHelper<GameCardInfo> {
		@Override
		public ContentValues toValues(GameCardInfo item) {
			ContentValues values = new ContentValues();
			values.put("uuid", item.uuid);
			values.put("nickName", item.nickName);
			values.put("areaId", item.areaId);
			values.put("level", item.level);
			values.put("winCount", item.winCount);
			values.put("enemyKillCount", item.enemyKillCount);
			values.put("knifeKillCount", item.knifeKillCount);
			values.put("mineKillCount", item.mineKillCount);
			values.put("headshotCount", item.headshotCount);
			values.put("kd", item.kd);
			return values;
		}

		@Override
		public GameCardInfo fromCursor(Cursor c) {
			GameCardInfo find = new GameCardInfo();
			find.uuid = c.getString(c.getColumnIndex("uuid"));
			find.nickName = c.getString(c.getColumnIndex("nickName"));
			find.areaId = c.getLong(c.getColumnIndex("areaId"));
			find.level = c.getInt(c.getColumnIndex("level"));
			find.winCount = c.getInt(c.getColumnIndex("winCount"));
			find.enemyKillCount = c.getInt(c.getColumnIndex("enemyKillCount"));
			find.knifeKillCount = c.getInt(c.getColumnIndex("knifeKillCount"));
			find.mineKillCount = c.getInt(c.getColumnIndex("mineKillCount"));
			find.headshotCount = c.getInt(c.getColumnIndex("headshotCount"));
			find.kd = c.getFloat(c.getColumnIndex("kd"));
			// headUrl has no column of its own; it is rebuilt from the uuid through AccountProfile
			// each time a row is read.
			find.headUrl = AccountProfile.defaultHeadAssetUrl(AccountProfile.headIndexForUuid(find.uuid));
			return find;
		}

		@Override
		public void onCreateTable(SQLiteDatabase db) {
			StringBuilder builder = new StringBuilder();
			builder.append("CREATE TABLE IF NOT EXISTS GameCardInfo");
			builder.append("(_id INTEGER PRIMARY KEY AUTOINCREMENT,").append("uuid text,");
			builder.append("nickName TEXT,");
			builder.append("areaId INTEGER,");
			builder.append("level INTEGER,");
			builder.append("winCount INTEGER,");
			builder.append("enemyKillCount INTEGER,");
			builder.append("knifeKillCount INTEGER,");
			builder.append("mineKillCount INTEGER,");
			builder.append("headshotCount INTEGER,");
			// kd is declared REAL, which matches the float that toValues puts and that fromCursor
			// reads with getFloat.
			builder.append("kd REAL)");

			db.execSQL(builder.toString());
		}

		@Override
		public void onDropTable(SQLiteDatabase db) {
			db.execSQL("DROP TABLE IF EXISTS GameCardInfo");

		}

		/**
		 * Any version change drops and recreates the table, which discards all stored cards.
		 */
		@Override
		public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
			onDropTable(db);
			onCreateTable(db);
		}

		@Override
		public boolean isGlobalTable() {
			return false;
		}

		@Override
		public String getTableName() {
			return "GameCardInfo";
		}

	}
}
