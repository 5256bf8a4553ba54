/*
 * Holds a recommended friend's id, uuid, two nicknames and origin code; only toString reads them,
 * printing the class name and each field.
 */
package com.tencent.qt.sns.friendsrecommend;

public class RecomendedFriendInfo {
	private long userId;
	private String uuid;
	private String nickInQQ;
	private String nickInCommunity;
	private int comeFrom;

	
	@Override
	public String toString() {
		return this.getClass().getSimpleName() +
				":  userId=" + userId + " " +
				"uuid=" + uuid + " " +
				"nickInQQ=" + nickInQQ + " " +
				"nickInCommunity=" + nickInCommunity + " " + 
				"comeFrom=" + comeFrom;
	}
}
