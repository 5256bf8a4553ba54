/*
 * Saves, finds and deletes a player's today and history battle records in one area through
 * BaseDao. Today records are also keyed by a day number derived from a Date.
 */
package com.tencent.qt.sns.db.card;

import android.content.Context;

import com.tencent.qt.sns.db.chat.BaseDao;

import java.util.Date;

public class BattleRecordDao extends BaseDao {

	public BattleRecordDao(Context context, long id) {
		super(context, id);
	}
	
	public void saveToday(TodayBattleRecord record) {
		insert(TodayBattleRecord.helper, record);
	}
	
	public TodayBattleRecord getToday(String uuid, int areaId, Date date) {
		// Counts whole UTC days since the epoch, not local days: a time of 129600000 ms (1.5 days)
		// gives day 1.
		long day = date.getTime() / (24 * 60 * 60 * 1000);
		// quotes are doubled so the uuid stays inside the SQL literal
		String whereClause = "today_day" + " = " + day + " and " + "uuid = '" + String.valueOf(uuid).replace("'", "''") + "' and areaId = " + areaId;
		return queryOne(TodayBattleRecord.helper, null, whereClause, null, null);
	}

	/**
	 * Removes the player's today records in this area for every day, not only the current one.
	 */
	public void deleteToday(String uuid, int areaId) {
		String whereClause = "uuid = '" + String.valueOf(uuid).replace("'", "''") + "' and areaId = " + areaId;
		delete(TodayBattleRecord.helper, whereClause, null);
	}
	
	public void saveHistory(HistoryBattleRecord record) {
		insert(HistoryBattleRecord.helper, record);
	}
	
	public HistoryBattleRecord getHistory(String uuid, int areaId) {
		String whereClause = "uuid = '" + String.valueOf(uuid).replace("'", "''") + "' and areaId = " + areaId;
		return queryOne(HistoryBattleRecord.helper, null, whereClause, null, null);
	}
	
	public void deleteHistory(String uuid, int areaId) {
		String whereClause = "uuid = '" + String.valueOf(uuid).replace("'", "''") + "' and areaId = " + areaId;
		delete(HistoryBattleRecord.helper, whereClause, null);
	}
}
