/*
 * Builds RxJava pieces for the news feed. Two factory methods return mapping functions that turn
 * lists of JSON-style maps into BaseInfoItem lists. Each function tags every map with an
 * itembuilder_type and the zone id, then hands the map to the InfoItemBuilder. Two more factory
 * methods wrap the callback-based Uploader and JsonListLoader in Observables that emit one value
 * and complete, or signal an error. The mapping functions change the caller's maps in place.
 */
package com.tencent.qt.sns.activity.info.ex.framework.loader;

import android.text.TextUtils;

import com.tencent.common.downloader.Downloader;
import com.tencent.common.log.TLog;
import com.tencent.common.uploader.Uploader;
import com.tencent.qt.sns.activity.info.ex.framework.BaseInfoItem;
import com.tencent.qt.sns.activity.info.ex.framework.InfoItemBuilder;
import com.tencent.qt.sns.activity.info.ex.framework.JsonListLoader;
import com.tencent.qt.sns.activity.info.ex.framework.JsonUtil;
import com.tencent.qtcf.step.CFContext;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NewsRxCreater {

	/**
	 * Carries the URL that Uploader reports on success; only createUploadObservable creates it.
	 */
	public static class UploaderResult {
		public String url;
	}

	/**
	 * Returns a Function for use with Observable.map. Every apply call runs createItems on the
	 * given list, and the captured zoneId is written into each map.
	 */
	public static Function<List<Map<String, Object>>, List<BaseInfoItem>> createNewsParser(final InfoItemBuilder infoItemBuilder, final int zoneId) {
		return new Function<List<Map<String, Object>>, List<BaseInfoItem>>() {
			@Override
			public List<BaseInfoItem> apply(@NonNull List<Map<String, Object>> loadResult) {
				return createItems(loadResult);
			}

			// JsonUtil.getInteger is given 0 as its fallback, so a missing article_type takes the
			// plain type-based branch below.
			protected int getArticleType(Map<String, Object> itemMap) {
				return JsonUtil.getInteger(itemMap, "article_type", 0);
			}

			protected int getType(Map<String, Object> itemMap) {
				return JsonUtil.getInteger(itemMap, "type", 0);
			}

			// article_type is checked first: 3 gives cf_news_three and 2 gives cf_news_big. Any
			// other value falls back to type. For example, article_type 0 with type 11 gives
			// cf_news_short_video, and type 7 hits the default cf_news_old. A null list yields an
			// empty result. If any map throws, the loop stops, the error is logged, and the items
			// built so far are returned.
			public List<BaseInfoItem> createItems(@NonNull List<Map<String, Object>> loadResult) {
				List<BaseInfoItem> result = new ArrayList<>();
				try {
					if (loadResult != null) {
						for (Map<String, Object> map : loadResult) {
							int articleType = getArticleType(map);
							if (articleType == 3) {
								map.put("itembuilder_type", "cf_news_three");
							} else if (articleType == 2) {
								map.put("itembuilder_type", "cf_news_big");
							} else {
								switch (getType(map)) {
									case 1:
										map.put("itembuilder_type", "cf_news_old");
										break;
									case 2:
										map.put("itembuilder_type", "cf_news_activity");
										break;
									case 3:
										map.put("itembuilder_type", "cf_news_old");
										break;
									case 5:
										map.put("itembuilder_type", "cf_news_old");
										break;
									case 6:
										map.put("itembuilder_type", "cf_news_old");
										break;
									case 11:
										map.put("itembuilder_type", "cf_news_short_video");
										break;

									default:
										map.put("itembuilder_type", "cf_news_old");
										break;
								}
							}
							// The zone key is added after the type is chosen, so the builder sees
							// both keys. The map stays modified after the call.
							map.put("NEWS_CONST_APP_ZONE_KEY", zoneId);
							BaseInfoItem item = infoItemBuilder.createItem(map);
							// Maps the builder cannot turn into an item are dropped, so the result
							// can be shorter than the input.
							if (item != null) {
								result.add(item);
							}
						}
					}
				} catch (Exception e) {
					TLog.e("createInfoItemParser", e.toString());
				}
				return result;
			}
		};
	}


	/**
	 * Same contract as createNewsParser with two differences. The zone key is written before the
	 * types are read. The type switch never yields cf_news_activity or cf_news_short_video, so
	 * every map whose article_type is not 2 or 3 becomes cf_news_old.
	 */
	public static Function<List<Map<String, Object>>, List<BaseInfoItem>> createNewsParserZoneFirst(final InfoItemBuilder infoItemBuilder, final int zoneId) {
		return new Function<List<Map<String, Object>>, List<BaseInfoItem>>() {
			@Override
			public List<BaseInfoItem> apply(@NonNull List<Map<String, Object>> loadResult) {
				return createItems(loadResult);
			}

			protected int getArticleType(Map<String, Object> itemMap) {
				return JsonUtil.getInteger(itemMap, "article_type", 0);
			}

			protected int getType(Map<String, Object> itemMap) {
				return JsonUtil.getInteger(itemMap, "type", 0);
			}

			public List<BaseInfoItem> createItems(@NonNull List<Map<String, Object>> loadResult) {
				List<BaseInfoItem> result = new ArrayList<>();
				try {
					if (loadResult != null) {
						for (Map<String, Object> map : loadResult) {
							map.put("NEWS_CONST_APP_ZONE_KEY", zoneId);
							int articleType = getArticleType(map);
							if (articleType == 3) {
								map.put("itembuilder_type", "cf_news_three");
							} else if (articleType == 2) {
								map.put("itembuilder_type", "cf_news_big");
							} else {
								switch (getType(map)) {
									case 1:
										map.put("itembuilder_type", "cf_news_old");
										break;
									case 2:
										map.put("itembuilder_type", "cf_news_old");
										break;
									default:
										map.put("itembuilder_type", "cf_news_old");
										break;
								}
							}
							BaseInfoItem item = infoItemBuilder.createItem(map);
							if (item != null) {
								result.add(item);
							}
						}
					}
				} catch (Exception e) {
					TLog.e("createInfoItemParser", e.toString());
				}
				return result;
			}
		};
	}

	/**
	 * Nothing runs until subscription. Each subscriber builds its own Uploader with a 15 s timeout
	 * and one retry, then uploads the file with the given form parameters. An empty requestUrl
	 * leaves the Uploader's own upload address in place. A null or empty params map adds nothing.
	 */
	public static Observable<UploaderResult> createUploadObservable(String file, Map<String, String> params, String requestUrl) {
		return Observable.create(new ObservableOnSubscribe<UploaderResult>() {
			@Override
			public void subscribe(@NonNull final ObservableEmitter<UploaderResult> e) {
				Uploader uploader = Uploader.Builder.create(CFContext.getContext());
				uploader.setTimeout(15000L);
				uploader.setRetryCount(1);
				if (!TextUtils.isEmpty(requestUrl)) {
					uploader.setUploadUrl(requestUrl);
				}
				if (params != null && params.size() != 0) {
					for (Map.Entry<String, String> entry : params.entrySet()) {
						uploader.addParam(entry.getKey(), entry.getValue());
					}
				}
				uploader.upload(file, new Uploader.Listener() {
					@Override
					public void onUploadStart() {

					}

					@Override
					public void onUploadSuccess(Map<String, String> params, String url) {
						TLog.i("createUploader", "onUploadSuccess:" + url);
						// A success callback with an empty URL is treated as failure. The
						// Exception carries no message, and the error code from onUploadFailed is
						// not passed on either.
						if (!TextUtils.isEmpty(url)) {
							UploaderResult uploaderResult = new UploaderResult();
							uploaderResult.url = url;
							e.onNext(uploaderResult);
							e.onComplete();
						} else {
							e.onError(new Exception());
						}
					}

					@Override
					public void onUploadProgress(float progress) {

					}

					@Override
					public void onUploadFailed(Uploader.ErroCode errCode, int extreCode) {
						e.onError(new Exception());
					}
				});
			}
		});
	}


	/**
	 * Each subscription creates a new JsonListLoader for jsonUrl and passes serial straight
	 * through to load. Both SUCCESS and FROM_LOCAL count as success, so a locally stored copy is
	 * emitted like a fresh download. A null JSON body, or any other result code, ends the stream
	 * with a bare Throwable.
	 */
	public static Observable<JSONObject> loadJsonObservable(final String jsonUrl, final boolean serial) {
		return Observable.create(new ObservableOnSubscribe<JSONObject>() {
			@Override
			public void subscribe(@NonNull final ObservableEmitter<JSONObject> e) {
				Map<String, Object> map = new HashMap<>();
				map.put("account_type", "");
				JsonListLoader jsonListLoader = new JsonListLoader(jsonUrl);
				jsonListLoader.load(serial, new JsonListLoader.LoadCallback() {
					@Override
					public void onLoaded(Downloader.ResultCode errorCode, JSONObject json) {
						if (errorCode == Downloader.ResultCode.SUCCESS || errorCode == Downloader.ResultCode.FROM_LOCAL) {
							if (json != null) {
								e.onNext(json);
								e.onComplete();
							} else {
								e.onError(new Throwable());
							}
						} else {
							e.onError(new Throwable());
						}
					}
				});
			}
		});
	}

}
