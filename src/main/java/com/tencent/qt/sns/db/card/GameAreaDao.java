/*
 * Saves, finds and deletes GameArea rows by player uuid through BaseDao.
 */
package com.tencent.qt.sns.db.card;

import android.content.Context;

import com.tencent.qt.sns.db.chat.BaseDao;

import java.util.List;

public class GameAreaDao extends BaseDao {
	
    public GameAreaDao(Context context, long userId) {
        super(context, userId);
    }
	
	public void saveAll(List<GameArea> areas) {
		// Only adds rows; existing rows for the same uuid stay, so calling this twice stores
		// duplicates unless deleteByUuid runs first.
		bulkInsert(GameArea.TABLE_HELPER, areas);
	}
	
	public List<GameArea> findByUuid(String uuid) {
		// quotes are doubled so the uuid stays inside the SQL literal
		String whereClause = "uuid = '" + String.valueOf(uuid).replace("'", "''") + "'";
		return queryList(GameArea.TABLE_HELPER, null, whereClause, null, null);
	}
	
	public void deleteByUuid(String uuid) {
		// String.valueOf turns a null uuid into the text null, so only rows holding that literal
		// are deleted.
		String whereClause = "uuid = '" + String.valueOf(uuid).replace("'", "''") + "'";
		delete(GameArea.TABLE_HELPER, whereClause, null);
	}
}
