/*
 * Stores and queries GunRank rows per uuid and area, and each selection separates current records
 * (type 0) from history records (type 1). save and saveAll only insert and never replace, so
 * keeping a single current record depends on calling deleteCurrent before saving a new one. uuid
 * values pass through String.valueOf and are then escaped with sqlEscapeString, while areaId is
 * concatenated as a number.
 */
package com.tencent.qt.sns.db.card;

import android.content.Context;
import android.database.DatabaseUtils;

import com.tencent.qt.sns.db.chat.BaseDao;

import java.util.List;

public class GunRankDao extends BaseDao{
    public GunRankDao(Context context, long userId) {
        super(context, userId);
    }
    /**
     * The stored type is whatever the GunRank carries, so a record saved with type 1 shows up in
     * findHistory rather than in findCurrent.
     */
    public void save(GunRank json){
        insert(GunRank.TABLE_HELPER, json);
    }
    public void saveAll(List<GunRank> list){
        bulkInsert(GunRank.TABLE_HELPER, list);
    }
    public List<GunRank> findHistory(String uuid, int areaId) {
      	 String selection = "uuid = " + DatabaseUtils.sqlEscapeString(String.valueOf(uuid)) + " and areaId = " + areaId + " and type =1";
         return queryList(GunRank.TABLE_HELPER, null, selection, null, null);
    }
    
    public void deleteHistory(String uuid, int areaId) {
       	 String where = "uuid = " + DatabaseUtils.sqlEscapeString(String.valueOf(uuid)) + " and areaId = " + areaId + " and type =1";
        delete(GunRank.TABLE_HELPER, where, null);
    }
    
    /**
     * Uses queryOne, so when several type 0 rows exist for the pair, only one of them is returned.
     */
    public GunRank findCurrent(String uuid, int areaId) {
       	 String selection = "uuid = " + DatabaseUtils.sqlEscapeString(String.valueOf(uuid)) + " and areaId = " + areaId + " and type =0";
         return queryOne(GunRank.TABLE_HELPER, null, selection, null, null);
    }
    
    public void deleteCurrent(String uuid, int areaId) {
       	 String where = "uuid = " + DatabaseUtils.sqlEscapeString(String.valueOf(uuid)) + " and areaId = " + areaId + " and type =0";
        delete(GunRank.TABLE_HELPER, where, null);
    }
}
