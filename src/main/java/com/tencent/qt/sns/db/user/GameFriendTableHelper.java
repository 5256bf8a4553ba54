/*
 * Stores GameFriend records in the GameFriends table, which isGlobalTable reports as not global.
 * The tableName field feeds create, drop and getTableName alike, so they always agree. toValues
 * and fromCursor cast and delegate to toContentValues and toGameFriend, which map the same seven
 * columns by name.
 */
package com.tencent.qt.sns.db.user;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.qt.sns.db.chat.TableHelper;

class GameFriendTableHelper implements TableHelper{
	private String tableName = "GameFriends";

	@Override
	public ContentValues toValues(Object model) {
		return toContentValues((GameFriend)model);
	}

	@Override
	public Object fromCursor(Cursor cursor) {
		return toGameFriend(cursor);
	}

	@Override
	public void onCreateTable(SQLiteDatabase db) {
		// Every data column except uuid and extra is INTEGER; the order here need not match the
		// converters, because values are put and read by column name.
		db.execSQL("CREATE TABLE IF NOT EXISTS "+ tableName +"( _id INTEGER PRIMARY KEY AUTOINCREMENT,uuid TEXT,extra TEXT,areaId INTEGER, dataType  INTEGER, timestamp INTEGER, status INTEGER, gameType INTEGER)");
	}
	@Override
	public void onDropTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + tableName);
	}
	@Override
	public void onUpgradeTable(SQLiteDatabase db, int oldVersion,int newVersion) {
		// Upgrades are an unconditional drop and create, so existing game-friend rows are
		// discarded on any version change.
		this.onDropTable(db);
		this.onCreateTable(db);
	}
	@Override
	public String getTableName() {
		return tableName;
	}
	@Override
	public boolean isGlobalTable() {
		return false;
	}

	public ContentValues toContentValues(GameFriend model){
		ContentValues v = new ContentValues();
		v.put("uuid", model.uuid);
		v.put("extra", model.extra);
		v.put("areaId", model.areaId);
		v.put("dataType", model.dataType);
		v.put("timestamp", model.timestamp);
		v.put("gameType", model.gameType);
		v.put("status", model.status);
		return v;
	}

	public GameFriend toGameFriend(Cursor cursor){
		GameFriend model= new GameFriend();
		// getColumnIndex gives -1 for a column absent from the cursor and the getter then fails,
		// so queries feeding this method need all seven columns.
		model.uuid = cursor.getString(cursor.getColumnIndex("uuid"));
		model.extra = cursor.getString(cursor.getColumnIndex("extra"));
		model.areaId = cursor.getInt(cursor.getColumnIndex("areaId"));
		model.timestamp = cursor.getInt(cursor.getColumnIndex("timestamp"));
		model.dataType = cursor.getInt(cursor.getColumnIndex("dataType"));
		model.gameType =cursor.getInt(cursor.getColumnIndex("gameType"));
		model.status =cursor.getInt(cursor.getColumnIndex("status"));
		return model;
	}
}
