/*
 * Pairs a friend uuid with a day count, both shown by toString.
 */
package com.tencent.qt.sns.db.mission;

public class RankFriendInfo {
	/* 好友uuid */
	public String uuid;
	public int days = 0;
	@Override
	public String toString() {
		return String.format("days=%d, uuid=%s", days, uuid);
	}
	
	
}
