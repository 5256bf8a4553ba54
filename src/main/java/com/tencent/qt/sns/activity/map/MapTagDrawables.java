/*
 * Maps a location type label to its marker drawable, using a fixed table filled once in a static
 * block; any label not in the table gets the default tag drawable.
 */
package com.tencent.qt.sns.activity.map;

import com.tencent.qt.sns.R;

import java.util.HashMap;

class MapTagDrawables {
	static private HashMap<String, Integer> tagDrawables = new HashMap<String, Integer>();
	static{
		tagDrawables.put("穿点",R.drawable.cf_map_tag_1);
		tagDrawables.put("躲避点",R.drawable.cf_map_tag_2);
		tagDrawables.put("反卡点",R.drawable.cf_map_tag_3);
		tagDrawables.put("防守点",R.drawable.cf_map_tag_4);
		tagDrawables.put("复活点",R.drawable.cf_map_tag_5);
		tagDrawables.put("进攻点",R.drawable.cf_map_tag_6);
		tagDrawables.put("卡点",R.drawable.cf_map_tag_7);
		tagDrawables.put("双卡点",R.drawable.cf_map_tag_8);
		tagDrawables.put("投掷点",R.drawable.cf_map_tag_9);
		tagDrawables.put("下包点",R.drawable.cf_map_tag_10);
		tagDrawables.put("阴人点",R.drawable.cf_map_tag_11);
	}
	
	/**
	 * Lookup uses an exact string match, so a null or unknown type returns cf_map_tag_default.
	 */
	public static  int getTagDrawable(String type){
		Integer p = tagDrawables.get(type);
		if(p!=null)
			return p;
		else {
			return R.drawable.cf_map_tag_default;
		}
	}

}
