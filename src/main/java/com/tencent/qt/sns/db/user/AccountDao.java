/*
 * Binds BaseDao to a context and uin, adding no methods of its own.
 */
package com.tencent.qt.sns.db.user;

import android.content.Context;

import com.tencent.qt.sns.db.chat.BaseDao;

public class AccountDao extends BaseDao {

	public AccountDao(Context context, long uin) {
		super(context, uin);
	}

}
