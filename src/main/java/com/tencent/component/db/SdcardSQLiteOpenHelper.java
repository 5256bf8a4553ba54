package com.tencent.component.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.io.File;

/**
 * Opens a database file in a folder of the app's choice (on external storage, say) instead of
 * the app's private database folder.
 */
public class SdcardSQLiteOpenHelper {

    private final String directory;
    private final String fileName;

    private SdcardSQLiteOpenHelper(String directory, String fileName) {
        this.directory = directory;
        this.fileName = fileName;
    }

    public static SdcardSQLiteOpenHelper create(String directory, String fileName) {
        return new SdcardSQLiteOpenHelper(directory, fileName);
    }

    /**
     * Opens (creating if needed) directory/fileName; with no directory, or when it can't be
     * made, the database named dbName in the app's database folder.
     */
    SQLiteDatabase open(Context context, String dbName) {
        if (!TextUtils.isEmpty(directory)) {
            File dir = new File(directory);
            if (dir.exists() || dir.mkdirs()) {
                File file = new File(dir, TextUtils.isEmpty(fileName) ? dbName + ".db" : fileName);
                return SQLiteDatabase.openOrCreateDatabase(file, null);
            }
        }
        return context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
    }

    File file(Context context, String dbName) {
        if (!TextUtils.isEmpty(directory)) {
            return new File(directory, TextUtils.isEmpty(fileName) ? dbName + ".db" : fileName);
        }
        return context.getDatabasePath(dbName);
    }
}
