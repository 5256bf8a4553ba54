/*
 * Holds a user id and server id, with HELPER as its table mapping.
 */
package com.tencent.qt.sns.db.user;

import com.tencent.qt.sns.db.chat.TableHelper;

public class Account {
	public static final TableHelper<Account> HELPER = new AccountTableHelper();
	public long userId;
	public long serverId;
}
