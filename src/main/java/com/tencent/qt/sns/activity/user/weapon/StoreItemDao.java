/*
 * Saves, queries and deletes StoreItem and StoreWeapon rows through BaseDao, each filtered by a
 * uuid and an area id. Every query and delete builds the same selection: the uuid is escaped as an
 * SQL string literal and the integer areaId is appended.
 */
package com.tencent.qt.sns.activity.user.weapon;

import android.content.Context;
import android.database.DatabaseUtils;

import com.tencent.qt.sns.db.chat.BaseDao;

import java.util.List;

public class  StoreItemDao extends BaseDao {
	
	public StoreItemDao(Context context, long userId) {
		super(context, userId);
	}

	public void saveItems(List<StoreItem> items) {
		bulkInsert(StoreItem.TABLE_HELPER, items);
	}
	
	public void saveWeapons(List<StoreWeapon> weapons) {
		bulkInsert(StoreWeapon.HELPER, weapons);
	}

	public List<StoreItem> queryItems(String uuid, int areaId) {
		// String.valueOf turns a null uuid into the text 'null' rather than SQL NULL, so such a
		// query matches only rows whose uuid is that literal text.
		String selection = "uuid = " + DatabaseUtils.sqlEscapeString(String.valueOf(uuid)) + " and areaId = " + areaId;
		return queryList(StoreItem.TABLE_HELPER, null, selection, null, null);
	}
	
	public List<StoreWeapon> queryWeapons(String uuid, int areaId) {
		String selection = "uuid = " + DatabaseUtils.sqlEscapeString(String.valueOf(uuid)) + " and areaId = " + areaId;
		return queryList(StoreWeapon.HELPER, null, selection, null, null);
	}

	public void deleteItems(String uuid, int areaId) {
		String selection = "uuid = " + DatabaseUtils.sqlEscapeString(String.valueOf(uuid)) + " and areaId = " + areaId;
		delete(StoreItem.TABLE_HELPER, selection, null);
	}
	
	public void deleteWeapons(String uuid, int areaId) {
		String selection = "uuid = " + DatabaseUtils.sqlEscapeString(String.valueOf(uuid)) + " and areaId = " + areaId;
		delete(StoreWeapon.HELPER, selection, null);
	}
}
