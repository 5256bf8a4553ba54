/*
 * Maps User objects to the User table, which isGlobalTable reports as not global, and defines that
 * table's schema and upgrade rule. toValues and fromCursor cast and delegate to toContentValues
 * and toUser, which cover the same 25 data columns; several fields sit under other column names,
 * such as sortLetters in short_name, pictureUrl in picture_url and userTips in tips. Fields
 * outside these columns, like isFirstLogin and the two icon strings, are not persisted and come
 * back at their defaults. A new column has to be added to the CREATE statement and to both
 * converters.
 */
package com.tencent.qt.sns.db.user;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.qt.sns.db.chat.TableHelper;

class UserTableHelper implements TableHelper{
	private String tableName = "User";

	@Override
	public ContentValues toValues(Object model) {
		return toContentValues((User)model);
	}

	@Override
	public Object fromCursor(Cursor cursor) {
		return toUser(cursor);
	}

	@Override
	public void onCreateTable(SQLiteDatabase db) {
		// uin uses the declared type LONG, which SQLite gives NUMERIC affinity and which still
		// keeps long values as integers; the other numeric columns are INTEGER.
		db.execSQL("CREATE TABLE IF NOT EXISTS "+ tableName +"( _id INTEGER PRIMARY KEY AUTOINCREMENT,uin LONG, uuid TEXT,name TEXT,aliasName TEXT,short_name TEXT,sig TEXT,picture_url TEXT,gender INTEGER, user_type  INTEGER, timestamp INTEGER, qt_name TEXT,country TEXT,province TEXT," +
				"city TEXT,birthday TEXT,tips TEXT,integral INTEGER,grade INTEGER,logoPendant INTEGER,minInteral INTEGER,maxInteral INTEGER,head_url TEXT,create_time INTEGER,verifyFlag INTEGER,searchFlag INTEGER)");
	}
	@Override
	public void onDropTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + tableName);
	}
	@Override
	public void onUpgradeTable(SQLiteDatabase db, int oldVersion,int newVersion) {
		// Only databases older than version 0x50 are rebuilt, dropping every stored user; from
		// that version on, the table and its rows are kept as they are.
		if (oldVersion < 0x50) {
			this.onDropTable(db);
			this.onCreateTable(db);
		}
	}
	@Override
	public String getTableName() {
		return tableName;
	}
	@Override
	public boolean isGlobalTable() {
		// Returns false, unlike the account and server helpers, which return true.
		return false;
	}

	public ContentValues toContentValues(User user){
		ContentValues v = new ContentValues();
		v.put("uin", user.uin);
		v.put("name", user.name);
		// sortLetters is stored under short_name and read back from it in toUser.
		v.put("short_name", user.sortLetters);
		v.put("sig", user.sig);
		v.put("picture_url", user.pictureUrl);
		v.put("gender", user.gender);
		v.put("timestamp", user.timestamp);
		v.put("head_url", user.headUrl);
		v.put("create_time", user.creattime);
		v.put("uuid", user.uuid);
		v.put("user_type", user.userType);
		v.put("tips", user.userTips);
		v.put("qt_name", user.qtName);

		v.put("country", user.country);
		v.put("province", user.province);
		v.put("city", user.city);
		// birthday is stored as raw text, so the yyyy-MM-dd form the getters parse survives the
		// round trip.
		v.put("birthday", user.birthday);
		v.put("verifyFlag", user.verifyFlag);
		v.put("searchFlag", user.searchFlag);
		v.put("aliasName", user.aliasName);
		v.put("integral", user.integral);
		v.put("grade", user.grade);
		v.put("logoPendant", user.logoPendant);
		v.put("minInteral", user.minInteral);
		v.put("maxInteral", user.maxInteral);
		return v;
	}

	public User toUser(Cursor cursor){
		User user = new User();
		// Columns are looked up by name, so their order in the cursor does not matter, but a
		// missing column gives index -1 and the getter then fails; queries need all 25 columns.
		user.uin = cursor.getLong(cursor.getColumnIndex("uin"));
		user.name = cursor.getString(cursor.getColumnIndex("name"));
		// A NULL short_name comes back as null here; copyFrom, not this method, restores the #
		// default.
		user.sortLetters = cursor.getString(cursor.getColumnIndex("short_name"));
		user.gender = cursor.getInt(cursor.getColumnIndex("gender"));
		user.timestamp = cursor.getInt(cursor.getColumnIndex("timestamp"));
		user.headUrl = cursor.getString(cursor.getColumnIndex("head_url"));
		user.sig = cursor.getString(cursor.getColumnIndex("sig"));
		user.pictureUrl = cursor.getString(cursor.getColumnIndex("picture_url"));
		user.creattime = cursor.getInt(cursor.getColumnIndex("create_time"));
		user.uuid = cursor.getString(cursor.getColumnIndex("uuid"));
		user.userType = cursor.getInt(cursor.getColumnIndex("user_type"));
		user.userTips =cursor.getString(cursor.getColumnIndex("tips"));
		user.qtName=cursor.getString(cursor.getColumnIndex("qt_name"));

		user.country = cursor.getString(cursor.getColumnIndex("country"));
		user.province = cursor.getString(cursor.getColumnIndex("province"));
		user.city = cursor.getString(cursor.getColumnIndex("city"));
		user.birthday = cursor.getString(cursor.getColumnIndex("birthday"));
		user.verifyFlag =cursor.getInt(cursor.getColumnIndex("verifyFlag"));
		user.searchFlag =cursor.getInt(cursor.getColumnIndex("searchFlag"));
		user.aliasName =cursor.getString(cursor.getColumnIndex("aliasName"));
		user.integral = cursor.getInt(cursor.getColumnIndex("integral"));
		user.grade = cursor.getInt(cursor.getColumnIndex("grade"));
		// logoPendant keeps its -1 default through the round trip, which getPendantIconUrl turns
		// into null.
		user.logoPendant = cursor.getInt(cursor.getColumnIndex("logoPendant"));
		user.minInteral = cursor.getInt(cursor.getColumnIndex("minInteral"));
		user.maxInteral = cursor.getInt(cursor.getColumnIndex("maxInteral"));
		return user;
	}
}
