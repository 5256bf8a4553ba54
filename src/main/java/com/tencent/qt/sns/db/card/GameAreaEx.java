/*
 * Holds one account's profile and battle statistics for one game area, and maps that data to and
 * from a per-user SQLite table. The nested helper is the only link to storage. toValues turns an
 * object into ContentValues for inserts and updates, and fromCursor rebuilds an object from the
 * current cursor row. onCreateTable defines the columns that both of those methods rely on. The
 * column names are repeated as literals in all three methods, so a renamed or added column must be
 * changed in each of them.
 */
package com.tencent.qt.sns.db.card;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.qt.sns.db.chat.TableHelper;

import java.util.Date;

public class GameAreaEx
{
	public static final TableHelper<GameAreaEx> TABLE_HELPER = new GameAreaExHelper();

	public String uuid;
	public String areaName;
	public int areaId;
	public int privacy;
	public Date lastLoginTime;
	public int level;
	public String nickName;
	public int winCount;
	public int enemyKillCount;
	public int knifeKillCount;
	public int mineKillCount;
	public int headshotCount;
	public float kd;
	public String armyRank;
	public boolean hasGameData;

	public GameAreaEx()
	{
		areaId = -1;
		level = 0;
		winCount = 0;
		enemyKillCount = 0;
		knifeKillCount = 0;
		mineKillCount = 0;
		headshotCount = 0;
		kd = 0.0f;
		armyRank = null;
		hasGameData = false;
	}

	/**
	 * Joins armyRank, the nickname and areaName with " | " between them. Only a null nickname is
	 * replaced by the placeholder, so a null rank or a null area name is printed as the text null.
	 */
	public String describe()
	{
		String result = "";
		String strarmyRank = armyRank;
		String strNickName = nickName;
		if (null == strNickName) {
			strNickName = "[未命名]";
		}
		result += strarmyRank + " | " + strNickName + " | " + areaName;
		return result;
	}

	/**
	 * Appends level and the .png suffix to a fixed prefix, so level 3 gives an icon address ending
	 * in BigClass_3.png.
	 */
	public String getIconUrl()
	{
		return "http://img.example/images/cf/BigClass/BigClass_" + level + ".png";
	}

	public static class GameAreaExHelper implements TableHelper<GameAreaEx>
	{
		@Override
		public ContentValues toValues(GameAreaEx item)
		{
			ContentValues values = new ContentValues();
			values.put("uuid", item.uuid);
			values.put("areaName", item.areaName);
			values.put("areaId", item.areaId);
			values.put("privacy", item.privacy);
			// A null lastLoginTime is stored as 0, and fromCursor turns that 0 into a Date at the
			// epoch, not back into null.
			values.put("lastLoginTime", item.lastLoginTime != null ? item.lastLoginTime.getTime() : 0);

			values.put("level", item.level);
			values.put("nickName", item.nickName);

			values.put("winCount", item.winCount);
			values.put("enemyKillCount", item.enemyKillCount);
			values.put("knifeKillCount", item.knifeKillCount);
			values.put("mineKillCount", item.mineKillCount);
			values.put("headshotCount", item.headshotCount);
			values.put("kd", item.kd);
			values.put("armyRank", item.armyRank);
			// SQLite has no boolean type, so the flag is stored as 1 or 0, and fromCursor treats
			// only 1 as true.
			values.put("hasGameData", item.hasGameData ? 1 : 0);
			return values;
		}

		@Override
		public GameAreaEx fromCursor(Cursor c)
		{
			GameAreaEx find = new GameAreaEx();
			// getColumnIndex gives -1 for a column that is absent from the query, so fromCursor
			// expects the cursor to carry every column it reads.
			find.uuid = c.getString(c.getColumnIndex("uuid"));
			find.areaName = c.getString(c.getColumnIndex("areaName"));
			find.areaId = c.getInt(c.getColumnIndex("areaId"));
			find.privacy = c.getInt(c.getColumnIndex("privacy"));
			long lastLogin = c.getLong(c.getColumnIndex("lastLoginTime"));
			find.lastLoginTime = new Date(lastLogin);
			find.level = c.getInt(c.getColumnIndex("level"));
			find.nickName = c.getString(c.getColumnIndex("nickName"));
			find.winCount = c.getInt(c.getColumnIndex("winCount"));
			find.enemyKillCount = c.getInt(c.getColumnIndex("enemyKillCount"));
			find.knifeKillCount = c.getInt(c.getColumnIndex("knifeKillCount"));
			find.mineKillCount = c.getInt(c.getColumnIndex("mineKillCount"));
			find.headshotCount = c.getInt(c.getColumnIndex("headshotCount"));
			find.kd = c.getFloat(c.getColumnIndex("kd"));
			find.armyRank = c.getString(c.getColumnIndex("armyRank"));
			find.hasGameData = c.getInt(c.getColumnIndex("hasGameData")) == 1 ? true : false;
			return find;
		}

		/**
		 * Each column name here must match a key written by toValues. _id is an autoincrement key
		 * that neither mapping method reads or writes.
		 */
		@Override
		public void onCreateTable(SQLiteDatabase db)
		{
			StringBuilder builder = new StringBuilder();
			builder.append("CREATE TABLE IF NOT EXISTS GameAreaEx");
			builder.append("(_id INTEGER PRIMARY KEY AUTOINCREMENT,").append("uuid text,");
			builder.append("areaName TEXT,");
			builder.append("areaId INTEGER,");
			builder.append("lastLoginTime INTEGER,");
			builder.append("privacy INTEGER,");
			builder.append("level INTEGER,");
			builder.append("nickName TEXT,");
			builder.append("winCount INTEGER,");
			builder.append("enemyKillCount INTEGER,");
			builder.append("knifeKillCount INTEGER,");
			builder.append("mineKillCount INTEGER,");
			builder.append("headshotCount INTEGER,");
			builder.append("kd INTEGER,");
			builder.append("armyRank TEXT,");
			builder.append("hasGameData INTEGER)");
			db.execSQL(builder.toString());
		}

		@Override
		public void onDropTable(SQLiteDatabase db)
		{
			db.execSQL("DROP TABLE IF EXISTS GameAreaEx");
		}

		/**
		 * An upgrade drops and recreates the table, so every stored row is lost, whatever the old
		 * and new version numbers are.
		 */
		@Override
		public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			onDropTable(db);
			onCreateTable(db);
		}

		@Override
		public boolean isGlobalTable()
		{
			return false;
		}

		@Override
		public String getTableName()
		{
			return "GameAreaEx";
		}
	}
}
