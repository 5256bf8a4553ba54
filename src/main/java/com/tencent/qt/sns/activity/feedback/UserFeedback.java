/*
 * Pairs a feedback record with the TableHelper that maps it to and from a SQLite row. toValues
 * builds the row to insert, fromCursor rebuilds a record from a query, and the create, drop and
 * upgrade hooks manage the table itself.
 */
package com.tencent.qt.sns.activity.feedback;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.qt.sns.db.chat.TableHelper;

import java.io.Serializable;

/**
 * A feedback text the user wrote, kept in the per-user "UserFeedback" table with the time it was
 * written.
 */
public class UserFeedback implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Filled from the _id column. A new record keeps 0 until FeedbackDao assigns the insert
     * result.
     */
    public int id;
    public String content;
    public long time;

    public static final TableHelper<UserFeedback> table = new TableHelper<UserFeedback>() {
        @Override
        public ContentValues toValues(UserFeedback feedback) {
            // The id is left out, so SQLite's AUTOINCREMENT assigns _id on insert.
            ContentValues values = new ContentValues();
            values.put("content", feedback.content);
            values.put("time", feedback.time);
            return values;
        }

        @Override
        public UserFeedback fromCursor(Cursor cursor) {
            UserFeedback feedback = new UserFeedback();
            feedback.id = cursor.getInt(cursor.getColumnIndex("_id"));
            feedback.content = cursor.getString(cursor.getColumnIndex("content"));
            feedback.time = cursor.getLong(cursor.getColumnIndex("time"));
            return feedback;
        }

        @Override
        public void onDropTable(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS UserFeedback");
        }

        @Override
        public void onCreateTable(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS UserFeedback( _id INTEGER PRIMARY KEY AUTOINCREMENT, content TEXT, time INTEGER)");
        }

        @Override
        public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The create statement uses IF NOT EXISTS, so an upgrade keeps the existing rows and
            // creates the table only when it is missing.
            onCreateTable(db);
        }

        @Override
        public String getTableName() {
            return "UserFeedback";
        }

        @Override
        public boolean isGlobalTable() {
            return false;
        }
    };
}
