/*
 * Paged list proxy for mobile responses that page by timestamp rather than by page number.
 * buildUrl sends the cursor as last_timestamp. parseRawJson fills slideList from "ads" and
 * itemList from "list", then takes the next cursor from the response's last_timestamp. Items go
 * through createNewsParser with 2 as its second argument, where CFHttpGetInfoItemListProxy passes
 * 1.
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

public class CFMobileHttpGetInfoItemListProxy<T extends GetInfoItemListProxy.Param> extends HttpBaseGetInfoItemListProxy<T> {
	
	protected String getAdsKey() {
		return "ads";
	}
	
	protected String getListKey() {
		return "list";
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
				// list
				List<Map<String, Object>> dataItems = JsonUtil.getMapList(data, getListKey(), null);
				inParam.itemList = parseItems(getListKey(), inInfoItemBuilder, dataItems, new ArrayList<BaseInfoItem>());
			}
			{
				// next_page is read as a string and compared ignoring case, so "true" or "TRUE"
				// keep paging and any other value, or none, stops it.
				String nextPage = JsonUtil.getString(data, getNextPageKey(), "false");
				if(nextPage.equalsIgnoreCase("true")) {
					inParam.hasMore = true;
				} else {
					inParam.hasMore = false;
				}
			}
			{
				// A missing last_timestamp gives cursor 0. The value goes back unchanged on the
				// next request, e.g. 1600 becomes last_timestamp=1600.
				int timestamp = JsonUtil.getInteger(data, getLastTimestampKey(), 0);
				inParam.nextCursor = timestamp;
			}
			// Reached only when every step succeeds; after an exception, result keeps its earlier
			// value.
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
				outItems = (List) NewsRxCreater.createNewsParser(inInfoItemBuilder, 2).apply(inItemList);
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
				url = Uri.parse(url).buildUpon()
						 .appendQueryParameter("last_timestamp", Integer.toString(inParam.cursor))
						 .build().toString();
				outUrl = UrlUtil.appendCommonParams(url);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return outUrl;
	}
    
}
