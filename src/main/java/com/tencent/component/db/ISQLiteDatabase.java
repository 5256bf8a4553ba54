package com.tencent.component.db;

import android.database.Cursor;

/**
 * The database of an {@link EntityManagerFactory}, as handed to its update listener.
 */
public interface ISQLiteDatabase {

    void execSQL(String sql);

    void execSQL(String sql, Object[] bindArgs);

    Cursor rawQuery(String sql, String[] selectionArgs);
}
