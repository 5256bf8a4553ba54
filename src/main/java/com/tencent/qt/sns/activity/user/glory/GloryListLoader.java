/*
 * Pages through a server list of kill screenshots for one zone and deletes screenshots by id.
 * refresh resets the state and fetches page 0, and loadNextPage fetches the following pages. Both
 * use this object as the download callback, so onFinish parses the JSONP body, adds the items to
 * the shared items list, and reports the whole list so far through LoadCallback. Only one list
 * download is tracked at a time, and starting a new one cancels the previous one. A zoneId of 0
 * produces no URL, so no request is made.
 */
package com.tencent.qt.sns.activity.user.glory;

import android.text.TextUtils;

import com.tencent.common.downloader.DefaultDownloader;
import com.tencent.common.downloader.Downloader;
import com.tencent.common.log.TLog;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.login.loginservice.sso.WtLicense;
import com.tencent.qtcf.step.CFContext;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import oicq.wlogin_sdk.request.Ticket;

import org.json.JSONArray;
import org.json.JSONObject;

public class GloryListLoader implements Downloader.Callback<String> {

	Downloader downloader;
	private final String tag = "GloryListLoader";
	/**
	 * The page size sets both the cnt parameter and the start offset, which is pageIndex * 20.
	 */
	private final int pageSize = 20;
	
	public void setLoadCallback(LoadCallback loadCallback) {
		this.loadCallback = loadCallback;
	}

	public static class GlorypicItem {
		public int	 id;
		public int	 battleMode;
		public long  timeKill;
		public String urlPrefix;
		/**
		 * This field is filled from the "reason2" field of the response.
		 */
		public int reason=0;
		public int kill;         // 击杀数
		public int deaths;
		public int assists;
		public int headshots;
		public int goldMedals;
		public int brawlStar;
		public int chickenDinner;
		// Local date and time of timeKill, filled in when the items are grouped by day.
		public int year;
		public int month;
		public int day;
		public int hour;
		public int minute;
		public int second;
		/**
		 * Appends "/800" to the prefix, and returns null when the response gave no prefix.
		 */
		public String getImageUrl() {
			return urlPrefix == null ? null : urlPrefix + "/800" ;
		}
	}
	
	public interface LoadCallback {
		void onLoaded(Downloader.ResultCode code, List<GlorypicItem> items);
	}
	
	public GloryListLoader() {
		items = new ArrayList<>();
	}

	private LoadCallback loadCallback;
	private ArrayList<GlorypicItem> items;
	private int pageIndex = 0;
	/**
	 * A value of 0 means no response has reported total_num yet.
	 */
	private int totalNum = 0;
	private int zoneId = 0;  
	
	/**
	 * 是否还有更多数据
	 */
	public boolean hasMore() {
		// Before the total is known this always reports more. For example, with totalNum 45,
		// pageIndex 1 gives 40 < 45, which is true, and pageIndex 2 gives 60 < 45, which is false.
		if(totalNum == 0) return true;
		return (pageIndex + 1) * pageSize < totalNum;
	}
	
	/**
	 * 重置加载
	 */
	public void refresh(int zoneId) {
		// Cancelling first, together with onFinish ignoring CANCEL results, keeps a response from
		// the old zone or page out of the new list.
		cancelDownload();
		
		totalNum = 0;
		this.zoneId = zoneId;
		pageIndex = 0;
		items.clear();
		String url = buildUrl();
		if(url != null) {
			Downloader downloader = createDownloader(url);
			if(downloader != null) {
				downloader.download(this);
			}
		}
	}
	
	/**
	 * 加载下一页列表
	 */
	public boolean loadNextPage() {
		// Allowed while the total is unknown or while the next offset is within the total. For
		// example, with totalNum 45 and pageIndex 1, 40 <= 45 holds, so pageIndex becomes 2 and
		// start=40 is requested.
		if(totalNum == 0 || (pageIndex + 1) * pageSize <= totalNum){
			cancelDownload();
			++pageIndex;
			String url = buildUrl();
			if(url != null) {
				Downloader downloader = createDownloader(url);
				if(downloader != null) {
					downloader.download(this);
					return true;
				}
			}
		}
		return false;
	}
	
	@Override
	public void onStart(String url) {
	}

	@Override
	public void onProgress(String url, float progress) {
	}

	@Override
	public void onFinish(String url, Downloader.ResultCode code, String content) {
		TLog.info(tag, "onDownloadFinished url = %s, code = %d", url, code.ordinal());
		// A cancelled request reports nothing to loadCallback.
		if(Downloader.ResultCode.CANCEL != code){
			handleResult(url, code, content);
		}
	}
	
	/**
	 * 对下载的数据进行处理回调
	 */
	private void handleResult(String url, Downloader.ResultCode code, String content) {
		// 检查下载的结果
		List<GlorypicItem> result = null;
		if(code == Downloader.ResultCode.FROM_LOCAL
			|| code == Downloader.ResultCode.SUCCESS) {
			result = parseItems(content);
		}
		
		// 检查回调结果
		boolean isRefresh = url.contains("start=0");
		// A failed code or an unparsable body is reported as ERROR with a null list.
		if(result == null){
			if(loadCallback != null) {
				loadCallback.onLoaded(Downloader.ResultCode.ERROR, null);
			}
		} else {
			if(isRefresh) {
				items.clear();
				items.addAll(result);
			} else {
				items.addAll(result);
			}
			
			if(loadCallback != null) {
				// The callback receives the internal list itself, which holds every page loaded
				// since the last refresh.
				loadCallback.onLoaded(code, items);
			}
		}
	}
	
	/**
	 * 解析JSON
	 */
	private List<GlorypicItem> parseItems(String content) {
		List<GlorypicItem> ret = null;
		try {
			// The body must be wrapped as jsonp2558(...). The 10 characters of the prefix are
			// dropped, along with everything from the last ")" onward. Any other body returns
			// null.
			if (!TextUtils.isEmpty(content) && content.startsWith("jsonp2558(")) {
				content = content.substring(10, content.lastIndexOf(")"));
				List<GlorypicItem> list = new ArrayList<GlorypicItem>();
				JSONObject json = new JSONObject(content);
				// A nonzero "ret" gives a null result. total_num is updated only when it is
				// present.
				if (json != null  && json.getInt("ret") == 0) {
					if(!json.isNull("total_num")) {
						totalNum = json.getInt("total_num");
					}
					
					if(!json.isNull("list")) {
						JSONArray jsonArray = new JSONArray(json.getString("list"));
						if (jsonArray != null) {
							for(int i = 0; i < jsonArray.length(); i++) {
								JSONObject obj = jsonArray.getJSONObject(i);
								if(obj != null) {
									GlorypicItem item = new GlorypicItem();
									// Fields are read in order, and an exception skips the
									// remaining fields for this item. The item is still added,
									// with default values.
									try {
										if(!obj.isNull("battle_mode")) {
											item.battleMode = obj.getInt("battle_mode");
										}
										if(!obj.isNull("id")) {
											item.id = obj.getInt("id");
										}
										if(!obj.isNull("kill")) {
											item.kill = obj.getInt("kill");
										}
										if(!obj.isNull("reason2")) {
											item.reason = obj.getInt("reason2");
										}
										if(!obj.isNull("time_kill")) {
											// time_kill is read as an int and widened into the
											// long field.
											item.timeKill = obj.getInt("time_kill");
										}
										if(!obj.isNull("url_preffix")) {
											item.urlPrefix = obj.getString("url_preffix");
										}
									}catch (Exception e) {
										e.printStackTrace();
									}
									list.add(item);
								}
							}
						}
					}
					// A response that succeeds without a "list" field still gives an empty,
					// non-null list.
					ret = list;
				}

			}
		} catch (Exception e) {
			TLog.logException(e);
		}
		return ret;
	}

	
	private void cancelDownload() {
		if(downloader != null) {
			downloader.cancel();
			downloader = null;
		}
	}
	
	/**
	 * 根据当前的赛区 页码组装url
	 */
	private String buildUrl() {
		String ret = null;
		if(zoneId == 0) {
			TLog.e(tag, "拉取荣誉截图发现大区为空");
		} else {
			// For example, pageIndex 2 with zoneId 5 requests start=40&cnt=20&zone_id=5.
			ret = "http://api.glory.example/cf/fcg-bin/cf_kill_snappic_list.fcg?start=" + pageIndex*pageSize + "&cnt=" + pageSize + "&zone_id=" + zoneId + "&callback=jsonp2558";
		}
		return ret;
	}
	
	/**
	 * 创建下载器
	 * @return 下载器 若成功返回当前的下载器 否则返回null
	 */
	private DefaultDownloader createDownloader(String url) {
		DefaultDownloader	downloader = null;

		WtLicense license = CFContext.getUserProfileManager().getWtLicense();
		if(license != null) {
			Ticket ticket = license.getSecondaryTicket();
			if (ticket != null && ticket.b != null) {
				downloader = new DefaultDownloader(url, DefaultDownloader.DownloadMode.USER_CACHE);
				downloader
				.setHeader("uin", "o" + AuthorizeSession.getInstance().getUin());
			try {
				downloader.setHeader("skey", new String(ticket.b, "utf8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				}
				this.downloader = downloader;
			} else {
				TLog.e(GloryListLoader.class.getName(), "getDownLoader(): ticket = null error");
				}
		}
		return downloader;
	}
	
	/**
	 * Ids are joined with "%7c", the URL-encoded "|", so [3, 7] becomes "3%7c7". A null or empty
	 * list returns without calling the callback. This request is not stored in the downloader
	 * field, so refresh and loadNextPage do not cancel it.
	 */
	public void deleteItems(List<Integer> picIds, final DeleteCallback callback) {
		if(picIds == null || picIds.size() == 0) return;
		StringBuffer ids = new StringBuffer();
		for(int i = 0; i < picIds.size(); i++) {
			ids.append(picIds.get(i));
			if(i != picIds.size() - 1){
				ids.append("%7c");
			}
		}
		String url = "http://api.glory.example/cf/fcg-bin/cf_kill_snappic_delete.fcg?ids=" + ids + "&callback=jsonp2558";
		TLog.info(tag, "delete url:" + url);
		Downloader loader = Downloader.Factory.create(url, false);
		loader.setHeader("uin", "o" + AuthorizeSession.getInstance().getUin());
		try {
			// If reading the ticket throws at any step, the exception is caught and the request is
			// sent without an skey header.
			loader.setHeader("skey", new String(CFContext.getUserProfileManager().getWtLicense().getSecondaryTicket().b, "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(loader != null) {
			loader.download(new Downloader.Callback<String>() {
				@Override
				public void onStart(String url) {
				}

				@Override
				public void onProgress(String url, float totalProgress) {
				}

				@Override
				public void onFinish(String url, Downloader.ResultCode code, String content) {
					TLog.info(tag, "onDownloadFinished url = %s, code = %d", url, code.ordinal());
					if(Downloader.ResultCode.CANCEL != code) {
						// Only SUCCESS is parsed here; any other code except CANCEL reports a
						// network failure.
						if(Downloader.ResultCode.SUCCESS == code) {
							handleDeleteResult(content, callback);
						} else if (callback != null) {
							callback.onDeleteResult(false, "网络异常，操作失败");
						}
					}
				}
			});
		}
	}
	/**
	 * This expects the same jsonp2558(...) wrapper as the list response. A body without it, or one
	 * that fails to parse, makes no callback.
	 */
	private void handleDeleteResult(String result, DeleteCallback callback) {
		if (!TextUtils.isEmpty(result) && result.startsWith("jsonp2558(")) {
			result = result.substring(10, result.lastIndexOf(")"));
			try {
				JSONObject json = new JSONObject(result);
				if (json != null) {
					int ret = json.getInt("ret");
					TLog.info("GloryListLoader", "delete picture result:" + ret);
					// A nonzero ret passes the server's "msg" to the callback, and success passes
					// an empty message.
					if(ret != 0) {
						String msg = json.getString("msg");
						TLog.e(tag, "delete picture fail:" + msg + "," + ret);
						if(callback != null) {
							callback.onDeleteResult(false, msg);
						}
					} else {
						if(callback != null) {
							callback.onDeleteResult(true, "");
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	public interface DeleteCallback {
		public void onDeleteResult(boolean success, String msg);
	}
}
