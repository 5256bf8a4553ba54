/*
 * Maps a news entry, an id and a URL, to the per-user News table through HELPER. toContentValues
 * writes only newsId and newsUrl, so SQLite assigns _id on insert, and fromCursor reads it back
 * into rowId. NewsDao.clearOld relies on those increasing ids to find the newest rows.
 */
package com.tencent.qt.sns.db.news;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.qt.sns.db.chat.TableHelper;

public class NewsInfo {
	public static final TableHelper<NewsInfo> HELPER = new NewsInfoHelper();
	public String newsUrl;
	public String newsId;
	/**
	 * Set only when read from the database; 0 on a new object.
	 */
	public int rowId;

	static class NewsInfoHelper implements TableHelper {

		@Override
		public String getTableName() {
			return "News";
		}

		@Override
		public boolean isGlobalTable() {
			return false;
		}

		@Override
		public void onCreateTable(SQLiteDatabase sdb) {
			String sqlString = "CREATE TABLE IF NOT EXISTS " + getTableName() + "( _id INTEGER PRIMARY KEY AUTOINCREMENT,newsId TEXT,newsUrl TEXT)";
			sdb.execSQL(sqlString);
		}

		@Override
		public void onUpgradeTable(SQLiteDatabase sdb, int oldVersion, int newVersion) {
			// Any version change drops and recreates the table, losing stored entries.
			onDropTable(sdb);
			onCreateTable(sdb);
		}

		@Override
		public void onDropTable(SQLiteDatabase sdb) {
			String sqlString = "DROP TABLE IF EXISTS " + getTableName();
			sdb.execSQL(sqlString);
		}

		@Override
		public ContentValues toValues(Object object) {
			return toContentValues((NewsInfo) object);
		}

		public ContentValues toContentValues(NewsInfo object) {
			ContentValues ret = new ContentValues();
			ret.put("newsUrl", object.newsUrl);
			ret.put("newsId", object.newsId);
			return ret;
		}

		public NewsInfo fromCursor(Cursor c) {
			NewsInfo r = new NewsInfo();
			r.newsUrl = c.getString(c.getColumnIndex("newsUrl"));
			r.newsId = c.getString(c.getColumnIndex("newsId"));
			r.rowId = c.getInt(c.getColumnIndex("_id"));
			return r;
		}

	}

}
