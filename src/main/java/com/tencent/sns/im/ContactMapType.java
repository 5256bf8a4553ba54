/*
 * Names each kind of contact relation data that IMRelationChangeEvent reports as changed.
 */
package com.tencent.sns.im;

/**
 * 联系人关系数据类型
 */
public enum ContactMapType {
	appSnsFriend,
	cfmSnsFriend,
	cfcSns,
	/**
	 * 群关系数据
	 */
	appGroup,
	/**
	 * 群成员数据
	 */
	appGroupMember,
	cfcBattleTeam,
	cfcBattleTeamMember,
	cfmBattleTeam,
	cfmBattleTeamMember,
	appSnsVerify,
	appPublicAccount
}
