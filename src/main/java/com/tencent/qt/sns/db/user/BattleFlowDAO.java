/*
 * Stores battle records for the session user, whose uin and context are read once at construction.
 */
package com.tencent.qt.sns.db.user;

import android.database.DatabaseUtils;

import com.tencent.qt.sns.db.chat.BaseDao;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qtcf.step.CFContext;

import java.util.List;

public class BattleFlowDAO extends BaseDao {

	public BattleFlowDAO() {
		super(CFContext.getContext(), AuthorizeSession.getInstance().getUin());
	}

	public void insertAll(List<BattleFlow> flows) {
		bulkInsert(BattleFlow.HELPER, flows);
	}

	public List<BattleFlow> queryByUuidArea(String uuid, int areaId) {
		// Query and delete build the same selection, so delete removes exactly the rows this
		// returns. The uuid is escaped and quoted, and a null uuid becomes the literal text null.
		String selection = "uuid = " + DatabaseUtils.sqlEscapeString(String.valueOf(uuid)) + " and areaId = " + areaId;
		return queryList(BattleFlow.HELPER, null, selection, null, null);
	}

	public void deleteByUuidArea(String uuid, int areaId) {
		String selection = "uuid = " + DatabaseUtils.sqlEscapeString(String.valueOf(uuid)) + " and areaId = " + areaId;
		delete(BattleFlow.HELPER, selection, null);
	}

}
