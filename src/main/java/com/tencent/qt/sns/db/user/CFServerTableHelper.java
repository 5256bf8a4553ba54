/*
 * Converts CFServer objects to and from rows of the global tblServer table and manages that
 * table's SQL lifecycle. The schema has id, name and isp columns, but the converters map only id
 * and name, so isp stays NULL for rows written here and is never read back.
 */
package com.tencent.qt.sns.db.user;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.qt.sns.db.chat.TableHelper;

class CFServerTableHelper implements TableHelper {
	@Override
	public ContentValues toValues(Object model) {
		return this.toContentValues((CFServer) model);
	}

	@Override
	public Object fromCursor(Cursor cursor) {
		return this.toServer(cursor);
	}

	@Override
	public void onCreateTable(SQLiteDatabase db) {
		StringBuffer sb = new StringBuffer();
		sb.append("CREATE TABLE IF NOT EXISTS ");
		sb.append(this.getTableName());
		// The closing parenthesis is appended along with the isp column, so any new column has to
		// be appended before that last piece.
		sb.append("( _id INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append("id INTEGER,");
		sb.append("name VARCHAR(50),");
		sb.append("isp VARCHAR(50))");
		db.execSQL(sb.toString());
	}

	@Override
	public void onDropTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + this.getTableName());
	}

	@Override
	public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The table is dropped and rebuilt on every upgrade, discarding stored rows, and only
		// after that is the static server list on CFServer reset.
		this.onDropTable(db);
		this.onCreateTable(db);

		CFServer.servers = null; // 清空默认的服务器
	}

	@Override
	public String getTableName() {
		return "tblServer";
	}

	@Override
	public boolean isGlobalTable() {
		return true;
	}

	public ContentValues toContentValues(CFServer model) {
		ContentValues v = new ContentValues();
		v.put("id", model.getId());
		v.put("name", model.getName());
		return v;
	}

	public CFServer toServer(Cursor cursor) {
		CFServer model = new CFServer();
		model.setId(cursor.getInt(cursor.getColumnIndex("id")));
		model.setName(cursor.getString(cursor.getColumnIndex("name")));
		return model;
	}

}
