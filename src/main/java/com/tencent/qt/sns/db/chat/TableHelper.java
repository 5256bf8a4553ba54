/*
 * Sets the contract each table class fulfils: BaseDao uses the row mapping and table name, and
 * DatabaseHelper uses the schema hooks and isGlobalTable.
 */
package com.tencent.qt.sns.db.chat;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public abstract interface TableHelper<Entity>
{
    public abstract ContentValues toValues(Entity entity);

    public abstract Entity fromCursor(Cursor cursor);

    public abstract void onDropTable(SQLiteDatabase db);

    public abstract void onCreateTable(SQLiteDatabase db);

    public abstract void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion);

    public abstract String getTableName();

    /**
     * True places the table in the database opened with userId 0, false in each per-user database.
     */
    public abstract boolean isGlobalTable();
}
