/*
 * Creates the SQLite database for the pools at schema version 3 and picks a debug file name when
 * the global debug switch is on. Creating the schema builds a pool table indexed on key and a
 * query statistics table. Any version change, up or down, drops both tables and runs onCreate
 * again, so stored rows do not survive it. Each schema method logs exceptions through TLog instead
 * of throwing them.
 */
package com.tencent.common.model.cache.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.common.log.TLog;
import com.tencent.common.model.cache.PoolManager;

public class DbHelper extends SQLiteOpenHelper {

	public DbHelper(Context context) {
		// The file name is chosen when the helper is built, so changing the debug switch later
		// does not move an existing helper to the other file.
		super(context, PoolManager.getDebug() ? "pool_debug.db" : "pool.db", null, 3);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			db.execSQL("CREATE TABLE IF NOT EXISTS default_pool( _id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,key TEXT,raw_data BLOB,raw_data_hash INTEGER,size INTEGER,ext1 TEXT,ext2 TEXT,ext3 INTEGER,ext4 INTEGER,last_modify TIMESTAMP,delete_flag BOOLEAN)");

			db.execSQL("CREATE INDEX pool_key_index on default_pool (key)");

			db.execSQL("CREATE TABLE IF NOT EXISTS pool_stat( _id INTEGER PRIMARY KEY AUTOINCREMENT,_table TEXT,key TEXT,query_count INTEGER,last_query TIMESTAMP,ext1 TEXT,ext2 TEXT,ext3 INTEGER,ext4 INTEGER)");
		} catch (Exception e) {
			TLog.logException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			// If a drop fails, control jumps to the catch, and the later drop and the recreate are
			// skipped.
			db.execSQL("DROP TABLE default_pool");
			db.execSQL("DROP TABLE pool_stat");
			onCreate(db);
		} catch (Exception e) {
			TLog.logException(e);
		}
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			db.execSQL("DROP TABLE default_pool");
			db.execSQL("DROP TABLE pool_stat");
			onCreate(db);
		} catch (Exception e) {
			TLog.logException(e);
		}
	}

}
