/*
 * Models one mission's step progress and maps it to the per-user Mission table through the TABLE
 * helper. The helper stores only task id, step counts, name, cd key and raw bytes, plus an
 * autoincrement _id that fromCursor reads back into rowId. rowId stays -1 for objects never loaded
 * or inserted, and MissionDao.save uses that to choose between insert and update.
 */
package com.tencent.qt.sns.db.mission;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.qt.sns.db.chat.TableHelper;

public class Mission {
	public static final TableHelper<Mission> TABLE = new MissionHelper();
	public int taskId;
	public int totalStep;
	public int finishedStep = 0;

	public String missionName;
	public String cdKey;
	public byte[] dataBytes;
	public String extraInfo = null;

	public int sortOrder;
	/**
	 * -1 marks a mission with no database row yet; it is package-private so MissionDao and
	 * MissionCenter can set it.
	 */
	int rowId = -1;

	public Mission() {

	}

	/**
	 * Copies rowId and, through copyFrom, taskId, totalStep and finishedStep; every other field
	 * keeps its default.
	 */
	public Mission(Mission m) {
		this.rowId = m.rowId;
		copyFrom(m);
	}

	private void copyFrom(Mission m) {
		this.finishedStep = m.finishedStep;
		this.taskId = m.taskId;
		this.totalStep = m.totalStep;
	}

	/**
	 * A totalStep of 0 never counts as finished; with totalStep 5, a finishedStep of 5 or 6 is
	 * finished and 4 is not.
	 */
	public boolean isFinished() {
		return totalStep != 0 && finishedStep >= totalStep;
	}

	/**
	 * True only past the target, e.g. finishedStep 6 with totalStep 5, but not at exactly 5.
	 */
	public boolean isOverStep() {
		return finishedStep > totalStep;
	}
	
	
	public int reward;
	public int initialStep;
	public int startTime;
	public int endTime;
	
	@Override
	public String toString() {
		return String.format("taskId=%d,totalStep=%d,finishedStep=%d,missionName=%s,cdKey=%s",
				taskId,totalStep,finishedStep,missionName,cdKey);
	}


	static class MissionHelper implements TableHelper {

		@Override
		public String getTableName() {
			return "Mission";
		}

		@Override
		public boolean isGlobalTable() {
			return false;
		}

		@Override
		public void onCreateTable(SQLiteDatabase sdb) {
			// The column is spelled cdkey in lower case; toContentValues and fromCursor use the
			// same spelling.
			String sqlString = "CREATE TABLE IF NOT EXISTS " + getTableName() + "( _id INTEGER PRIMARY KEY AUTOINCREMENT,taskId INTEGER, missionName TEXT, cdkey TEXT, dataBytes blob, totalStep INTEGER, finishedStep INTEGER)";
			sdb.execSQL(sqlString);
		}

		@Override
		public void onUpgradeTable(SQLiteDatabase sdb, int oldVersion, int newVersion) {
			// Dropping and recreating discards all stored progress on any version change.
			onDropTable(sdb);
			onCreateTable(sdb);
		}

		@Override
		public void onDropTable(SQLiteDatabase sdb) {
			String sqlString = "DROP TABLE IF EXISTS " + getTableName();
			sdb.execSQL(sqlString);
		}

		@Override
		public ContentValues toValues(Object object) {
			return toContentValues((Mission) object);
		}

		public ContentValues toContentValues(Mission object) {
			ContentValues ret = new ContentValues();
			ret.put("taskId", object.taskId);
			ret.put("totalStep", object.totalStep);
			ret.put("finishedStep", object.finishedStep);
			ret.put("missionName", object.missionName);
			ret.put("cdkey", object.cdKey);
			ret.put("dataBytes", object.dataBytes);
			return ret;
		}

		public Mission fromCursor(Cursor c) {
			Mission r = new Mission();
			r.rowId = c.getInt(c.getColumnIndex("_id"));
			r.taskId = c.getInt(c.getColumnIndex("taskId"));
			r.totalStep = c.getInt(c.getColumnIndex("totalStep"));
			r.finishedStep = c.getInt(c.getColumnIndex("finishedStep"));
			r.missionName = c.getString(c.getColumnIndex("missionName"));
			r.cdKey = c.getString(c.getColumnIndex("cdkey"));
			r.dataBytes = c.getBlob(c.getColumnIndex("dataBytes"));
			return r;
		}

	}

}
