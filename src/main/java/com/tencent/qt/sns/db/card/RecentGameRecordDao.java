/*
 * Reads, deletes and saves RecentGameRecord rows for a given uuid and area by passing
 * RecentGameRecord.helper and a WHERE clause to the BaseDao operations.
 */
package com.tencent.qt.sns.db.card;

import android.content.Context;

import com.tencent.qt.sns.db.chat.BaseDao;

import java.util.List;

/**
 * 近期 游戏
 */
public class RecentGameRecordDao extends BaseDao {
    public RecentGameRecordDao(Context context, long uuid) {
        super(context, uuid);
    }
    
    public List<RecentGameRecord> queryByUuidAndArea(String uuid,int areaId) {
        // quotes are doubled so the uuid stays inside the SQL literal
        final String selection= "uuid = '"+String.valueOf(uuid).replace("'", "''")+"' and areaId = "+areaId;
        return queryList(RecentGameRecord.helper, null, selection, null, null);
    }

    public void deleteByUuidAndArea(String uuid,int areaId) { 
        // Uses the same selection as the query, so delete removes exactly the rows
        // queryByUuidAndArea would return; a null uuid becomes the text null.
        final String selection= "uuid = '"+String.valueOf(uuid).replace("'", "''")+"' and areaId = "+areaId;
       delete(RecentGameRecord.helper, selection, null);
    }

    public void saveAll(List<RecentGameRecord> userList) {
        bulkInsert(RecentGameRecord.helper, userList);
    }
}
