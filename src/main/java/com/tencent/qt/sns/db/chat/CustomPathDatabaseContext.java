/*
 * Redirects database file lookups to a chosen directory while delegating everything else to the
 * wrapped context. DatabaseHelper hands it to SQLiteOpenHelper for per-user databases, so user.db
 * is placed under that user's directory.
 */
package com.tencent.qt.sns.db.chat;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.common.log.TLog;

import java.io.File;

public class CustomPathDatabaseContext extends ContextWrapper
{
    private String dirPath;

    public CustomPathDatabaseContext(Context base, String path)
    {
        super(base);
        this.dirPath = path;
    }

    @Override
    public File getDatabasePath(String name)
    {
        File result = new File(this.dirPath + File.separator + name);
        // Missing parent directories are created on each lookup, before the database is opened.
        if (!result.getParentFile().exists()) {
            boolean bOk = result.getParentFile().mkdirs();
            // A failed mkdirs is only logged; the path is still returned.
            if (!bOk)
                TLog.d("CustomPathDatabaseContext", "mkdirs error");
        }
        return result;
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory)
    {
        // Both overloads open the file at the path from getDatabasePath, so the directory check
        // runs on every open.
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler)
    {
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name).getAbsolutePath(), factory);
    }
}
