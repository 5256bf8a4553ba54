/*
 * Base proxy for paged news responses. buildUrl requests page cursor+1, and parseRawJson fills
 * slideList from "ads", itemList from "news", hasMore from "next_page" and nextCursor from
 * "last_timestamp". The key getters are protected so subclasses can aim the same parsing at other
 * field names. Both arrays go through parseItems, which hands each batch to the news parser.
 */
package com.tencent.qt.sns.activity.info.ex.framework.loader;

import android.net.Uri;

import com.tencent.qt.sns.activity.info.ex.framework.BaseInfoItem;
import com.tencent.qt.sns.activity.info.ex.framework.InfoItemBuilder;
import com.tencent.qt.sns.activity.info.ex.framework.JsonHelper;
import com.tencent.qt.sns.activity.info.ex.framework.JsonUtil;
import com.tencent.qt.sns.utils.UrlUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CFHttpGetInfoItemListProxy<T extends GetInfoItemListProxy.Param> extends HttpBaseGetInfoItemListProxy<T> {
	
	protected String getAdsKey() {
		return "ads";
	}
	
	protected String getNewsKey() {
		return "news";
	}
	
	protected String getNextPageKey() {
		return "next_page";
	}
	
	protected String getLastTimestampKey() {
		return "last_timestamp";
	}

	@Override
	protected void parseRawJson(T inParam, String inRawJson, InfoItemBuilder inInfoItemBuilder) {
		try {
			JSONObject raw = new JSONObject(inRawJson);
			Map<String, Object> data = JsonHelper.toMap(raw);
			{
				// ads
				List<Map<String, Object>> dataItems = JsonUtil.getMapList(data, getAdsKey(), null);
				inParam.slideList = parseItems(getAdsKey(), inInfoItemBuilder, dataItems, new ArrayList<BaseInfoItem>());
			}
			{
				List<Map<String, Object>> dataItems = JsonUtil.getMapList(data, getNewsKey(), null);
				inParam.itemList = parseItems(getNewsKey(), inInfoItemBuilder, dataItems, new ArrayList<BaseInfoItem>());
			}
			{
				// A missing next_page means no further pages.
				inParam.hasMore = JsonUtil.getBoolean(data, getNextPageKey(), false);
			}
			{
				int timestamp = JsonUtil.getInteger(data, getLastTimestampKey(), -1);
				// Without last_timestamp the cursor acts as a page number, e.g. cursor 0 becomes
				// 1, in step with the page value buildUrl sends.
				if(timestamp == -1) {
					inParam.nextCursor = inParam.cursor + 1;
				} else {
					inParam.nextCursor = timestamp;
				}
			}
			// Reached only when every step succeeds; after an exception, result keeps whatever
			// value it had before this call.
			inParam.result = 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected List<BaseInfoItem> parseItems(String inKey, InfoItemBuilder inInfoItemBuilder,
			List<Map<String, Object>> inItemList, List<BaseInfoItem> outItems) {
		// A null input returns the caller's empty list; a parser exception returns null.
		if(inItemList != null) {
			try
			{
				outItems = (List) NewsRxCreater.createNewsParser(inInfoItemBuilder, 1).apply(inItemList);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				outItems = null;
			}
		} 
		return outItems;
	}
	
	@Override
	protected String buildUrl(T inParam) {
		String outUrl = null;
		if(inParam != null) {
			try {
				String url = GetInfoItemListProxy.UrlBuilder.getUrl(inParam.extra, null);
				// Page numbers start at one: cursor 0 requests page=1.
				url = Uri.parse(url).buildUpon()
						 .appendQueryParameter("page", Integer.toString(inParam.cursor + 1))
						 .build().toString();
				outUrl = UrlUtil.appendCommonParams(url);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return outUrl;
	}

}
