/*
 * Database-backed pool of serializable values bound to one table name; it creates its SQLite
 * helper on construction and logs through TLog only while the global debug switch is on.
 */
package com.tencent.common.model.cache.db;

import android.content.Context;

import com.tencent.common.log.TLog;
import com.tencent.common.model.cache.DbPool;
import com.tencent.common.model.cache.PoolManager;

import java.io.Serializable;

/**
 * 对于Db调试，db名字用pool_debug.db
 */
public class SimpleDbPool implements DbPool<Serializable>
{

	private final DbHelper dbHelper;

	private final String tableName;

	public SimpleDbPool(Context context, String tableName) {
		this.tableName = tableName;
		this.dbHelper = new DbHelper(context);
		log("table:" + tableName);
	}

	private void log(String msg) {
		if (PoolManager.getDebug()) {
			TLog.log("SimpleDbPool", msg);
		}
	}

}
