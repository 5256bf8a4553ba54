package com.tencent.qt.sns.db.comment;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The comments one account has marked up ("zan"), kept per uin in a local database, so a
 * loaded comment can show whether this account already liked it.
 */
public class CommentUpDb extends SQLiteOpenHelper {
	private static final String DB_NAME = "comment_up.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE = "comment_up";

	private final String uin;

	public CommentUpDb(Context context, long uin) {
		super(context, DB_NAME, null, DB_VERSION);
		this.uin = Long.toString(uin);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
				+ " (uin TEXT NOT NULL, comment_id TEXT NOT NULL, PRIMARY KEY (uin, comment_id))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

	public boolean isUp(String commentId) {
		if (commentId == null) {
			return false;
		}
		Cursor cursor = null;
		try {
			cursor = getReadableDatabase().query(TABLE, new String[] { "comment_id" },
					"uin = ? AND comment_id = ?", new String[] { uin, commentId }, null, null, null);
			return cursor.moveToFirst();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
