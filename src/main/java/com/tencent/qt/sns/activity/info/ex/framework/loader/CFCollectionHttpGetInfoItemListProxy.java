/*
 * Loads a paged list of collected items over HTTP. buildUrl adds the cursor as start_timestamp,
 * and parseRawJson turns the response's list entries into BaseInfoItem objects and sets paging and
 * result on the param. Each entry carries its fields as a JSON string under "params". parseItems
 * decodes that string, adds the entry's key, url and timestamp, and hands the whole batch to the
 * zone-first news parser. The constructor installs a cookie getter that fetches the cookie
 * asynchronously through AccountPreparer.
 */
package com.tencent.qt.sns.activity.info.ex.framework.loader;

import android.net.Uri;

import com.tencent.qt.sns.activity.info.AccountPreparer;
import com.tencent.qt.sns.activity.info.ex.framework.BaseInfoItem;
import com.tencent.qt.sns.activity.info.ex.framework.InfoItemBuilder;
import com.tencent.qt.sns.activity.info.ex.framework.JsonHelper;
import com.tencent.qt.sns.activity.info.ex.framework.JsonUtil;
import com.tencent.qt.sns.utils.UrlUtil;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CFCollectionHttpGetInfoItemListProxy<T extends GetInfoItemListProxy.Param> extends HttpBaseGetInfoItemListProxy<T> {
	
	public CFCollectionHttpGetInfoItemListProxy() {
		this.cookieGetter = new CookieGetter() {
			@Override
			public void fetchCookies(final CookieGetterCallback callback) {
				// An error from the cookie stream still answers the callback, with a null cookie.
				AccountPreparer.buildCookieParams().subscribe(new Consumer<Map<String, String>>() {
					@Override
					public void accept(@NonNull Map<String, String> result) throws Exception {
						String cookie = result.get("cookie");
						callback.onCookiesReady(cookie);
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(@NonNull Throwable throwable) throws Exception {
						callback.onCookiesReady(null);
					}
				});
			}
		};
	}
	
	protected String getListKey() {
		return "list";
	}
	
	protected String getTimestampKey() {
		return "next_start_timestamp";
	}
	
	protected String getErrnoKey() {
		return "errno";
	}

	@Override
	protected void parseRawJson(T outParam, String inRawJson, InfoItemBuilder inInfoItemBuilder) {
		try {
			JSONObject raw = new JSONObject(inRawJson);
			Map<String, Object> data = JsonHelper.toMap(raw);
			List<Map<String, Object>> dataItems = JsonUtil.getMapList(data, getListKey(), null);
			outParam.itemList = parseItems(getListKey(), inInfoItemBuilder, dataItems, new ArrayList<BaseInfoItem>());

			// A next_start_timestamp of 0 or absent ends paging; any other value becomes the next
			// start_timestamp, e.g. 1500 gives hasMore true and nextCursor 1500.
			int nextTime = JsonUtil.getInteger(data, getTimestampKey(), 0);
			if(nextTime == 0) {
				outParam.hasMore = false;
			} else {
				outParam.hasMore = true;
			}
			outParam.nextCursor = nextTime;
			
			int errno = JsonUtil.getInteger(data, getErrnoKey(), 0);
			// A nonzero errno or a failed item parse (itemList null) gives result -1 even though
			// the JSON itself was read.
			if (errno != 0 || outParam.itemList == null) {
				outParam.result = -1;
			} else {
				outParam.result = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, such as malformed JSON, also gives -1.
			outParam.result = -1;
		}
	}
	
	protected List<BaseInfoItem> parseItems(String inKey, InfoItemBuilder inInfoItemBuilder,
			List<Map<String, Object>> inItemList, List<BaseInfoItem> outItems) {
		if(inItemList != null) {
			List<Map<String, Object>> itemsParams = new ArrayList<Map<String, Object>>();
			// Entries with no params string, or with params that are not valid JSON, are skipped.
			for(Map<String, Object> item : inItemList) {
				String rawHtml = JsonUtil.getString(item, "params");
				if(rawHtml != null) {
					Map<String, Object> html = null;
					try {
						JSONObject json = new JSONObject(rawHtml);
						html = JsonHelper.toMap(json);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (html != null) {
						// 补充相关的字段
						html.put("collection_key", JsonUtil.getString(item, "key"));
						html.put("url", JsonUtil.getString(item, "url"));
						html.put("collection_time", JsonUtil.getInteger(item, "timestamp"));
						itemsParams.add(html);
					}
				}
			}
			try
			{
				// The batch is parsed in one call; if the parser throws, null is returned and
				// parseRawJson reports -1. A null inItemList returns the passed-in empty list
				// unchanged.
				outItems = (List) NewsRxCreater.createNewsParserZoneFirst(inInfoItemBuilder, 1).apply(itemsParams);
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
		// Returns null when inParam is null or any step of building throws.
		if(inParam != null) {
			try {
				String url = GetInfoItemListProxy.UrlBuilder.getUrl(inParam.extra, null);
				url = Uri.parse(url).buildUpon()
						 .appendQueryParameter("start_timestamp", Integer.toString(inParam.cursor))
						 .build().toString();
				outUrl = UrlUtil.appendCommonParams(url);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return outUrl;
	}

}
