/*
 * Fetches item lists and item details over HTTP and parses the JSON into StoreItem and
 * StoreItemDetail. Each load method builds a relative path, resolves it with UrlUtil and calls
 * Downloader.download with a callback. The parsed result is returned directly. It is also parsed
 * again and posted to the main thread through a Handler when the callback's onFinish runs. Missing
 * keys fall back to defaults through optInt and optString. Empty or malformed responses give null.
 * Neither constructor keeps any state.
 */
package com.tencent.qt.sns.activity.user.weapon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.common.downloader.Downloader;
import com.tencent.qt.sns.utils.UrlUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreItemProfile {

	public interface WeaponItemResult {
		void onWeaponListLoaded(boolean hasListData, List<StoreItem> items);
	}

	public interface StoreItemDetailResult {
		void onDetailLoaded(StoreItemDetail detail);
	}

	public interface SubCategoryMapResult {

	}

	public StoreItemProfile(Context context) {

	}

	public StoreItemProfile(Context context, boolean cacheGoodsData) {
	}

	/**
	 * For example, EQUIPMENT with isCfWiki true gives
	 * "/php_cgi/cf_goods/varcache_querycfwikilist.php?name=wuqi". Any type other than EQUIPMENT or
	 * GOODS, null included, maps to "juese".
	 */
	public static String getListUrl(StoreItem.Type type, boolean isCfWiki) {
		StringBuilder urlBuilder = new StringBuilder("/php_cgi/cf_goods");

		if (isCfWiki) {
			urlBuilder.append("/varcache_querycfwikilist.php?");
		} else {
			urlBuilder.append("/varcache_querycfgoodslist.php?");
		}

		urlBuilder.append("name=");

		String goodsType = "juese";
		if (type == StoreItem.Type.EQUIPMENT)
			goodsType = "wuqi";
		else if (type == StoreItem.Type.GOODS)
			goodsType = "daojv";
		urlBuilder.append(goodsType);
		return UrlUtil.resolveUrl(urlBuilder.toString());
	}

	/**
	 * Game goods are looked up by item.id; otherwise the wiki endpoint is queried by item.code.
	 */
	private String getDetailUrl(final StoreItem item, boolean gameGoods) {
		if (gameGoods) {
			StringBuilder urlBuilder = new StringBuilder("/php_cgi/cf_goods/varcache_querycfgoodsid.php?");
			urlBuilder.append("id=" + item.id);
			return UrlUtil.resolveUrl(urlBuilder.toString());
		} else {
			StringBuilder urlBuilder = new StringBuilder("/php_cgi/cf_goods/varcache_querycfwiki.php?");
			urlBuilder.append("code=" + item.code);
			return UrlUtil.resolveUrl(urlBuilder.toString());
		}
	}

	/**
	 * Returns null without any download when the item or its name is null, and the callback is not
	 * invoked in that case.
	 */
	public StoreItemDetail loadDetail(final StoreItem item, final boolean gameGoods, final StoreItemDetailResult callback) {
		if (item == null || item.name == null)
			return null;

		String url = getDetailUrl(item, gameGoods);

		Downloader.Callback<String> downloadCallback = new Downloader.Callback<String>() {
			@Override
			public void onStart(String url) {
			}

			@Override
			public void onProgress(String url, float value) {
			}

			@Override
			public void onFinish(String url, Downloader.ResultCode resultCode, final String result) {
				// Parsing runs on whichever thread calls onFinish; only the delivery to the
				// callback is posted to the main looper.
				final StoreItemDetail detail = parseDetail(item, gameGoods, result);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						callback.onDetailLoaded(detail);
					}
				});
			}
		};
		Downloader downloader = Downloader.Factory.create(url, true);
		String result = downloader.download(downloadCallback);
		// The string returned by download is parsed here as well, so a caller can get a detail
		// both as the return value and through the callback.
		return parseDetail(item, gameGoods, result);
	}

	/**
	 * Returns null for an empty response or any parsing exception. In wiki mode this includes a
	 * missing "reattr" array, because getJSONArray throws and the whole detail is dropped.
	 */
	private static StoreItemDetail parseDetail(StoreItem item, boolean gameGoods, String result) {
		try {
			if (!TextUtils.isEmpty(result)) {
				JSONObject jsonObj = new JSONObject(result);

				// detail info
				StoreItemDetail detail = new StoreItemDetail(item);

				detail.uuid = item.uuid;
				detail.areaId = item.areaId;
				// Keeps the id already on the detail when "goods_id" is absent.
				detail.id = optString(jsonObj, "goods_id", detail.id);
				detail.name = optString(jsonObj, "name", item.name).trim();
				detail.code = optString(jsonObj, "code", "").trim();
				detail.equip_capacity = optString(jsonObj, "bullet_num", "");
				detail.price = optString(jsonObj, "price", "");
				detail.description = optString(jsonObj, "goods_desc", "");
				detail.featureDesc = optString(jsonObj, "feature_desc", "");
				detail.equip_power_index = optInt(jsonObj, "power", 0);
				detail.equip_accurate_index = optInt(jsonObj, "accuracy", 0);
				detail.equip_recoil_index = optInt(jsonObj, "recoil", 0);
				detail.equip_speed_index = optInt(jsonObj, "speed", 0);
				detail.equip_weight_index = optInt(jsonObj, "weight", 0);
				detail.equip_distance_index = optInt(jsonObj, "distance", 0);
				detail.equip_range_index = optInt(jsonObj, "field", 0);
				// Defaults to "0", while "bullet_num" defaults to "" for the capacity.
				detail.equip_magazine = optString(jsonObj, "magazine", "0");
				detail.cointype = optString(jsonObj, "cointype", "");
				detail.expire = optString(jsonObj, "expire", "");
				detail.category = optString(jsonObj, "type2", "").trim();

				// Only wiki details get a price list. Game goods keep priceList null, so
				// getPriceDescription falls back to the item's own price.
				if (!gameGoods) {
					JSONArray priceArray = jsonObj.getJSONArray("reattr");
					ArrayList<StoreItemDetail.Price> priceList = new ArrayList<StoreItemDetail.Price>();
					if (priceArray != null) {
						priceList.ensureCapacity(priceArray.length());
						for (int i = 0; i < priceArray.length(); i++) {
							JSONObject priceJson = priceArray.getJSONObject(i);
							StoreItemDetail.Price price = new StoreItemDetail.Price();
							price.expire = optString(priceJson, "expire", "");
							// A price entry without "price" becomes "0".
							price.price = optString(priceJson, "price", "0");
							priceList.add(price);
						}
					}
					detail.priceList = priceList;
				}
				return detail;
			}
		} catch (RuntimeException e) {
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * getInt throws when the key is missing or the value cannot be read as a number, and any such
	 * failure yields defValue.
	 */
	private static int optInt(JSONObject jsonObject, String key, int defValue) {
		try {
			return jsonObject.getInt(key);
		} catch (Exception e) {
		}
		return defValue;
	}

	/**
	 * getString throws when the key is missing, and the default is returned in that case.
	 */
	private static String optString(JSONObject jsonObject, String key, String defValue) {
		try {
			return jsonObject.getString(key);
		} catch (Exception e) {
		}
		return defValue;
	}

	/**
	 * Returns null without downloading when no result callback is given. It always requests the
	 * wiki list endpoint.
	 */
	public List<StoreItem> loadWeaponList(final StoreItem.Type type, final WeaponItemResult result) {
		if (result == null)
			return null;

		final Handler handler = new Handler(Looper.getMainLooper());
		String url = getListUrl(type, true);

		Downloader.Callback<String> callback = new Downloader.Callback<String>() {
			@Override
			public void onStart(String url) {
			}

			@Override
			public void onProgress(String url, float value) {
			}

			@Override
			public void onFinish(String url, Downloader.ResultCode resultCode, final String result0) {
				final List<StoreItem> items = parseWeaponList(type, result0);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// hasListData is true whenever parsing succeeded, even for an empty array,
						// and false only when parsing returned null.
						result.onWeaponListLoaded(items != null, items);
					}
				});
			}
		};
		Downloader downloader = Downloader.Factory.create(url, true);
		String result0 = downloader.download(callback);

		return parseWeaponList(type, result0);
	}

	/**
	 * Each element of the top-level array becomes a StoreItem tagged with the requested type.
	 * uuid, areaId and id are left unset. Any exception discards the whole list and returns null.
	 */
	private static List<StoreItem> parseWeaponList(StoreItem.Type type, String result) {
		try {
			if (!TextUtils.isEmpty(result)) {
				JSONArray jsonObj = new JSONArray(result);
				List<StoreItem> items = new ArrayList<StoreItem>();
				StoreItem item = null;
				for (int i = 0; i < jsonObj.length(); i++) {
					JSONObject data = jsonObj.getJSONObject(i);
					item = new StoreItem();
					item.mType = type;
					item.name = optString(data, "name", "").trim();
					item.category = optString(data, "type2", "").trim();
					item.tag = optString(data, "tag", "");
					item.price = optString(data, "price", "");
					item.code = optString(data, "code", "");
					item.cointype = optString(data, "cointype", "");
					item.expire = optString(data, "expire", "");
					item.power = optString(data, "power", "");

					items.add(item);
				}
				return items;
			}
		} catch (Exception e) {
		}
		return null;
	}
}
