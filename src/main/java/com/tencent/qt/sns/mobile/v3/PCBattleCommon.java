/*
 * Shared helpers for the battle screens: a table of mode display names, URL builders for kill
 * snapshots, mode icons, wiki and goods lookups, and mapping of wealth type names to wealth_types
 * protocol values.
 */
package com.tencent.qt.sns.mobile.v3;

import android.text.TextUtils;

import com.tencent.protocol.cf_data_proxy_extra_protos.wealth_types;
import com.tencent.qt.sns.mobile.v3.item.PCWeaponWikiItem;
import com.tencent.qt.sns.utils.UrlUtil;

public class PCBattleCommon
{

	/**
	 * Display names looked up by position; several positions hold empty strings.
	 */
	public static String[] modeNames = new String[]{"", "爆破", "团队", "幽灵", "个人", "生化", "特殊", "歼灭",
			"", "突围", "新手", "挑战", "救世主", "", "终结者", "战场", "暗影", "暗影",
			"生化VS佣兵幽灵", "生化剑客", "超级佣兵TD", "极速爆破模式",
			"间谍模式", "擂台模式", "守护挑战", "超级佣兵爆破", "人机试炼团队竞技", "夺羊", "人机-混合团竞", "国王",
			"极限轰炸", "试炼挑战", "人机爆破", "硬币大作战", "暴走大头战", "刺杀", "全能抢王"};

	public static String buildKillSnapUrl(int lastShowedItemIndex, int fetchSize, int areaId)
	{
		// start and cnt page through the list from the last shown index; the callback query
		// parameter is a fixed value.
		return String.format("http://api.game-data.example/cf/fcg-bin/cf_kill_snappic_list.fcg?start=%d&cnt=%d&zone_id=%d&callback=jsonp2558",
				lastShowedItemIndex, fetchSize, areaId);
	}

	public static String buildGameModeIconUrl(int gameModeId)
	{
		return String.format("http://img.game-data.example/images/qtalk/cfapp/cf_gamemode/%s.png", gameModeId);
	}

	public static String buildWikiUrl(String id)
	{
		// The id is appended as it is, then the shared common parameters are added.
		return UrlUtil.appendCommonParams("http://goods.game-data.example/php_cgi/cf_goods/varcache_querycfwiki.php?code=" + id);
	}

	public static String buildGoodsUrl(String id)
	{
		return UrlUtil.appendCommonParams("http://goods.game-data.example/php_cgi/cf_goods/varcache_querycfgoodsid.php?id=" + id);
	}

	/**
	 * A null item or an empty type1 falls back to the WUQI wealth type.
	 */
	public static int getWeaponWealthType(PCWeaponWikiItem item)
	{
		if(item != null && !TextUtils.isEmpty(item.getType1()))
		{
			return getWealthTypeByName(item.getType1());
		}
		return wealth_types.WEALTH_TYPE_W_WUQI.getValue();
	}


	/**
	 * Empty or unrecognised names also give WUQI; for example "daojv" gives the DAOJV value and
	 * "abc" gives WUQI.
	 */
	public static int getWealthTypeByName(String wealthTypeName)
	{
		if(TextUtils.isEmpty(wealthTypeName))
		{
			return wealth_types.WEALTH_TYPE_W_WUQI.getValue();
		}

		switch(wealthTypeName)
		{
			case "wuqi":
				return wealth_types.WEALTH_TYPE_W_WUQI.getValue();
			case "daojv":
				return wealth_types.WEALTH_TYPE_C_DAOJV.getValue();
			case "juese":
				return wealth_types.WEALTH_TYPE_D_JUESE.getValue();
		}
		return wealth_types.WEALTH_TYPE_W_WUQI.getValue();
	}
}
