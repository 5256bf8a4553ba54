/*
 * Process-wide holder that turns a flat list of stored QQ friend records into the QQ groups used
 * by the invite screens. setFriendList groups records by group id, keeps groups in the order first
 * seen and stores each group's friends in a HashSet keyed by QQ number. It also sets each friend's
 * invite state from membership. Both activities read the result through getGroups and getGroup,
 * and the group list screen replaces or clears it.
 */
package com.tencent.qt.sns.activity.user.invite;

import com.tencent.qt.sns.datacenter.models.SNSFriendList;
import com.tencent.qt.sns.db.user.InviteQQFriend;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class QQInviteData {

	private static QQInviteData instance = new QQInviteData();
	
	public static QQInviteData getInstance() {
		return instance;
	}
	
	/**
	 * No memberId gives state 1 (invite only); a memberId already in SNSFriendList gives 0; any
	 * other memberId gives 2. This overwrites the status copied from the stored record.
	 */
	public void classifyFriend(QQFriend f) {
		String uuid = f.memberId;
		if(uuid==null || uuid.isEmpty()) {
			f.inviteState = 1;
		}
		else {
			if(SNSFriendList.checkIsFriend(f.memberId))
				f.inviteState = 0;
			else
				f.inviteState = 2;
		}
	}
	
	public void setFriendList(List<InviteQQFriend> fList) {
		// A null input still produces an empty list, so groups is never null after this call.
		List<QQGroup> result = new Vector<QQGroup>();
		if(fList != null) {
			Map<Integer, Set<QQFriend>> map  = new HashMap<Integer, Set<QQFriend>>();
			for(InviteQQFriend f : fList) {
				QQFriend qf = new QQFriend();
				qf.nickname = f.qqName;
				qf.userId = f.uin;
				qf.memberId = f.uuid;
				qf.inviteState = f.status;
				qf.subtitle = f.qqRemarkName;
				qf.iconUrl = f.qqHeadUrl;
				int gId = f.groupId;
				Set<QQFriend> tmpSet =  map.get(gId);
				if(tmpSet == null) {
					tmpSet = new HashSet<QQFriend>();
					QQGroup group = new QQGroup();
					group.groupId = gId;
					group.groupName = f.groupName;
					// A group name of "-" is shown under the default friends label instead;
					// groupName must be non-null here.
					if(group.groupName.equals("-")) {
						group.groupName = "我的好友";
					}
					group.friends = tmpSet;
					result.add(group);
					map.put(gId, tmpSet);
				}
				classifyFriend(qf);
				// Because the set compares by userId, a second record with the same QQ number in
				// the same group is dropped and the first one is kept.
				tmpSet.add(qf);
			}
		}
		groups = result;
	}
	
	public List<QQGroup> getGroups() {
		return groups;
	}
	
	public QQGroup getGroup(int groupId) {
		if(groups != null) {
			for(QQGroup p : groups) {
				if(p.groupId == groupId) {
					return p;
				}
			}
		}
		return null;
	}
	
	private List<QQGroup> groups;
	
	public static class QQFriend {
		
		public String nickname;
		public long userId;
		public String memberId;
		public int inviteState;
		public String subtitle;
		public String iconUrl;
		
		@Override
		public int hashCode() {
			 // The hash uses only userId, matching equals; for example, userId 5 gives 5 ^ 0 + 31
			 // = 36.
			 return (int) (userId ^ (userId >>> 32)) + 31;
		}
		
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			QQFriend other = (QQFriend) obj;
			if (userId != other.userId)
				return false;
			return true;
		}
	}
	
	public static class QQGroup {
		public String groupName;
		public int groupId;
		public Set<QQFriend> friends;
	}
}
