/*
 * Reads and writes User rows through the inherited BaseDao methods, always via User.TABLE_HELPER,
 * for the context and current user id given to the constructor.
 */
package com.tencent.qt.sns.db.user;

import android.content.Context;

import com.tencent.qt.sns.db.chat.BaseDao;

import java.util.List;

public class UserDao extends BaseDao {
	
	public UserDao(Context context, long currentUserId) {
		super(context, currentUserId);
	}
	
	public void addUser(User user) {
		insert(User.TABLE_HELPER, user);
	}

	public List<User> getAllUsers() {
		return queryList(User.TABLE_HELPER, null, null, null, null);
	}

	public User getUserByUuid(String uuid) {
		// The uuid is quoted into a LIKE clause; SQLite's LIKE ignores ASCII case and treats % and
		// _ as wildcards.
		String selection = "uuid like '" + escapeSql(uuid) + "'";
		return queryOne(User.TABLE_HELPER, null, selection, null, null);
	}

	public void updateUser(User user) {
		String selection = "uuid like '" + escapeSql(user.uuid) + "'";
		update(User.TABLE_HELPER, user, selection, null);
	}

	// 转义单引号，防止拼接的SQL被注入
	protected static String escapeSql(String value) {
		// E.g. a'b becomes a''b; null is returned unchanged.
		return value == null ? null : value.replace("'", "''");
	}
}
