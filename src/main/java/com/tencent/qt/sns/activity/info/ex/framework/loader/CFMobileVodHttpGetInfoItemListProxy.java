/*
 * Video-list variant of the mobile proxy: its slide items come from "channels" instead of "ads",
 * and it builds each item itself instead of through the batch news parser.
 */
package com.tencent.qt.sns.activity.info.ex.framework.loader;

import com.tencent.common.log.TLog;
import com.tencent.qt.sns.activity.info.ex.framework.BaseInfoItem;
import com.tencent.qt.sns.activity.info.ex.framework.InfoItemBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CFMobileVodHttpGetInfoItemListProxy<T extends GetInfoItemListProxy.Param> extends CFMobileHttpGetInfoItemListProxy<T> {

	@Override
	protected String getAdsKey() {
		return "channels";
	}
	
	/** 视频的json结构对影不同，特殊处理重写这里*/
	@Override
	protected List<BaseInfoItem> parseItems(String inKey, InfoItemBuilder inInfoItemBuilder,
			List<Map<String, Object>> inItemList, List<BaseInfoItem> outItems) {
		// The caller's list is replaced, so a null input yields an empty list, never null.
		outItems = new ArrayList<BaseInfoItem>();
		if(inItemList != null) {
			try
			{

				for (Map<String, Object> item : inItemList) {
					// Each map is tagged with zone key 2 and the cf_news_m_video builder type
					// before createItem, and null results are dropped.
					item.put("NEWS_CONST_APP_ZONE_KEY", 2);
					item.put("itembuilder_type", "cf_news_m_video");
					BaseInfoItem mItem = inInfoItemBuilder.createItem(item);
					if (mItem != null) {
						outItems.add(mItem);
					}
				}
			}
			catch (Exception e)
			{
				// A failure ends the loop but keeps the items added so far.
				TLog.e("CFMobileVodHttpGetInfoItemListProxy", e.getMessage());
			}
		} 
		return outItems;
	}

	
}
