/*
 * Builds, once when the class loads, a static table from game mode names to one of five tag
 * drawables; several modes share an icon and cf_hero_tag3 is given to none.
 */
package com.tencent.qt.sns.activity.user.hero;

import com.tencent.qt.sns.R;

import java.util.HashMap;

public class HeroTagResouces {

	private static final int[] tagIcons = new int[] { R.drawable.cf_hero_tag1,
			R.drawable.cf_hero_tag2, R.drawable.cf_hero_tag3,
			R.drawable.cf_hero_tag4, R.drawable.cf_hero_tag5 };
	private static HashMap<String, Integer> tagIconMap = new HashMap<String, Integer>();
	static {
		// Keys must match the mode name exactly; HashMap gives null for any other string.
		tagIconMap.put("个人竞技", tagIcons[3]);
		tagIconMap.put("爆破模式", tagIcons[4]);
		tagIconMap.put("团队竞技", tagIcons[1]);
		tagIconMap.put("生化模式", tagIcons[0]);
		tagIconMap.put("救世主模式", tagIcons[0]);
		tagIconMap.put("终结者模式", tagIcons[0]);
		tagIconMap.put("生化VS幽灵", tagIcons[0]);
		tagIconMap.put("间谍模式", tagIcons[4]);
		tagIconMap.put("疾速爆破模式", tagIcons[4]);
	}

}
