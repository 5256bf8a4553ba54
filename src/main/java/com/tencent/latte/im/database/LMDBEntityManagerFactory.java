/*
 * Keeps one wrapper per database name around a database factory opened at version 1 on storage
 * from SdcardSQLiteOpenHelper, and hands out entity managers for it. getInstance is synchronized
 * and caches wrappers by name in a static Hashtable. The constructor builds the underlying factory
 * with updateListener attached. On any database or table version change, that listener drops
 * tables instead of migrating them, so stored rows are lost. dropAllTables reads table names from
 * sqlite_master, skips SQLite's own tables, and calls TableEntity.remove for each name it drops;
 * dropTable drops a single named table.
 */
package com.tencent.latte.im.database;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.tencent.component.db.EntityManager;
import com.tencent.component.db.EntityManagerFactory;
import com.tencent.component.db.ISQLiteDatabase;
import com.tencent.component.db.SdcardSQLiteOpenHelper;
import com.tencent.component.db.entity.TableEntity;
import com.tencent.component.utils.IOUtils;
import com.tencent.component.utils.log.LogUtil;

import java.util.ArrayList;
import java.util.Hashtable;

public class LMDBEntityManagerFactory {
    // SQLite's own tables, never dropped
    private static final ArrayList<String> SYSTEM_TABLES = new ArrayList<>();
    /**
     * Entries are only ever added, by getInstance, so a wrapper stays cached even after
     * deleteDatabase.
     */
    private static Hashtable<String, LMDBEntityManagerFactory> instances = new Hashtable<>();
    private String dbName;
    private EntityManagerFactory entityManagerFactory;
    // Any version change drops the affected tables instead of migrating them
    private EntityManager.UpdateListener updateListener = new EntityManager.UpdateListener() {
        @Override
        public void onDatabaseUpgrade(ISQLiteDatabase database, int oldVersion, int newVersion) {
            LogUtil.i("LMDBEntityManagerFactory", "onDatabaseUpgrade(" + oldVersion + " --> " + newVersion + ")");
            LMDBEntityManagerFactory.dropAllTables(database);
        }

        @Override
        public void onDatabaseDowngrade(ISQLiteDatabase database, int oldVersion, int newVersion) {
            LogUtil.i("LMDBEntityManagerFactory", "onDatabaseDowngrade(" + oldVersion + " --> " + newVersion + ")");
            LMDBEntityManagerFactory.dropAllTables(database);
        }

        @Override
        public void onTableUpgrade(ISQLiteDatabase database, String tableName, int oldVersion, int newVersion) {
            LogUtil.i("LMDBEntityManagerFactory", "onTableUpgrade(" + oldVersion + " --> " + newVersion + ",tableName:" + tableName + ")");
            LMDBEntityManagerFactory.dropTable(database, tableName);
        }

        @Override
        public void onTableDowngrade(ISQLiteDatabase database, String tableName, int oldVersion, int newVersion) {
            LogUtil.i("LMDBEntityManagerFactory", "onTableDowngrade(" + oldVersion + " --> " + newVersion + ",tableName:" + tableName + ")");
            LMDBEntityManagerFactory.dropTable(database, tableName);
        }
    };

    static {
        SYSTEM_TABLES.add("sqlite_master");
        SYSTEM_TABLES.add("sqlite_sequence");
        SYSTEM_TABLES.add("sqlite_temp_master");
    }

    private static void dropTable(ISQLiteDatabase database, String tableName) {
        // A null database or an empty name does nothing, and IF EXISTS makes dropping an absent
        // table a no-op.
        if (database != null && !TextUtils.isEmpty(tableName)) {
            database.execSQL("DROP TABLE IF EXISTS " + tableName);
        }
    }

    private static void dropAllTables(ISQLiteDatabase database) {
        Cursor cursor = null;
        if (database != null) {
            try {
                // Only rows of type 'table' are listed, so views, indexes and triggers are not
                // dropped by name here.
                cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type ='table'", null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        // Each row has its own try, so one failing drop is logged and the loop
                        // moves on to the remaining tables.
                        try {
                            String tableName = cursor.getString(0);
                            if (!TextUtils.isEmpty(tableName) && !SYSTEM_TABLES.contains(tableName)) {
                                database.execSQL("DROP TABLE IF EXISTS " + tableName);
                                TableEntity.remove(tableName);
                            }
                        } catch (Throwable throwable) {
                            LogUtil.e("LMDBEntityManagerFactory", throwable.getMessage(), throwable);
                        }
                    }
                }
            } finally {
                // Runs whether or not the query or loop throws, so the cursor is released before
                // any exception leaves this method.
                IOUtils.closeQuietly(cursor);
            }
        }
    }

    public static synchronized LMDBEntityManagerFactory getInstance(Context context, String dbName, String storageDir, String storageName) {
        // Null and empty names both map to "user_default", so getInstance(ctx, null, ...) and
        // getInstance(ctx, "", ...) return the same wrapper.
        if (TextUtils.isEmpty(dbName)) {
            dbName = "user_default";
        }
        // When the name is already cached, the storageDir and storageName of this call are ignored
        // and the first caller's storage is kept.
        LMDBEntityManagerFactory factory = instances.get(dbName);
        if (factory == null) {
            factory = new LMDBEntityManagerFactory(context, dbName, storageDir, storageName);
            instances.put(dbName, factory);
        }
        return factory;
    }

    private LMDBEntityManagerFactory(Context context, String dbName, String storageDir, String storageName) {
        this.dbName = dbName;
        initFactory(context, dbName, storageDir, storageName);
    }

    private void initFactory(Context context, String dbName, String storageDir, String storageName) {
        // The fixed version 1 is what gets compared against the stored version when the listener's
        // upgrade and downgrade callbacks are chosen.
        this.entityManagerFactory = EntityManagerFactory.getInstance(context, 1, dbName, SdcardSQLiteOpenHelper.create(storageDir, storageName), this.updateListener);
    }

    public <T> EntityManager<T> getEntityManager(Class<T> cls, String tableName) {
        return this.entityManagerFactory.getEntityManager(cls, tableName);
    }

    public void deleteDatabase() {
        this.entityManagerFactory.deleteDatabase(this.dbName);
    }
}
