/*
 * Inserts, lists and clears InviteQQFriend rows through BaseDao using InviteQQFriend.tableHelper.
 */
package com.tencent.qt.sns.db.user;

import android.content.Context;

import com.tencent.qt.sns.db.chat.BaseDao;

import java.util.List;

public class InviteFriendDAO extends BaseDao {

	public InviteFriendDAO(Context context, long uid) {
		super(context, uid);
	}

	/**
	 * 批量插入数据
	 * 
	 * @param friends
	 */
	public void insertFriends(List<InviteQQFriend> friends) {
		bulkInsert(InviteQQFriend.tableHelper, friends);
	}

	public List<InviteQQFriend> getFriends() {
		return queryList(InviteQQFriend.tableHelper, null, null, null, null);
	}

	public void deleteFriends() {
		// Passes no where clause or arguments, unlike the filtered deletes in the other DAOs.
		delete(InviteQQFriend.tableHelper, null, null);
	}
}
