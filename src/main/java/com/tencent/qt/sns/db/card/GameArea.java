/*
 * Describes one game area linked to a player uuid, with a name, privacy value and last login time.
 * Two areas are equal when their uuid and areaId match, whatever the other fields hold. The nested
 * helper maps areas to the GameArea table, and that table is dropped and recreated on any upgrade.
 */
package com.tencent.qt.sns.db.card;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.qt.sns.db.chat.TableHelper;

import java.io.Serializable;
import java.util.Date;

/*
 * 大区信息类
 */
@Deprecated
public class GameArea implements Serializable{

    public static final TableHelper<GameArea> TABLE_HELPER = new GameAreaHelper();
    
	/**uuid*/
	public String uuid;
	/**大区名称 */
	public String areaName;
	/**大区ID */
	public long areaId = -1;
	
	public int privacy;
	
	public Date lastLoginTime;
	
	@Override
	public String toString() {
		return String.format("uuid=%s,areaId=%d,areaNmae=%s,privacy = %d", uuid, areaId, areaName, privacy);
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) (areaId ^ (areaId >>> 32));
		result = prime * result + ((uuid == null) ? 0 : uuid.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		GameArea other = (GameArea) obj;
		if (areaId != other.areaId)
			return false;
		if (uuid == null) {
			if (other.uuid != null)
				return false;
		} else if (!uuid.equals(other.uuid))
			return false;
		return true;
	}
	
	public static class GameAreaHelper implements TableHelper {

		@Override
		public boolean isGlobalTable() {
			return false;
		}

		@Override
		public ContentValues toValues(Object obj) {
			return toValues((GameArea) obj);
		}

		@Override
		public Object fromCursor(Cursor cursor) {
			return readArea(cursor);
		}

		@Override
		public void onCreateTable(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE IF NOT EXISTS " + getTableName() 
					+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT" 
					+ ",uuid text"
					+ ",areaName TEXT"
					+ ",areaId INTEGER"
					+ ",lastLoginTime INTEGER"
					+ ",privacy INTEGER)");
		}
		
		@Override
		public void onDropTable(SQLiteDatabase db) {
			db.execSQL("DROP TABLE IF EXISTS " + getTableName());
		}

		@Override
		public void onUpgradeTable(SQLiteDatabase db, int oldVersion,
				int newVersion) {
			// Every version change discards all stored areas, whatever the old version was.
			onDropTable(db);
			onCreateTable(db);
		}

		@Override
		public String getTableName() {
			return "GameArea";
		}
		
		public ContentValues toValues(GameArea area) {
			ContentValues values = new ContentValues();
	    	values.put("uuid", area.uuid);
	    	values.put("areaName", area.areaName);
	    	values.put("areaId", area.areaId);
	    	values.put("privacy", area.privacy);
	    	// A null lastLoginTime is stored as 0 and reads back as the epoch Date, not as null.
	    	values.put("lastLoginTime", area.lastLoginTime != null ? area.lastLoginTime.getTime() : 0);
	    	return values;
		}
		
		/**
		 * Always builds a Date, so lastLoginTime is never null after a read.
		 */
		public GameArea readArea(Cursor cursor) {
			GameArea area = new GameArea();
			area.uuid = cursor.getString(cursor.getColumnIndex("uuid"));
			area.areaName = cursor.getString(cursor.getColumnIndex("areaName"));
			area.areaId = cursor.getLong(cursor.getColumnIndex("areaId"));
			area.privacy = cursor.getInt(cursor.getColumnIndex("privacy"));
			long lastLoginTime = cursor.getLong(cursor.getColumnIndex("lastLoginTime"));
			
			area.lastLoginTime = new Date(lastLoginTime);
			return area;
		}
	}
}
