/*
 * Stores objects as rows of default_pool keyed by string, with Java serialization turning them
 * into bytes and back. Every method that touches the database is synchronized on the pool, so
 * reads and writes from different threads run one at a time. Failures are logged and swallowed:
 * put then leaves the key's rows as they were, remove may leave them partly deleted, and get
 * returns null.
 */
package com.tencent.tgp.cache.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.common.log.TLog;
import com.tencent.tgp.cache.impl.SerializablePool;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Collection;

/**
 * The pool kept in table default_pool of {@link PoolDbHelper}'s database: each key has one row
 * holding its object serialized. Objects that are not Serializable are not stored.
 */
public class DbPool implements SerializablePool<Object> {

    private static final String TAG = "DbPool";
    private static final String TABLE = "default_pool";

    private final PoolDbHelper helper;

    public DbPool(Context context) {
        helper = new PoolDbHelper(context);
    }

    @Override
    public synchronized void put(String key, Object obj) {
        if (key == null) {
            return;
        }
        // A null object passes this check and goes on to buildContentValues.
        if (obj != null && !(obj instanceof Serializable)) {
            TLog.e(TAG, "not serializable, not stored: " + key + " " + obj.getClass().getName());
            return;
        }
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            // Delete and insert share one transaction, so the key ends with exactly one row, or
            // keeps its old row if anything fails before setTransactionSuccessful.
            db.beginTransaction();
            try {
                db.delete(TABLE, "key=?", new String[]{key});
                db.insert(TABLE, null, PoolTableV3.buildContentValues(key, (Serializable) obj, 0));
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            TLog.e(TAG, "put " + key + " failed", e);
        }
    }

    @Override
    public Object get(String key) {
        return get(key, null);
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized <T> T get(String key, Class<T> cls) {
        if (key == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            // Reads only the newest row for the key, by highest _id, in case more than one exists.
            cursor = helper.getReadableDatabase().query(TABLE, new String[]{"raw_data"}, "key=?",
                    new String[]{key}, null, null, "_id DESC", "1");
            if (!cursor.moveToFirst()) {
                return null;
            }
            byte[] data = cursor.getBlob(0);
            if (data == null) {
                return null;
            }
            Object obj = new ObjectInputStream(new ByteArrayInputStream(data)).readObject();
            // With a class given, an object of another class yields null rather than a cast error;
            // get(key) passes null and accepts any class.
            return cls == null || cls.isInstance(obj) ? (T) obj : null;
        } catch (Exception e) {
            TLog.e(TAG, "get " + key + " failed", e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public synchronized int remove(Collection<String> keys) {
        if (keys == null) {
            return 0;
        }
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            // Keys are deleted one by one outside a transaction, so a failure leaves the earlier
            // ones removed.
            for (String key : keys) {
                db.delete(TABLE, "key=?", new String[]{key});
            }
        } catch (Exception e) {
            TLog.e(TAG, "remove failed", e);
        }
        // The count is the number of keys passed in, not of rows deleted, and stays the same when
        // a delete failed.
        return keys.size();
    }
}
