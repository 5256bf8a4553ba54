/*
 * Fetches voucher goods lists, goods category options and a new-goods notice over HTTP with the
 * Downloader, parses the JSON replies with org.json and reports them through callbacks. The two
 * list loaders share lastTimestamp and hasNextPage as a paging cursor. Each request sends the
 * stored timestamp, and handleVoucherResponse overwrites both fields from the reply, so a reset
 * call starts over at 0. parseWeapons turns each JSON array string into VoucherWeapon objects. The
 * notice path remembers the last announced id per session in SharedPreferences, so the same notice
 * is delivered once.
 */
package com.tencent.qt.sns.cfvoucher.proto;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.common.downloader.Downloader;
import com.tencent.common.log.TLog;
import com.tencent.qt.sns.activity.main.CfUtil;
import com.tencent.qt.sns.cfvoucher.GoodsCategory;
import com.tencent.qt.sns.cfvoucher.VoucherConstants;
import com.tencent.qt.sns.cfvoucher.VoucherWeapon;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.utils.UrlUtil;
import com.tencent.qtcf.step.CFContext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VoucherWeaponProxy {

	private VoucherWeaponCallback callback;
	/**
	 * Paging cursor shared by loadVoucherList and loadLimitVoucherList, where 0 means the first
	 * page; each parsed reply replaces it with last_timestamp, e.g. a reset call sends 0, and a
	 * reply carrying 1500 makes the next non-reset call send 1500.
	 */
	private long lastTimestamp;
	/**
	 * Set from the last reply's next_page and handed to onPageLoaded; a reset clears it.
	 */
	private boolean hasNextPage;
	
	public void setCallback(VoucherWeaponCallback callback) {
		this.callback = callback;
	}
	
	/**
	 * Requests one page of the given type: pass reset true for the first page, or false to
	 * continue from the cursor left by the previous reply. The type, lastTimestamp and pageSize
	 * are formatted into goodsListPath in that order.
	 */
	public void loadVoucherList(final int type, int pageSize, boolean reset) {
		if (reset) {
			lastTimestamp = 0;
			hasNextPage = false;
		}
		String url = String.format(VoucherConstants.goodsListPath, type, lastTimestamp, pageSize);
		Downloader downloader = Downloader.Factory.create(UrlUtil.resolveUrl(url),false);
		downloader.download(new Downloader.Callback<String>() {
			@Override
			public void onStart(String s) {}
			
			@Override
			public void onProgress(String s, float v) {}
			
			@Override
			public void onFinish(String url, Downloader.ResultCode resultCode, String result) {
                TLog.verbose("VoucherWeaponProxy", "onDownloadFinished url = " + url);
                TLog.verbose("VoucherWeaponProxy", "onDownloadFinished result = " + result);

                // A cancelled download produces no callback at all; any other result code goes to
                // the parser, which reports onError when the body is empty.
                if (Downloader.ResultCode.CANCEL != resultCode) {
                   handleVoucherResponse(type, result);
                }
			}
		});
	}

    /**
     * Unless the download is cancelled, hands the callback a list: empty when the body is empty or
     * unparsable, and partial when parsing stops midway, since categories added before an
     * exception are kept.
     */
    public void loadItemCategories(final ItemCategoryCallback callback) {
        Downloader downloader = Downloader.Factory.create(UrlUtil.resolveUrl(VoucherConstants.goodsOptionsPath),false);
        downloader.download(new Downloader.Callback<String>() {
            @Override
            public void onStart(String s) {}

            @Override
            public void onProgress(String s, float v) {}

            @Override
            public void onFinish(String url, Downloader.ResultCode resultCode, String result) {
                TLog.verbose("VoucherWeaponProxy", "onDownloadFinished url = " + url);
                TLog.verbose("VoucherWeaponProxy", "onDownloadFinished result = " + result);

                if (Downloader.ResultCode.CANCEL != resultCode) {

                    List<GoodsCategory> categories = new ArrayList<>();
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject json = new JSONObject(result);
                            if (!json.isNull("list")) {
                                JSONArray json_categories = json.getJSONArray("list");
                                if (json_categories != null) {
                                    for (int i = 0; i < json_categories.length(); i++) {
                                        JSONObject json_category = json_categories.getJSONObject(i);
                                        GoodsCategory category = new GoodsCategory();
                                        // getString and getJSONArray throw when name or options is
                                        // missing, which ends the loop and drops this category and
                                        // all later ones.
                                        category.name = json_category.getString("name");
                                        // 获取每个种类下的详细选项
                                        JSONArray optionArray = json_category.getJSONArray("options");
                                        if (optionArray != null) {
                                            category.options = new ArrayList<>();
                                            for (int j = 0; j < optionArray.length(); j++) {
                                                GoodsCategory.Options option = new GoodsCategory.Options();
                                                // Every option in a category gets the category's own
                                                // "type" value as its id, and its label is the array
                                                // entry at j; a non-string entry fails the cast and
                                                // ends parsing.
                                                option.id = json_category.getString("type");
                                                option.label = (String) optionArray.get(j);
                                                category.options.add(option);
                                            }
                                            TLog.verbose("VoucherWeaponProxy", "options size for " + category.name + " is " + category.options.size());
                                        }

                                        categories.add(category);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            TLog.verbose("VoucherWeaponProxy", e.getMessage());
                        }
                    }

                    if (callback != null) {
                        callback.onCategoriesLoaded(categories);
                    }
                }
            }
        });
    }
	
	/**
	 * Works like loadVoucherList but always queries goodsSearchPath for weaponTypeSecond with the
	 * given options and sort key. It moves the same shared cursor, so mixing it with
	 * loadVoucherList without a reset continues from the other call's timestamp.
	 */
	public void loadLimitVoucherList(String options, String sort, boolean reset) {
		if (reset) {
			lastTimestamp = 0;
			hasNextPage = false;
		}
		String url = String.format(VoucherConstants.goodsSearchPath, VoucherConstants.weaponTypeSecond, options, sort, lastTimestamp);
		Downloader downloader = Downloader.Factory.create(UrlUtil.resolveUrl(url),false);
		downloader.download(new Downloader.Callback<String>() {
			@Override
			public void onStart(String s) {}
			
			@Override
			public void onProgress(String s, float v) {}
			
			@Override
			public void onFinish(String url, Downloader.ResultCode resultCode, String result) {
                TLog.verbose("VoucherWeaponProxy", "onDownloadFinished url = " + url);
                TLog.verbose("VoucherWeaponProxy", "onDownloadFinished result = " + result);

                if (Downloader.ResultCode.CANCEL != resultCode) {
                	handleVoucherResponse(VoucherConstants.weaponTypeSecond, result);
                }
			}
		});
	}
	
	/**
	 * Turns a list reply into one callback. An empty body or any JSON failure gives onError;
	 * otherwise the cursor fields are updated first and the type picks the method. voucherTypeTask
	 * delivers both lists through onVouchersLoaded, with an empty list for a null key. The two
	 * weapon types deliver one list through onPageLoaded and send nothing when their key is null.
	 * Any other type only updates the cursor.
	 */
	private void handleVoucherResponse(int type, String result) {
		if (TextUtils.isEmpty(result)) {
			if (callback != null) {
				callback.onError();
			}
		} else {
			try {
				JSONObject json = new JSONObject(result);
				// A missing last_timestamp or next_page throws here and ends in onError before any
				// list callback.
				lastTimestamp = json.getLong("last_timestamp");
				hasNextPage = json.getBoolean("next_page");
				List<VoucherWeapon> weapons = null;
				if (type == VoucherConstants.voucherTypeTask) {
					List<VoucherWeapon> perpetualWeapons = new ArrayList<VoucherWeapon>();
					List<VoucherWeapon> limitWeapons = new ArrayList<VoucherWeapon>();
					if (!json.isNull("perpetual_list")) {
						// 永久兑换
						perpetualWeapons = parseWeapons(json.getString("perpetual_list"));
					}
					
					if (!json.isNull("limit_list")) {
						// 限时兑换
						limitWeapons = parseWeapons(json.getString("limit_list"));
					}
					
					if (callback != null) {
						callback.onVouchersLoaded(perpetualWeapons, limitWeapons);
					}
				} else if (type == VoucherConstants.weaponTypeFirst) {
					if (!json.isNull("perpetual_list") && callback != null) {
						String weaponList = json.getString("perpetual_list");
						// parseWeapons returns null instead of throwing on a bad array, so
						// onPageLoaded and onVouchersLoaded can receive null and onError is not
						// called.
						weapons = parseWeapons(weaponList);
						callback.onPageLoaded(weapons, hasNextPage);
					}
				} else if (type == VoucherConstants.weaponTypeSecond) {
					if (!json.isNull("limit_list") && callback != null) {
						String weaponList = json.getString("limit_list");
						weapons = parseWeapons(weaponList);
						callback.onPageLoaded(weapons, hasNextPage);
					}
				}
			} catch (Exception e) {
				if (callback != null) {
					callback.onError();
				}
				TLog.info("VoucherWeaponProxy", "" + e.getMessage());
			}
			
		}
	}
	
	/**
	 * Returns null for an empty string or when any element fails to parse; otherwise returns a
	 * list, which is empty for an empty array.
	 */
	private List<VoucherWeapon> parseWeapons(String result) {
		List<VoucherWeapon> weapons = null;
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONArray jsons = new JSONArray(result);
				if (jsons != null) {
					// only handed out once the whole array parsed
					List<VoucherWeapon> parsed = new ArrayList<VoucherWeapon>();
					for (int i = 0; i < jsons.length(); ++i) {
						JSONObject json_weapon = jsons.getJSONObject(i);
						VoucherWeapon weapon = new VoucherWeapon();
						weapon.weaponName = json_weapon.getString("goods_id");
						weapon.imageName = json_weapon.getString("code");
						weapon.description = json_weapon.getString("goods_name");
						weapon.category = json_weapon.getString("type1");
						weapon.label = json_weapon.getString("price");
						weapon.count = json_weapon.getInt("status");
						parsed.add(weapon);
					}
					TLog.info("VoucherWeaponProxy", "item list size: " + parsed.size());
					weapons = parsed;
				}
			} catch (Exception e) {
				TLog.info("VoucherWeaponProxy", "" + e.getMessage());
			}
		}
		return weapons;
	}

	public interface VoucherWeaponCallback {
		void onVouchersLoaded(List<VoucherWeapon> perpetualWeapons, List<VoucherWeapon> limitWeapons);
		void onPageLoaded(List<VoucherWeapon> voucherWeapons, boolean hasNextPage);
		void onError();
	}

	public interface ItemCategoryCallback {
		void onCategoriesLoaded(List<GoodsCategory> categories);
	}

	/**
	 * Fetches the pop-up notice and calls the listener with msg only when code is 0, msg is
	 * non-empty, and the reply's "time" value differs from the one recorded for this session.
	 * Nothing is reported on cancel, on an empty body or on a parse failure.
	 */
	public void requestNewGoodsNotice(final NewGoodsListener listener) {
		Downloader downloader = Downloader.Factory.create(UrlUtil.resolveUrl(VoucherConstants.goodsPopPath),false);
		downloader.setTag(CfUtil.getFullCookieString());
		downloader.downloadString(new Downloader.Callback<String>() {
			@Override
			public void onStart(String s) {

			}

			@Override
			public void onProgress(String s, float v) {

			}

			@Override
			public void onFinish(String url, Downloader.ResultCode resultCode, String result) {
				TLog.info("VoucherWeaponProxy", "onDownloadFinished url = " + url);
				TLog.info("VoucherWeaponProxy", "onDownloadFinished result = " + result);

				if (Downloader.ResultCode.CANCEL != resultCode && !TextUtils.isEmpty(result)) {

					try {
						JSONObject json = new JSONObject(result);
						if (json.getInt("code") == 0) {

							String msg = json.getString("msg");
							String goodsId = json.getString("time");

							// msg is checked first, so hasNotifiedGoods, which records the id,
							// runs only for a non-empty message; the id is recorded even when
							// listener is null.
							if (!TextUtils.isEmpty(msg) && !hasNotifiedGoods(goodsId)) {
								if (listener != null) {
									listener.onNewGoods(msg);
								}
							}
						}
					} catch (Exception e) {
						TLog.e("VoucherWeaponProxy", e.getMessage());
					}
				}
			}
		});
	}
	
	/**
	 * Checks and records in one step. When goodsId equals the stored value it returns true;
	 * otherwise it stores goodsId and returns false. E.g. with "A" stored, passing "A" gives true,
	 * passing "B" stores "B" and gives false, and a second "B" then gives true.
	 */
	private boolean hasNotifiedGoods(String goodsId) {
		SharedPreferences settings = CFContext.getContext().getSharedPreferences("VoucherSignSharedPreference", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		// The key includes the session id, so each session keeps its own last notified id.
		String goodsIdSp = "Goods_Id_Notified_" + AuthorizeSession.getInstance().getSessionId();
		// "-" is the default when nothing is stored, so a first call stores the id and returns
		// false unless goodsId is itself "-".
		if (goodsId.equals(settings.getString(goodsIdSp, "-"))) {
			return true;
		} else {
			TLog.info("VoucherWeaponProxy", "should notify user to sign for id:" + goodsId);
			editor.putString(goodsIdSp, goodsId);
			editor.apply();
		}
		return false;
	}

	public interface NewGoodsListener {
		void onNewGoods(String msg);
	}
}
