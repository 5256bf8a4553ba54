/*
 * Opens a SQLite database at schema version 1 that holds one settings table of text key-value rows
 * per uin, with an index on key.
 */
package com.tencent.common.settings;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.common.log.TLog;

public class SettingDBHelper extends SQLiteOpenHelper {

    public SettingDBHelper(Context context) {
        super(context, "qtl_setting.db", null, 1);
    }

    /**
     * Errors are printed and swallowed, so if the index statement fails the table is left without
     * that index.
     */
    public void onCreate(SQLiteDatabase db) {
        try {
            String sql = "CREATE TABLE if not exists "
                + "settings ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uin TEXT,"
                + "key TEXT,"
                + "value TEXT,"
                + "last_modify TIMESTAMP"
                + ");";
            db.execSQL(sql);
            sql = "CREATE INDEX setting_key_idx ON settings (key) ";
            db.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * A downgrade throws away all stored settings: the table is dropped and onCreate recreates it
     * empty.
     */
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            db.execSQL("DROP TABLE " + "settings");
            onCreate(db);
        } catch (Exception e) {
            TLog.logException(e);
        }
    }
}
