package com.tencent.component.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.component.db.entity.TableEntity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Opens one database and hands out an {@link EntityManager} for each entity table in it. The
 * database version and every table's version are kept in a table of the database; when one differs from
 * what the app gives, the update listener hears of it before the table is used.
 */
public class EntityManagerFactory {

    private static final String VERSION_TABLE = "_table_versions";
    private static final String DATABASE_ROW = "#database";
    private static final Map<String, EntityManagerFactory> instances = new HashMap<>();

    private final Context context;
    private final String dbName;
    private final SdcardSQLiteOpenHelper helper;
    private final EntityManager.UpdateListener listener;
    private SQLiteDatabase database;
    private final ISQLiteDatabase databaseAccess = new ISQLiteDatabase() {
        @Override
        public void execSQL(String sql) {
            database().execSQL(sql);
        }

        @Override
        public void execSQL(String sql, Object[] bindArgs) {
            database().execSQL(sql, bindArgs);
        }

        @Override
        public Cursor rawQuery(String sql, String[] selectionArgs) {
            return database().rawQuery(sql, selectionArgs);
        }
    };

    /**
     * The factory of the database dbName; made and opened on the first call for that name.
     */
    public static synchronized EntityManagerFactory getInstance(Context context, int version, String dbName,
                                                                SdcardSQLiteOpenHelper helper,
                                                                EntityManager.UpdateListener listener) {
        EntityManagerFactory factory = instances.get(dbName);
        if (factory == null) {
            factory = new EntityManagerFactory(context, version, dbName, helper, listener);
            instances.put(dbName, factory);
        }
        return factory;
    }

    private EntityManagerFactory(Context context, int version, String dbName, SdcardSQLiteOpenHelper helper,
                                 EntityManager.UpdateListener listener) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.dbName = dbName;
        this.helper = helper;
        this.listener = listener;
        open(version);
    }

    private void open(int version) {
        database = helper != null ? helper.open(context, dbName)
                : context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
        database.execSQL("CREATE TABLE IF NOT EXISTS " + VERSION_TABLE + " (name TEXT PRIMARY KEY, version INTEGER)");
        // The database's own version is a row of the version table: the file's user_version is left
        // to the app's other helper that may share the file (the IM store lives in the user's user.db).
        int oldVersion = storedVersion(DATABASE_ROW);
        if (oldVersion > 0 && oldVersion != version && listener != null) {
            if (version > oldVersion) {
                listener.onDatabaseUpgrade(databaseAccess, oldVersion, version);
            } else {
                listener.onDatabaseDowngrade(databaseAccess, oldVersion, version);
            }
        }
        database.execSQL("INSERT OR REPLACE INTO " + VERSION_TABLE + " (name, version) VALUES (?, ?)",
                new Object[]{DATABASE_ROW, version});
    }

    private int storedVersion(String name) {
        Cursor cursor = database().rawQuery("SELECT version FROM " + VERSION_TABLE + " WHERE name=?", new String[]{name});
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        } finally {
            cursor.close();
        }
    }

    synchronized SQLiteDatabase database() {
        if (database == null || !database.isOpen()) {
            database = helper != null ? helper.open(context, dbName)
                    : context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
            database.execSQL("CREATE TABLE IF NOT EXISTS " + VERSION_TABLE + " (name TEXT PRIMARY KEY, version INTEGER)");
        }
        return database;
    }

    /**
     * The manager of the entity class's table; tableName overrides the class's table name when
     * not empty.
     */
    public <T> EntityManager<T> getEntityManager(Class<T> entityClass, String tableName) {
        TableEntity entity = TableEntity.get(entityClass, tableName);
        ensureTable(entity);
        return new EntityManager<>(this, entity);
    }

    /** Creates the table if needed, first telling the listener of a changed table version. */
    synchronized void ensureTable(TableEntity entity) {
        String name = entity.getTableName();
        if (TableEntity.isCreated(name) && tableExists(name)) {
            return;
        }
        SQLiteDatabase db = database();
        int stored = storedVersion(name);
        int version = entity.getVersion();
        if (stored >= 0 && stored != version && listener != null && tableExists(name)) {
            if (version > stored) {
                listener.onTableUpgrade(databaseAccess, name, stored, version);
            } else {
                listener.onTableDowngrade(databaseAccess, name, stored, version);
            }
        }
        db.execSQL(entity.createTableSql());
        db.execSQL("INSERT OR REPLACE INTO " + VERSION_TABLE + " (name, version) VALUES (?, ?)",
                new Object[]{name, version});
        TableEntity.setCreated(name);
    }

    private boolean tableExists(String name) {
        Cursor cursor = database().rawQuery("SELECT 1 FROM sqlite_master WHERE type='table' AND name=?", new String[]{name});
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /**
     * Closes and deletes the database file of this name; the factory opens a new, empty one when
     * next used.
     */
    public synchronized void deleteDatabase(String name) {
        if (database != null && database.isOpen()) {
            database.close();
        }
        database = null;
        File file = helper != null ? helper.file(context, name) : context.getDatabasePath(name);
        SQLiteDatabase.deleteDatabase(file);
    }
}
