/*
 * Stores servers through BaseDao's context-only constructor, with no uin; findAll returns them
 * ordered by id ascending.
 */
package com.tencent.qt.sns.db.user;

import android.content.Context;

import com.tencent.qt.sns.db.chat.BaseDao;

import java.util.List;

public class CFServerDao extends BaseDao {

	public CFServerDao(Context context) {
		super(context);
	}

	public void insert(CFServer server) {
		insert(CFServer.HELPER, server);
	}

	public List<CFServer> findAll() {
		return queryList(CFServer.HELPER, null, null, null, "id asc");
	}

	public void saveAll(List<CFServer> servers) {
		bulkInsert(CFServer.HELPER, servers);
	}


}
