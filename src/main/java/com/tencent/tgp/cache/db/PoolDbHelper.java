/*
 * Creates and rebuilds the SQLite schema behind the cache: a default_pool table of serialized
 * entries indexed by key, and a pool_stat table with per-key query counters. SQLiteOpenHelper
 * calls onCreate when the database file is new, and onUpgrade or onDowngrade when the stored
 * version differs from 3. Both of those drop the two tables and rerun onCreate, so any version
 * change discards all cached rows.
 */
package com.tencent.tgp.cache.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.common.log.TLog;
import com.tencent.tgp.cache.PoolManager;

/**
 * 创建/升级 数据库
 */
public class PoolDbHelper extends SQLiteOpenHelper{

    public PoolDbHelper(Context context) {
        // Debug builds open a separate file, so debug and release data stay apart. Changing the
        // version number 3 triggers the drop-and-rebuild path below on the next open.
        super(context, PoolManager.isDebug() ? "pool_debug.db" : "pool.db", null, 3);
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS default_pool("
                    + " _id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "name TEXT,"
                    + "key TEXT,"
                    + "raw_data BLOB,"
                    + "raw_data_hash INTEGER,"
                    + "size INTEGER,"
                    + "ext1 TEXT,"
                    + "ext2 TEXT,"
                    + "ext3 INTEGER,"
                    + "ext4 INTEGER,"
                    + "last_modify TIMESTAMP,"
                    + "delete_flag BOOLEAN"
                    + ")");
            // The statements run in order inside one try, so an exception from any of them skips
            // the rest and is only logged.
            db.execSQL("CREATE INDEX pool_key_index on default_pool (key)");
            db.execSQL("CREATE TABLE IF NOT EXISTS pool_stat(" +
                    " _id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "_table TEXT,"
                    + "key TEXT,"
                    + "query_count INTEGER,"
                    + "last_query TIMESTAMP,"
                    + "ext1 TEXT,"
                    + "ext2 TEXT,"
                    + "ext3 INTEGER,"
                    + "ext4 INTEGER"
                    + ")");
        } catch (Exception e) {
            TLog.printStackTrace(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try{
            // Rows are not migrated: both tables are dropped, losing their contents, and then
            // rebuilt through onCreate.
            db.execSQL("DROP TABLE default_pool");
            db.execSQL("DROP TABLE pool_stat");
            onCreate(db);
        }catch(Exception e){
            TLog.printStackTrace(e);
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try{
            // A downgrade takes the same drop-and-recreate path as an upgrade, so opening the
            // database with an older version number rebuilds it instead of failing.
            db.execSQL("DROP TABLE default_pool");
            db.execSQL("DROP TABLE pool_stat");
            onCreate(db);
        }catch(Exception e){
            TLog.printStackTrace(e);
        }
    }

}
