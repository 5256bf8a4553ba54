/*
 * SORT_OPTIONS feeds the sort grid, and the controller matches its two entries by exact text, so
 * their wording must stay in step.
 */
package com.tencent.qt.sns.activity.map;

public class MapConstant {
	
	public static String[] SORT_OPTIONS = {"热门排序","新增排序"};
	public static String[] CAMP_OPTIONS = {"通用","潜伏者","保卫者"};
	public static String[] MODE_OPTIONS = {"通用","普通","阻击战"};
	public static String[] WEAPON_OPTIONS = {"通用","步枪","阻击枪","散弹枪"};
	public static String[] TYPE_OPTIONS = {"卡点","阴人点","下包点","穿点","双卡点","反卡点","投掷点"};

}
