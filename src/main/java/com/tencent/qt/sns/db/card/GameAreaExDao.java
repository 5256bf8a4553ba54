/*
 * Reads and writes GameAreaEx rows through the BaseDao helpers, keyed by uuid and, for a single
 * update, by areaId as well. Each uuid passes through String.valueOf and is then escaped with
 * DatabaseUtils.sqlEscapeString, so a null uuid matches the literal text null rather than SQL
 * NULL.
 */
package com.tencent.qt.sns.db.card;

import android.content.Context;
import android.database.DatabaseUtils;

import com.tencent.qt.sns.db.chat.BaseDao;

import java.util.List;

public class GameAreaExDao extends BaseDao
{

	public GameAreaExDao(Context context, long mUserId)
	{
		super(context, mUserId);
	}

	public void saveAll(List<GameAreaEx> items)
	{
		bulkInsert(GameAreaEx.TABLE_HELPER, items);
	}

	public List<GameAreaEx> findByUuid(String uuid)
	{
		String selection = "uuid = " + DatabaseUtils.sqlEscapeString(String.valueOf(uuid));
		return queryList(GameAreaEx.TABLE_HELPER, null, selection, null, null);
	}

	/**
	 * Updates the row of this item's uuid and area; the uuid's rows of other areas keep their values.
	 */
	public void save(GameAreaEx item)
	{
		// Only areaId goes in as a bound argument, because the uuid is already quoted into the
		// clause text.
		String sql = "uuid = " + DatabaseUtils.sqlEscapeString(String.valueOf(item.uuid)) + " AND areaId = ?";
		update(GameAreaEx.TABLE_HELPER, item, sql, new String[] { String.valueOf(item.areaId) });
	}

	public void deleteByUuid(String uuid)
	{
		String selection = "uuid = " + DatabaseUtils.sqlEscapeString(String.valueOf(uuid));
		delete(GameAreaEx.TABLE_HELPER, selection, null);
	}
}
