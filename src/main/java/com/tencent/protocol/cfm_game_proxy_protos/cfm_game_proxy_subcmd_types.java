package com.tencent.protocol.cfm_game_proxy_protos;

import com.squareup.wire.ProtoEnum;

/**
 * SUBCMD
 */
public enum cfm_game_proxy_subcmd_types implements ProtoEnum {
	/**
	 * user's guild and ladder match info
	 */
	SUBCMD_QUERY_USER_GUILD_AND_LADDER_MATCH_INFO(1),
	
	/**
	 * user's all kinds of match status info
	 */
	SUBCMD_QUERY_USER_HISTORY_MATCH_STATICS_INFO(2),
	
	/**
	 * query user's latest several matches info
	 */
	SUBCMD_QUERY_USER_HISTORY_MATCH_DETAIL_INFO(3),
	
	/**
	 * query user's history total match data
	 */
	SUBCMD_QUERY_USER_HISTORY_TOTAL_MATCH_INFO(4),
	
	/**
	 * query user's history total match data by game-type
	 */
	SUBCMD_QUERY_USER_HISTORY_TOTAL_MATCH_INFO_BY_TYPE(5),
	
	/**
	 * query user's today match info report
	 */
	SUBCMD_QUERY_USER_TODAY_MATCH_INFO_REPORT(6),
	
	/**
	 * query user's today friend match info report ,with friend's rank
	 */
	SUBCMD_QUERY_USER_TODAY_FRIEND_MATCH_INFO_REPORT_RANK(7),
	
	/**
	 * query user's history total match info report
	 */
	SUBCMD_QUERY_USER_HISTORY_MATCH_INFO_REPORT(8),
	
	/**
	 * query user's history gun rank info report
	 */
	SUBCMD_QUERY_USER_GUNS_RANK(9),
	
	/**
	 * 查询用户基础信息
	 */
	SUBCMD_QUERY_USER_BASIC_INFO(10),
	
	/**
	 * query user's history day gun rank info report
	 */
	SUBCMD_QUERY_USER_DAY_GUNS_RANK(11),
	
	/**
	 * query user's cfmobile-warehouse info
	 */
	SUBCMD_QUERY_USER_CFMOBILE_WAREHOUSE(12),
	
	/**
	 * query user's cfmobile-warehouse weapon detail info
	 */
	SUBCMD_QUERY_USER_CFMOBILE_WAREHOUSE_WEAPONDETAIL(13),
	
	/**
	 * query user's war-report battle info detail
	 */
	SUBCMD_QUERY_USER_BATTLEINFO_DETAIL(14),
	
	/**
	 * query user's history weapon data
	 */
	SUBCMD_QUERY_USER_WEAPON_DATA(15),
	
	/**
	 * 查询用户公会以及天梯比赛信息(新)V2
	 */
	SUBCMD_QUERY_USER_GUILD_AND_LADDER_MATCH_INFO_V2(16),
	
	/**
	 * query user's week history gun rank info report
	 */
	SUBCMD_QUERY_USER_WEEK_GUNS_RANK(17),
	
	/**
	 * 查询用户week战绩
	 */
	SUBCMD_QUERY_USER_WEEK_BATTLE_INFO(18),
	
	/**
	 * 查询用户段位变化信息
	 */
	SUBCMD_QUERY_USER_RANK_CHANGE_INFO(19),
	
	/**
	 * 查询最好和最坏队友信息
	 */
	SUBCMD_QUERY_USER_BESTANDWORST_TEAMMATES(20),
	
	/**
	 * 设置用户收藏家内藏品展示到外观
	 */
	SUBCMD_SET_USER_MAIN_COLLECTOR(21),
	
	/**
	 * 收藏家排行
	 */
	SUBCMD_QUERY_USER_COLLECTPOINT_RANK(22),
	
	/**
	 * 收藏家详细信息
	 */
	SUBCMD_QUERY_USER_COLLECT_DEAIL_INFO(23),
	
	/**
	 * 收藏家礼物派发
	 */
	SUBCMD_COLLECT_GIFT_DISPATCH(24),
	
	/**
	 * 收藏家礼物拥有状况
	 */
	SUBCMD_COLLECT_GIFT_OWNED_STATUS(25),
	
	/**
	 * 获得用户扩展信息
	 */
	SUBCMD_QUERY_USER_EXTEND_INFO(26),
	
	/**
	 * 获取收藏家称号
	 */
	SUBCMD_QUERY_USER_COLLECT_TITLE(27),
	
	/**
	 * query user's history escape game mode info
	 */
	SUBCMD_QUERY_HISTORY_ESCAPE_MODE_MATCH_INFO(28),
	
	/**
	 * query user's history escape game mode friend rank info
	 */
	SUBCMD_QUERY_HISTORY_ESCAPE_MODE_MATCH_FRIENDRANK_INFO(29),
	
	/**
	 * 变更战绩数据更新的游戏模式和平台
	 */
	SUBCMD_SET_SHOWDATA_GAME_TYPE(30),
	
	/**
	 * query user's history game mode summary info
	 */
	SUBCMD_QUERY_USER_CLASSIFY_SUMMARY_MATCH_INFO(31),
	
	/**
	 * 获取逃生模式运营数据
	 */
	SUBCMD_QUERY_USER_ESCAPE_MODE_OPERATE_DATA(32),
	
	/**
	 * 变更战绩数据更新的游戏模式和平台 change showdata game type version 2
	 */
	SUBCMD_SET_SHOWDATA_GAME_TYPE_V2(33),
	
	/**
	 * 用户游戏模式统计数据(v2)
	 */
	SUBCMD_QUERY_USER_CLASSIFY_SUMMARY_MATCH_INFO_V2(34),
	
	/**
	 * 游戏详情数据推送协议
	 */
	SUBCMD_GAME_DETAIL_INFO_PUSH(51),
	
	/**
	 * 武器状态数据推送协议
	 */
	SUBCMD_WEAPON_STATE_INFO_PUSH(52),
	
	/**
	 * 玩家登录推送信息
	 */
	SUBCMD_PLAYER_LOGIN_INFO_PUSH(53),
	
	/**
	 * 游戏总信息推送
	 */
	SUBCMD_GAME_TOTAL_INFO_PUSH(54),
	
	/**
	 * 玩家登出推送信息
	 */
	SUBCMD_PLAYER_LOHOUT_INFO_PUSH(55),
	
	/**
	 * 生存数据推送
	 */
	SUBCMD_SURVIVAL_PLAYER_INFO_PUSH(56);

		
	/**
	 * Query and set sub-commands use 1–34 and push sub-commands start at 51, leaving 35–50
	 * unassigned. Each number is the sub-command id sent on the wire, so an existing number must
	 * never be renumbered or reused. New entries belong after the last number of their band.
	 */
	private cfm_game_proxy_subcmd_types(int value) {
		this.value = value;
	}
	
	/**
	 * Each V2 variant (16, 33, 34) has its own number, separate from its original (1, 30, 31).
	 * Peers can therefore tell which form was sent.
	 */
	private final int value;

	/**
	 * Wire encodes a constant by this number and decodes by mapping the number back. Two constants
	 * sharing one number could not be told apart.
	 */
	@Override
	public int getValue() {
		return value;
	}
}
