/*
 * Fetches a map list and one map's location details over HTTP, turning the JSON replies into
 * MapItem and MapDetail objects, and sends a praise for a map location as a protobuf request
 * through NetworkEngine. Both HTTP loaders follow the same path: build an encoded query URL,
 * download it with Downloader, parse the body inside onFinish, then post one onResult call to the
 * main looper. That call is true with data, or false with null. A non-success download status, an
 * empty body or any parse exception all fall through to the false branch. The praise path calls
 * SetPraiselListener directly from the MessageHandler callbacks, with no main-looper post.
 */
package com.tencent.qt.sns.activity.map;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.squareup.wire.Wire;
import com.tencent.common.downloader.Downloader;
import com.tencent.common.log.TLog;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.net.MessageHandler;
import com.tencent.qt.base.net.NetworkEngine;
import com.tencent.qt.base.net.Request;
import com.tencent.qt.base.protocol.messageboard.ErrCode;
import com.tencent.qt.base.protocol.messageboard.SetMobileCFMapPraiseReq;
import com.tencent.qt.base.protocol.messageboard.SetMobileCFMapPraiseRsp;
import com.tencent.qt.base.protocol.messageboard.SvrCmd;
import com.tencent.qt.base.protocol.messageboard.SvrSubCmd_MOBILE_CF_Praise;
import com.tencent.qt.base.share.utils.DateUtil;
import com.tencent.qt.base.share.utils.StringUtil;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.profile.QTWire;
import com.tencent.qt.sns.utils.JsonUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class MapProfile {
	private static boolean isTestServer() {
		return false;
	}

	/**
	 * Percent-encodes the map type as UTF-8 into the type query parameter; if encoding throws, the
	 * empty string is returned in place of a URL. The host depends on isTestServer, which returns
	 * false here, so the second address is used.
	 */
	private static final String buildMapListUrl(String mapTpye) {
		String result = "";
		String encodeType = "";
		try {
			encodeType = URLEncoder.encode(mapTpye, "utf8");
		} catch (Exception e) {
			return result;
		}
		result = isTestServer() ? "http://203.0.113.10/php_cgi/cf_map/varcache_querycfmaplist.php?type="
				+ encodeType
				: "http://maps.example/php_cgi/cf_map/varcache_querycfmaplist.php?type="
						+ encodeType;
		return result;
	}

	/**
	 * Works like buildMapListUrl but puts the encoded map id into the id parameter; for example,
	 * an id of "a b" is sent as "a+b".
	 */
	private static final String buildMapPointUrl(String mapId) {
		String result = "";
		String encodeType = "";
		try {
			encodeType = URLEncoder.encode(mapId, "utf8");
		} catch (Exception e) {
			return result;
		}
		result = isTestServer() ? "http://203.0.113.10/php_cgi/cf_map/varcache_querycfmappoint.php?id="
				+ encodeType
				: "http://maps.example/php_cgi/cf_map/varcache_querycfmappoint.php?id="
						+ encodeType;
		return result;
	}

	/**
	 * A null map type starts no download and never calls the listener.
	 */
	public void loadMapList(String mapTpye, final MapItemListListener listener) {
		if (mapTpye != null) {
			Downloader.Factory.create(buildMapListUrl(mapTpye), true).download(
					new Downloader.Callback<String>() {

						@Override
						public void onStart(String url) {

						}

						@Override
						public void onProgress(String url, float progress) {

						}

						@Override
						public void onFinish(String url, Downloader.ResultCode status,
								String result) {

							// A FROM_LOCAL result is parsed exactly as SUCCESS is.
							if (status == Downloader.ResultCode.SUCCESS
									|| status == Downloader.ResultCode.FROM_LOCAL) {
								try {
									if (!TextUtils.isEmpty(result)) {
										// The body must be a top-level JSON array; each element
										// becomes one MapItem, with pnum given the fallback "0"
										// and the other fields the fallback null.
										JSONArray mapArry = new JSONArray(
												result);
										final List<MapItem> list = new Vector<MapItem>();
										for (int i = 0; i < mapArry.length(); i++) {
											JSONObject obj = mapArry
													.getJSONObject(i);
											MapItem mapItem = new MapItem();
											mapItem.iconUrl = JsonUtil
													.optString(obj, "title_url",
															null);
											mapItem.locationNumber = JsonUtil
													.optString(obj, "pnum", "0");
											mapItem.mapId = JsonUtil
													.optString(obj, "id", null);
											mapItem.mapName = JsonUtil
													.optString(obj, "map_name",
															null);
											mapItem.type = JsonUtil.optString(
													obj, "type", null);
											list.add(mapItem);
										}
										// The listener runs on the main thread, and the return
										// keeps the failure post below from also firing.
										new Handler(Looper.getMainLooper())
												.post(new Runnable() {

													@Override
													public void run() {
														listener.onResult(true,
																list);
													}
												});
										return;
									}
								} catch (Exception e) {
									TLog.e("StoreItemProfile", e.getMessage());
								}

							}
							// Reached on a failed download, an empty body or any exception while
							// parsing.
							new Handler(Looper.getMainLooper())
									.post(new Runnable() {

										@Override
										public void run() {
											listener.onResult(false, null);
										}
									});
						}
					});
		}
	}

	/**
	 * item must be non-null because its mapId builds the URL, and the MapDetail handed back wraps
	 * this same item.
	 */
	public void loadMapDetail(final MapItem item,
			final MapDetailListener listener) {
		Downloader.Factory.create(buildMapPointUrl(item.mapId), true).download(
				new Downloader.Callback<String>() {

					@Override
					public void onStart(String url) {

					}

					@Override
					public void onProgress(String url, float progress) {

					}

					@Override
					public void onFinish(String url, Downloader.ResultCode status,
							String result) {
						if (status == Downloader.ResultCode.SUCCESS
								|| status == Downloader.ResultCode.FROM_LOCAL) {
							try {
								if (!TextUtils.isEmpty(result)) {
									// The body is an object with image_url and a data array; a
									// missing data array throws, and the whole load becomes a
									// failure.
									JSONObject jsonObject = new JSONObject(
											result);

									final MapDetail mapDetail = new MapDetail(
											item);
									mapDetail.imageUrl = JsonUtil.optString(
											jsonObject, "image_url", null);

									JSONArray mapArry = jsonObject
											.getJSONArray("data");
									ArrayList<MapDetail.MapLoaction> list = mapDetail.loactionList = new ArrayList<MapDetail.MapLoaction>();
									for (int i = 0; i < mapArry.length(); i++) {
										MapDetail.MapLoaction loaction = new MapDetail.MapLoaction();
										JSONObject obj = mapArry
												.getJSONObject(i);
										loaction.id = JsonUtil.optString(obj,
												"id", "");
										loaction.camp = JsonUtil.optString(obj,
												"camp", "");
										loaction.description = JsonUtil
												.optString(obj, "", "");
										loaction.type = JsonUtil.optString(obj,
												"type", "");
										loaction.mode = JsonUtil.optString(obj,
												"mode", "");
										loaction.name = JsonUtil.optString(obj,
												"p_name", "");
										loaction.postion = JsonUtil.optString(
												obj, "pos", "");
										loaction.weapons = JsonUtil.optString(
												obj, "weapons", "");
										loaction.description = JsonUtil
												.optString(obj, "p_desc", "");
										loaction.author = JsonUtil.optString(
												obj, "p_author", "");
										// p_xy holds "x:y" coordinate pairs separated by ";", with
										// "0:0" as the fallback.
										String xyStr = JsonUtil.optString(obj,
												"p_xy", "0:0");
									
										// Locations with an empty type are skipped and never added
										// to the list.
										if (!StringUtil.isEmpty(loaction.type)) {
											// For example, "10:20;30:40" splits into two pairs and
											// yields xy = {10, 20, 30, 40}, so xy has an even
											// length with x values at even indexes. A pair without
											// ":" or with a non-integer part throws, and the
											// RuntimeException handler turns the whole detail load
											// into a failure.
											String xys[] = xyStr.split(";");
											Vector<Integer> int_xys = new Vector<Integer>();
											for (String xy : xys) {
												String xy_split[] = xy
														.split(":");
												int_xys.add(Integer
														.parseInt(xy_split[0]));
												int_xys.add(Integer
														.parseInt(xy_split[1]));
											}
											loaction.xy = new int[int_xys.size()];
											for (int j = 0; j < int_xys.size(); j++) {
												loaction.xy[j] = int_xys
														.get(j);
											}
											// last_date is parsed only when present, using the
											// yyyy-MM-dd HH:mm:ss pattern; otherwise lastDate is
											// not set here.
											String dataStr = JsonUtil
													.optString(obj,
															"last_date", null);
											if (dataStr != null) {
												loaction.lastDate = (DateUtil
														.parse(dataStr,
																"yyyy-MM-dd HH:mm:ss"));
											}
											// getJSONArray throws when urls is missing, so each
											// typed location needs a urls array or the load fails;
											// each entry is cast to String.
											JSONArray imagUrls = obj
													.getJSONArray("urls");
											ArrayList<String> list_image = loaction.urls = new ArrayList<String>(
													10);
											if (imagUrls != null) {
												for (int k = 0; k < imagUrls
														.length(); k++) {
													list_image.add((String) imagUrls
															.get(k));
												}
											}
											list.add(loaction);
										}
									}
									new Handler(Looper.getMainLooper())
											.post(new Runnable() {

												@Override
												public void run() {
													listener.onResult(true,
															mapDetail);
												}
											});
									return;
								}
							} catch (RuntimeException e) {
								TLog.e("StoreItemProfile", e.getMessage());
							} catch (Exception e) {
								TLog.e("StoreItemProfile", e.getMessage());
							}
						}
						new Handler(Looper.getMainLooper())
								.post(new Runnable() {

									@Override
									public void run() {
										listener.onResult(false, null);
									}
								});
					}
				});
	}

	public void setPraise(String mapId, String positionId,
			final SetPraiselListener listener) {
		// The request carries the caller's map and position ids and the current AuthorizeSession
		// id as op_uuid; area, app id and client type are fixed values.
		SetMobileCFMapPraiseReq.Builder builder = new SetMobileCFMapPraiseReq.Builder();
		builder.map_id(mapId);
		builder.pos_id(positionId);
		builder.op_uuid(AuthorizeSession.getInstance().getSessionId());
		builder.area_id(0);

		builder.open_appid(10002);
		builder.client_type(15);

		MessageHandler msgHandler = new MessageHandler() {
			@Override
			public boolean match(int mainCmd, int subCmd,
					int accountType) {

				return false;
			}

			@Override
			public void onTimeout(final Request request) {
				listener.onResult(false);
			}

			@Override
			public void onMessage(final Request request, final Message result) {
				try {
					// A reply carrying any other sub-command falls through to onResult(false).
					if (SvrSubCmd_MOBILE_CF_Praise.MOBILE_CF_SUBCMD_SET_MAP_PRAISE
							.getValue() == result.subcmd) {
						SetMobileCFMapPraiseRsp rsp = QTWire.getWire()
								.parseFrom(result.payload,
										SetMobileCFMapPraiseRsp.class);
						// Wire.get gives null when the response has no result field, which counts
						// as failure; only an error code value of 0 reports success.
						ErrCode errCode = Wire.get(rsp.result, null);
						if (errCode != null && errCode.getValue() == 0) {
							switch (errCode.getValue()) {
							case 0:
								listener.onResult(true);
								return;
							}
						}
					}
				} catch (Exception e) {
					// A payload that fails to parse is logged and reported as failure.
					TLog.e("MapProfile", "parse warehouse error", e);
				}

				listener.onResult(false);
			}
		};

		// The request goes out under the message-board main command and the map-praise
		// sub-command, which is the same sub-command onMessage checks for.
		NetworkEngine.shareEngine().sendRequest(
				SvrCmd.CMD_MESSAGEBOARD.getValue(),
				SvrSubCmd_MOBILE_CF_Praise.MOBILE_CF_SUBCMD_SET_MAP_PRAISE
						.getValue(), builder.build().toByteArray(),
				msgHandler);
	}

	public interface GetPraiselListener {

	}

	public interface SetPraiselListener {

		void onResult(boolean success);

	}

	/**
	 * Called on the main thread; mapList is null whenever success is false.
	 */
	public interface MapItemListListener {
		void onResult(boolean success, List<MapItem> mapList);
	}

	public interface MapDetailListener {
		void onResult(boolean success, MapDetail mapItem);
	}

}
