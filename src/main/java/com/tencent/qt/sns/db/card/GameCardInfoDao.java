/*
 * Stores GameCardInfo rows keyed by uuid and area. save replaces a card by first deleting any row
 * with the same uuid and areaId and then inserting, so repeated saves for one pair do not pile up
 * rows. findByUuidAndArea reads that row back, and both methods concatenate areaId into the clause
 * as a number.
 */
package com.tencent.qt.sns.db.card;

import android.content.Context;
import android.database.DatabaseUtils;

import com.tencent.qt.sns.db.chat.BaseDao;

public class GameCardInfoDao  extends BaseDao{

	public GameCardInfoDao(Context context, long uid) {
		super(context, uid);
	}
	
	public void save(GameCardInfo info){
		String condition = "uuid = " + DatabaseUtils.sqlEscapeString(String.valueOf(info.uuid)) + " and areaId = " + info.areaId  ;
		delete(GameCardInfo.TABLE_HELPER, condition, null);
		insert(GameCardInfo.TABLE_HELPER, info);
	}
	
	public GameCardInfo findByUuidAndArea(String uuid, long areaId){
		String  condition = "uuid = " + DatabaseUtils.sqlEscapeString(String.valueOf(uuid)) + " AND areaId = " + areaId;
		return queryOne(GameCardInfo.TABLE_HELPER, null, condition, null, null);
	}

}
