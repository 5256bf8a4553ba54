/*
 * Opens user.db at schema version 81 and applies each TableHelper's create, upgrade and drop hooks
 * to it. userId 0 selects the global database in the context's default location, and any other id
 * a database under that user's directory. Only helpers whose isGlobalTable matches that choice are
 * touched, so the two table helpers here, both returning false, go only into per-user databases.
 */
package com.tencent.qt.sns.db.chat;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.qt.alg.util.CollectionUtils;
import com.tencent.qt.sns.utils.CDirType;
import com.tencent.qt.sns.utils.CDirectoryManager;

public class DatabaseHelper extends SQLiteOpenHelper
{
    private TableHelper<?>[] tableHelpers;
    private long userId;
    private boolean isGlobalDb;

    public DatabaseHelper(Context context, long userId, TableHelper<?>... tableHelpers)
    {
        // The context has to be chosen before super runs, hence the static getContext helper.
        super(getContext(context, userId), "user.db", null, 81);

        this.tableHelpers = tableHelpers;
        this.userId = userId;
        this.isGlobalDb = (this.userId == 0L);
    }

    public static String getUserDir(long userId) {
        // The user-type directory from CDirectoryManager with the id appended, ending in a slash.
        return CDirectoryManager.getInstance().getDirectoryPath(CDirType.user.value()) + "/" + userId + "/";
    }

    private static Context getContext(Context context, long userId) {
        return userId ==0L? context:new CustomPathDatabaseContext(context, getUserDir(userId));
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // An empty or null helper array creates no tables.
        if (!CollectionUtils.isArrayEmpty(this.tableHelpers)) {
            for (TableHelper tableHelper : this.tableHelpers)
                if (tableHelper.isGlobalTable() == this.isGlobalDb)
                    tableHelper.onCreateTable(db);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (TableHelper tableHelper : this.tableHelpers)
            if (tableHelper.isGlobalTable() == this.isGlobalDb)
                tableHelper.onUpgradeTable(db, oldVersion, newVersion);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Downgrading drops every matching table and recreates it empty, discarding stored rows.
        for (TableHelper tableHelper : this.tableHelpers) {
            if (tableHelper.isGlobalTable() == this.isGlobalDb) {
                tableHelper.onDropTable(db);
            }
        }
        onCreate(db);
    }

    public long getUserId() {
        return this.userId;
    }
}
