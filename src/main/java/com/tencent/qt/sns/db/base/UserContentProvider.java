/*
 * Serves queries, inserts, updates, deletes and bulk inserts by mapping each URI to one table from
 * a fixed list of table helpers and to one database per user id. onCreate registers a "<table>/#"
 * pattern under the app's authority for each helper, with the helper's array index as its match
 * code, and records the table name under that code. Each data operation is synchronized and reads
 * the URI's trailing number as a user id. An id of 0 selects a shared default database; any other
 * value selects a per-user database, which is reopened when the id changes. After any exception
 * the per-user helper is closed and dropped so the next call reopens it, and a neutral result is
 * returned.
 */
package com.tencent.qt.sns.db.base;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.SparseArray;

import com.tencent.common.log.TLog;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.feedback.UserFeedback;
import com.tencent.qt.sns.activity.user.weapon.StoreItem;
import com.tencent.qt.sns.activity.user.weapon.StoreWeapon;
import com.tencent.qt.sns.db.cache.CacheInfo;
import com.tencent.qt.sns.db.card.GameArea;
import com.tencent.qt.sns.db.card.GameAreaEx;
import com.tencent.qt.sns.db.card.GameCardInfo;
import com.tencent.qt.sns.db.card.GunRank;
import com.tencent.qt.sns.db.card.HistoryBattleRecord;
import com.tencent.qt.sns.db.card.RecentGameRecord;
import com.tencent.qt.sns.db.card.TodayBattleRecord;
import com.tencent.qt.sns.db.chat.Conversation;
import com.tencent.qt.sns.db.chat.DatabaseHelper;
import com.tencent.qt.sns.db.chat.Message;
import com.tencent.qt.sns.db.chat.TableHelper;
import com.tencent.qt.sns.db.mission.Mission;
import com.tencent.qt.sns.db.news.NewsInfo;
import com.tencent.qt.sns.db.user.Account;
import com.tencent.qt.sns.db.user.BattleFlow;
import com.tencent.qt.sns.db.user.CFServer;
import com.tencent.qt.sns.db.user.CheckUserMessage;
import com.tencent.qt.sns.db.user.GameFriend;
import com.tencent.qt.sns.db.user.HeroVideo;
import com.tencent.qt.sns.db.user.InviteCFFriend;
import com.tencent.qt.sns.db.user.InviteQQFriend;
import com.tencent.qt.sns.db.user.KeyValue;
import com.tencent.qt.sns.db.user.RecommendQQMessage;
import com.tencent.qt.sns.db.user.UidPairDAO;
import com.tencent.qt.sns.db.user.User;

public class UserContentProvider extends ContentProvider {
	/**
	 * Each helper's position in this array becomes its URI match code and its key in tableNames,
	 * and the whole array is handed to every DatabaseHelper that is created.
	 */
	public static final TableHelper<?>[] tableHelpers = new TableHelper<?>[] { 
		Conversation.TABLE_HELPER, 
		Message.TABLE_HELPER,
		Account.HELPER,
		User.TABLE_HELPER,
		CheckUserMessage.TABLE_HELPER,
		RecommendQQMessage.TABLE_HELPER,
		GameArea.TABLE_HELPER,
		GameCardInfo.TABLE_HELPER,
		GameFriend.TABLE_HELPER,
		CFServer.HELPER,
		Mission.TABLE,
		
		TodayBattleRecord.helper,
		HistoryBattleRecord.helper,
		
		InviteCFFriend.HELPER,
		InviteQQFriend.tableHelper,
		NewsInfo.HELPER,
		RecentGameRecord.helper,
		UidPairDAO.tableHelper,
		BattleFlow.HELPER,
		CacheInfo.TABLE_HELPER,
		
		HeroVideo.VIDEO_HELPER,
		HeroVideo.ITEM_HELPER,
		KeyValue.tableHelper,
		GunRank.TABLE_HELPER,
		GameAreaEx.TABLE_HELPER,
		StoreItem.TABLE_HELPER,
		StoreWeapon.HELPER,
		UserFeedback.table
	};
	private UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	/**
	 * Maps a match code to a table name; a code with no entry, such as NO_MATCH (-1), yields null.
	 */
	private SparseArray<String> tableNames = new SparseArray<String>();
	/**
	 * Helper for user id 0, created on first use and kept for the provider's lifetime.
	 */
	private DatabaseHelper defaultDbHelper;
	/**
	 * Helper for the most recent non-zero user id only; it is closed and replaced when the id
	 * changes or after any failed operation.
	 */
	private DatabaseHelper userDbHelper;
	
	@Override
	public boolean onCreate() {
		for (int i = 0; i < tableHelpers.length; i++) {
			TableHelper<?> helper = tableHelpers[i];
			// The "#" segment accepts only a number, so a path such as Cache/12345 matches the
			// Cache table, and that same number later picks the user database.
			uriMatcher.addURI(getContext().getString(R.string.db_authority), helper.getTableName() + "/#", i);
			tableNames.put(i, helper.getTableName());
		}
		return true;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		try {
			// parseId throws for a URI whose last segment is not numeric; the catch below turns
			// that into an empty result.
			DatabaseHelper dbHelper = getDbHelper(uri);
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			
			return db.query(getTableName(uri), projection, selection, selectionArgs, null, null, sortOrder);
		} catch (Exception e) {
			TLog.printStackTrace(e);
			// The per-user helper is dropped even when the failure came from the default database,
			// so the next per-user call always reopens its file.
			dropUserDbHelper();
			
			// Returns an empty cursor instead of null, using the requested columns or a single
			// column named "" when projection is null.
			return new MatrixCursor(projection != null ? projection : new String[]{""});  
		}
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		try {
			DatabaseHelper dbHelper = getDbHelper(uri);
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			long id = db.insert(getTableName(uri), null, values);
			
			// The row id is appended after the uid segment, so inserting row 42 through Cache/5
			// returns Cache/5/42; a row that db.insert rejects gives -1 in that place.
			return ContentUris.withAppendedId(uri, id);
			
		} catch (Exception e) {
			TLog.printStackTrace(e);
			dropUserDbHelper();
			// A trailing -1 marks failure, the same value a rejected insert produces on the
			// success path.
			return ContentUris.withAppendedId(uri, -1);
		}
	}

	@Override
	public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
		try {
			DatabaseHelper dbHelper = getDbHelper(uri);
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			return db.delete(getTableName(uri), selection, selectionArgs);
		} catch (Exception e) {
			TLog.printStackTrace(e);
			dropUserDbHelper();
			return 0;
		}
	}

	@Override
	public synchronized int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		try {
			DatabaseHelper dbHelper = getDbHelper(uri);
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			return db.update(getTableName(uri), values, selection, selectionArgs);
		} catch (Exception e) {
			TLog.printStackTrace(e);
			dropUserDbHelper();
			return 0;
		}
	}
	
	@Override
	public synchronized int bulkInsert(Uri uri, ContentValues[] values) {
		try {
			DatabaseHelper dbHelper = getDbHelper(uri);
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			String table = getTableName(uri);
			int count = 0;
			// All rows share one transaction: a row for which insert returns -1 is left out of the
			// count but does not undo the others, so for 3 rows where the second is rejected, 2
			// are committed and 2 is returned.
			db.beginTransaction();
			try {
				for (int i = 0; i < values.length; i++) {
					long id = db.insert(table, null, values[i]);
					if (id >= 0) {
						count++;
					}
				}
				db.setTransactionSuccessful();
			} catch (Exception e) { 
				count = 0;
			} finally {
				db.endTransaction();
			}
			return count;
		} catch (Exception e) {
			TLog.printStackTrace(e);
			dropUserDbHelper();
			return 0;
		}
	}

	/**
	 * Returns the bare table name, not a MIME type string.
	 */
	@Override
	public String getType(Uri uri) {
		return getTableName(uri);
	}
	
	private String getTableName(Uri uri) {
		// Gives NO_MATCH (-1) for paths not registered in onCreate.
		int type = uriMatcher.match(uri);
		return tableNames.get(type);
	}
	
	private DatabaseHelper getDbHelper(Uri uri) {
		long uid = ContentUris.parseId(uri);
		// Id 0 always goes to the shared default database, whatever the table.
		if (uid == 0) {
			if (defaultDbHelper == null)
				defaultDbHelper = new DatabaseHelper(getContext(), 0, tableHelpers);
			return defaultDbHelper;
		} else {
			if (userDbHelper == null) {
				userDbHelper = new DatabaseHelper(getContext(), uid, tableHelpers);
			} else {
				// Only one user database is open at a time; calls that alternate between two uids
				// close and reopen the database on each switch.
				if (userDbHelper.getUserId() != uid) {
					userDbHelper.close();
					userDbHelper = new DatabaseHelper(getContext(), uid, tableHelpers);
				}
			}
			return userDbHelper;
		}
	}

	private void dropUserDbHelper() {
		if (userDbHelper != null) userDbHelper.close();
		userDbHelper = null;
	}

}
