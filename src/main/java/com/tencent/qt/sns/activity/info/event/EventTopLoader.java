/*
 * Fetches a fixed news list (id 119) over HTTP, keeps only the entries that can be shown, sorts
 * them by position index and hands them to a listener. The integer state gates requests: 0 is
 * idle, load sets 1 while a download runs, and a finished or cancelled download sets 3. So load is
 * ignored while one is in flight, and cancel only acts in that window. parseItems turns the
 * response into DiscoverItem objects, and itemComparator orders them before the callback.
 */
package com.tencent.qt.sns.activity.info.event;

import android.text.TextUtils;

import com.tencent.common.downloader.Downloader;
import com.tencent.common.log.TLog;
import com.tencent.qt.sns.activity.info.ex.framework.JsonHelper;
import com.tencent.qt.sns.activity.info.ex.framework.JsonUtil;
import com.tencent.qt.sns.discover.DiscoverItem;
import com.tencent.qt.sns.discover.DiscoverUtils;
import com.tencent.qt.sns.utils.UrlUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventTopLoader {
	/**
	 * Held so cancel can stop the running download; cleared after cancelling.
	 */
	private Downloader downloader;
	private int state = 0;

	public void load(final TopItemLoaderListener listener) {
		// A null listener or state 1 makes this a no-op, so a second call during a download is
		// dropped instead of starting a parallel one.
		if (null != listener && (0 == state || 3 == state)) {
			state = 1;
			String url = UrlUtil.resolveUrl("/php_cgi/cf_news/php/varcache_getnews.php?id=119");
			if (!TextUtils.isEmpty(url)) {
				downloader = Downloader.Factory.create(url, false);
				downloader.download(new Downloader.Callback<String>() {
					@Override
					public void onStart(final String s) {

					}

					@Override
					public void onProgress(final String s, final float p) {

					}

					@Override
					public void onFinish(final String url, final Downloader.ResultCode resultCode, final String result) {
						TLog.log("EventTopLoader", "onDownloadFinished url:" + url);
						TLog.log("EventTopLoader", "onDownloadFinished result:" + result);
						// A cancelled download reports nothing: state is left as cancel set it and
						// the listener is not called.
						if (! Downloader.ResultCode.CANCEL.equals(resultCode)) {
							state = 3;
							// newsItems is null for an empty body or a parse error, and the
							// listener then gets null with the result code; an empty list means
							// the response parsed but nothing was showable.
							List<DiscoverItem> newsItems = parseItems(result);
							if (null != newsItems) {
								Collections.sort(newsItems, itemComparator);
							}
							listener.onResult(resultCode, newsItems);
						}
					}
				});
			}
		}
	}

	/**
	 * Returns null when the body is empty or any JSON step throws, including a missing id, title,
	 * image_url, backup1 or backup3 field, so one bad entry drops the whole list.
	 */
	private List<DiscoverItem> parseItems(String resultJson) {
		List<DiscoverItem> items = null;
		if (!TextUtils.isEmpty(resultJson)) {
			try {
				items = new ArrayList<DiscoverItem>();
				JSONObject top = new JSONObject(resultJson);
				// "news" holds the array as a JSON string, so it is read as text and parsed a
				// second time below.
				String retJson = top.getString("news");
				if (!TextUtils.isEmpty(retJson)) {
					JSONArray results = new JSONArray(retJson);
					if (results != null) {
						for (int i = 0; i < results.length(); i++) {
							JSONObject jsonObject = results.getJSONObject(i);
							Map<String, Object> params = JsonHelper.toMap(jsonObject);
							if (jsonObject != null) {
								DiscoverItem item = new DiscoverItem();
								item.setId(jsonObject.getLong("id"));
								String title = jsonObject.getString("title");
								item.setTitle(title);

								item.setImageUrl(jsonObject.getString("image_url"));

								Map<String, Object> backup1 = JsonHelper.toMap(jsonObject.getJSONObject("backup1"));
								Map<String, Object> backup3 = JsonHelper.toMap(jsonObject.getJSONObject("backup3"));
								if (null != backup3) {
									item.setSectionIndex(JsonUtil.getInteger(backup3, "section_index"));
									item.setPosIndex(JsonUtil.getInteger(backup3, "pos_index"));
								}

								// is_top is optional and is left at the item's default when absent
								// or null.
								if (!jsonObject.isNull("is_top")) {
									item.setTop(jsonObject.getInt("is_top"));
								}

								boolean hot = false;
								boolean news = false;
								boolean web = false;

								if (backup1 != null) {
									hot = JsonUtil.getBoolean(backup1, "hot");
									news = JsonUtil.getBoolean(backup1, "new");
									web = JsonUtil.getBoolean(backup1, "web");

									// The flags are stored as 1 or 0 and are only set when backup1
									// converts to a map.
									item.setHot(hot ? 1 : 0);
									item.setNewFlag(news ? 1 : 0);
								}

								if (!jsonObject.isNull("summary")) {
									item.setSummary(jsonObject.getString("summary"));
								}

								if (!jsonObject.isNull("third_type")) {
									item.thirdType = jsonObject.getInt("third_type");
								} else {
									// A missing third_type defaults to 1.
									item.thirdType = 1;
								}

								String url = JsonUtil.getString(params, "url");
								boolean canShow = false;
								// Web entries are always kept; other entries are kept only when
								// DiscoverUtils recognizes their url as a module.
								if (web) {
									canShow = true;
								}
								else {
									canShow = DiscoverUtils.isKnownModule(url);
								}

								// A web entry with exactly this title is dropped, even though web
								// entries are otherwise kept.
								if (web && !TextUtils.isEmpty(title) && "军火基地".equals(title)) {
									canShow = false;
								}

								if (canShow) {
									item.setUrl(url);
									item.setWeb(web ? 1 : 0);

									items.add(item);
								}
							}
						}
					}
				}
			} catch (Exception e) {
				TLog.e("EventTopLoader", e.getMessage());
				items = null;
			}
		}

		return items;
	}

	public void cancel() {
		if (0 != state && 3 != state) {
			if (null != downloader) {
				downloader.cancel();
				downloader = null;
			}
			// Moving to 3 lets the next load start again.
			state = 3;
		}
	}

	/**
	 * Sorts by ascending pos index, so items with pos 2, 0, 1 come out as 0, 1, 2; equal indexes
	 * compare as 0, and Collections.sort is stable, so ties keep their parse order.
	 */
	Comparator<DiscoverItem> itemComparator = new Comparator<DiscoverItem>() {
		@Override
		public int compare(DiscoverItem o1, DiscoverItem o2) {
			return compareItems(o1,o2);
		}

		public int compareItems(DiscoverItem o1, DiscoverItem o2) {
			if (o1.getPosIndex() != o2.getPosIndex())
				return o1.getPosIndex() - o2.getPosIndex();
			return o2.getPosIndex() - o1.getPosIndex();
		}

	};

	/**
	 * Called from the download callback with the result code and the sorted items, or null when
	 * parsing failed.
	 */
	public static interface TopItemLoaderListener {
		public void onResult(Downloader.ResultCode resultCode, List<DiscoverItem> items);
	}
}
