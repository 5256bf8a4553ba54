/*
 * Maps Account objects to rows of a single global Account table and back, and owns that table's
 * create, drop and upgrade SQL. toValues and fromCursor only cast and delegate, so the
 * field-to-column pairing lives in toContentValues and toAccount, which must stay in step.
 */
package com.tencent.qt.sns.db.user;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.qt.sns.db.chat.TableHelper;

class AccountTableHelper implements  TableHelper{
	@Override
	public ContentValues toValues(Object model) {
		return toContentValues((Account)model);
	}

	@Override
	public Object fromCursor(Cursor cursor) {
		return toAccount(cursor);
	}

	@Override
	public void onCreateTable(SQLiteDatabase db) {
		// uin and timestamp are declared LONG, which SQLite gives NUMERIC affinity, so the long
		// values are stored as integers.
		db.execSQL("CREATE TABLE IF NOT EXISTS "+ "Account" +"( _id INTEGER PRIMARY KEY AUTOINCREMENT,uin LONG, timestamp LONG)");
	}
	@Override
	public void onDropTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + "Account");
	}
	@Override
	public void onUpgradeTable(SQLiteDatabase db, int oldVersion,int newVersion) {
		// Every upgrade drops the table before recreating it, so all stored account rows are lost
		// whatever the version numbers are.
		this.onDropTable(db);
		this.onCreateTable(db);
	}
	@Override
	public String getTableName() {
		return "Account";
	}
	@Override
	public boolean isGlobalTable() {
		return true;
	}

	public ContentValues toContentValues(Account model){
		ContentValues v = new ContentValues();
		// serverId goes to the uin column and userId to the timestamp column; toAccount reads them
		// back with the same pairing.
		v.put("uin", model.serverId);
		v.put("timestamp", model.userId);
		return v;
	}

	public Account toAccount(Cursor cursor){
		Account model = new Account();
		model.serverId= cursor.getLong(cursor.getColumnIndex("uin"));
		model.userId= cursor.getLong(cursor.getColumnIndex("timestamp"));
		return model;
	}
}
