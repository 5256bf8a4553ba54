/*
 * Fetches video details, related links, follow state, a subscription list and user profiles from a
 * video portal over HTTP, and reports each result through a listener interface. Each public load
 * method formats a URL, starts an asynchronous Downloader, and in onFinish strips the
 * script-variable prefix the server puts before its JSON. Responses carry a status field, where 0
 * means success, and a msg field holding a second JSON document with the payload. Cancelled
 * downloads are dropped without any callback. The page and totalPage fields are the only shared
 * state, and they tie loadSubscribeList to parseSubscribeList.
 */
package com.tencent.qt.sns.activity.info.video;

import android.text.TextUtils;

import com.tencent.common.downloader.Downloader;
import com.tencent.common.log.TLog;
import com.tencent.qt.sns.activity.info.NewsVideo;
import com.tencent.qt.sns.activity.main.CfUtil;
import com.tencent.qt.sns.utils.JsonUtil;
import com.tencent.qt.sns.utils.TimeUtils;
import com.tencent.qt.sns.utils.UrlUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoDetailLoader {
	/**
	 * Zero-based subscription page last requested; loadSubscribeList moves it before each request
	 * and parseSubscribeList overwrites it with the page number the server reports.
	 */
	private int page = 0;
	/**
	 * Page count from the last parsed subscription response; hasMore is page < totalPage, so it
	 * stays false until a list has parsed.
	 */
	private int totalPage = 0;
	
	/**
	 * Percent-encodes a query value as UTF-8 before it goes into a URL template; null stays null,
	 * which String.format then writes as the text null. Java requires every platform to support
	 * UTF-8, so the checked exception is rethrown unchecked rather than declared.
	 */
	private static String encodeParam(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * Requests one video by id without cookies; any non-cancel result passes its body to
	 * parseVideoDetail, where an empty body is reported as a failure.
	 */
	public void loadVideoDetail(long videoId, final VideoDetailListener listener) {
		String up = "http://apps.videoportal.example/wmp/v3.1/public/search.php?p0=1&source=cf_app&id=%d";
		final String url = String.format(up, videoId);
		final Downloader downloader = Downloader.Factory.create(url, false);
		downloader.download(new Downloader.Callback<String>() {
			@Override
			public void onStart(String url) {
			}

			@Override
			public void onProgress(String url, float progress) {
			}

			@Override
			public void onFinish(String url, Downloader.ResultCode code, String result) {
				TLog.info("VideoDetailLoader", "onDownloadFinished url = " + url);
				TLog.info("VideoDetailLoader", "onDownloadFinished result = " + result);
				
				if (Downloader.ResultCode.CANCEL == code) {
					return;
				}
				
				parseVideoDetail(result, listener);
			}
			
		});
	}

	/**
	 * Calls onVideoLoaded(true, video) before any related links are parsed, so the main video is
	 * delivered even when the link list is absent. An empty body, a non-zero status, or any
	 * exception (a key missing for getString or getInt, or an sCreated not in yyyy-MM-dd HH:mm:ss)
	 * gives onVideoLoaded(false, null). The parameter is the response text, not the page field.
	 */
	private void parseVideoDetail(String page, VideoDetailListener listener) {
		if (TextUtils.isEmpty(page)) {
			listener.onVideoLoaded(false, null);
		} else {
			// The body is a script assignment; removing the variable prefix leaves a JSON object.
			String json = page.replace("var searchObj=", "");
			
			NewsVideo video = new NewsVideo();
			try {
				JSONObject jsonObject = new JSONObject(json);
				if (jsonObject == null) {
					return;
				}
			
				int statusCode = jsonObject.getInt("status");
				if (statusCode != 0) {
					listener.onVideoLoaded(false, null);
					return;
				}
				
				// msg is itself a JSON string, so it is parsed a second time to reach the video
				// fields.
				String msg = jsonObject.getString("msg");
				if (!TextUtils.isEmpty(msg)) {
					JSONObject result = new JSONObject(msg);
					if (result == null)
						return;
					
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					
					// Keys map to setters as written here, not by setter name: iVideoId fills both
					// play count and video key, sTitle the cover, iFrom the sort, and iUserId the
					// tag that the activity passes to checkSubscribe. The opt calls fall back to
					// -1 and 999, while every get call throws on a missing key and fails the whole
					// load.
					video.setPlayCount(JsonUtil.optLong(result, "iVideoId", -1L));
					video.setVideoKey(result.optString("iVideoId"));
					video.setType(JsonUtil.optInt(result, "iType", 999));
					
					video.setCover(result.getString("sTitle"));
					
					video.setSort(result.getInt("iFrom"));
					video.setCategory(result.getString("iTotalPlay"));
					video.setRemark(result.getString("videoDigg"));
					
					// Sort 1 keeps sVID as the video id and sUrl as the title; any other sort
					// keeps sExt3 as the title and sUrl as the thumbnail.
					if (video.getSort() != 1) {
						video.setTitle(result.getString("sExt3"));
						video.setThumbnail(result.getString("sUrl"));
					} else {
						video.setVideoId(result.getString("sVID"));
						video.setTitle(result.getString("sUrl"));
					}
					video.setCoverUrl(result.getString("sIMG"));
					
					video.setAuthor(result.getString("iTime"));
					// sCreated is stored already formatted as a relative date in the share URL
					// field; a date in another pattern throws ParseException and fails the load.
					video.setShareUrl(TimeUtils.formatRelativeDate(format.parse(result.getString("sCreated"))));
					
					video.setSummary(result.getString("sNickName"));
					video.setSource(result.getString("sFaceUrl"));
					
					video.setSubtitle(result.getString("userDesc"));
					video.setLabel(result.getString("iFans"));
					video.setTag(result.getString("iUserId"));
					
					listener.onVideoLoaded(true, video);
					
					// optString returns an empty string when linkList is missing, and then
					// onLinkList is not called.
					String linkList = result.optString("linkList");
					if (!TextUtils.isEmpty(linkList)) {
						listener.onLinkList(parseLinkList(linkList));
					}
				}
			} catch (Exception e)  {
				e.printStackTrace();
				listener.onVideoLoaded(false, null);
			}
		}
	}
	
	/**
	 * Parses the related-video array using a subset of the main video's keys with the same
	 * mapping. An exception at entry i ends the loop and returns the entries before i, so a bad
	 * entry truncates the list; text that is not a JSON array gives an empty list.
	 */
	private List<NewsVideo> parseLinkList(String page) {
		List<NewsVideo> videoList = new ArrayList<NewsVideo>();
		
		try {
			JSONArray jsonArray = new JSONArray(page);
			if (jsonArray == null) {
				return videoList;
			}
		
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	        for(int i=0;i< jsonArray.length();i++){
	        	JSONObject result = jsonArray.getJSONObject(i);
	        	// getJSONObject throws rather than returning null, so an element that is not an
	        	// object ends the loop through the catch.
	        	if (result != null) {
	    			NewsVideo video = new NewsVideo();
	    			
	    			video.setPlayCount(JsonUtil.optLong(result, "iVideoId", -1L));
	    			video.setCover(result.getString("sTitle"));
	    			
	    			video.setSort(result.getInt("iFrom"));
	    			video.setCategory(result.getString("iTotalPlay"));
	    			
	    			if (video.getSort() != 1) {
	    				video.setTitle(result.getString("sExt3"));
	    				video.setThumbnail(result.getString("sUrl"));
	    			} else {
	    				video.setTitle(result.getString("sUrl"));
	    			}
	    			
	    			video.setCoverUrl(result.getString("sIMG"));
	    			video.setAuthor(result.getString("iTime"));
	    			video.setShareUrl(TimeUtils.formatRelativeDate(format.parse(result.getString("sCreated"))));
	    			
	    			videoList.add(video);
	        	}
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
		return videoList;
	}
	
	/**
	 * Queries the follow state of userId, sending the cookies CfUtil holds for the portal domain
	 * with action check. Only a parsed success reaches the listener, as onChecked; cancellation,
	 * an empty body, a non-zero status, an empty msg or a parse error give no callback. A null
	 * listener returns before any request.
	 */
	public void checkSubscribe(String userId, final SubscribeListener listener) {
		if (listener == null) {
			return;
		}
			
		String up = "http://apps.videoportal.example/wmp/v3.1/?p0=1&p1=updateUserAction&p5=%s&p3=4&p4=%s&r0=json&r1=subscribeObj&source=cf_app";
		final String url = String.format(up, encodeParam(userId), "check");
		final Downloader downloader = Downloader.Factory.create(url, false);
		CfUtil.fillCookiesForDomain(downloader, "videoportal.example");
		downloader.download(new Downloader.Callback<String>() {
			@Override
			public void onStart(String url) {
			}

			@Override
			public void onProgress(String url, float progress) {
			}

			@Override
			public void onFinish(String url, Downloader.ResultCode code, String result) {
				TLog.info("VideoDetailLoader", "onDownloadFinished url = " + url);
				TLog.info("VideoDetailLoader", "onDownloadFinished result = " + result);
				
				if (Downloader.ResultCode.CANCEL == code || TextUtils.isEmpty(result)) {
					return;
				}
				
				String json = result.replace("var subscribeObj=", "");
				try {
					JSONObject jsonObject = new JSONObject(json);
					if (jsonObject == null) {
						return;
					}
				
					int statusCode = jsonObject.getInt("status");
					if (statusCode != 0) {
						return;
					}
					
					String msg = jsonObject.getString("msg");
					if (!TextUtils.isEmpty(msg)) {
						JSONObject result2 = new JSONObject(msg);
						if (result2 == null)
							return;
						
						// checked arrives as a string; a non-numeric value throws
						// NumberFormatException, which the catch swallows without a callback.
						int subStatus = Integer.valueOf(result2.getString("checked"));
						listener.onChecked(subStatus);
					}
				} catch (Exception e)  {
					e.printStackTrace();
				}
			}
			
		});
	}
	
	/**
	 * Sends the action in type for userId with the portal cookies. Unlike checkSubscribe, an empty
	 * body, a non-zero status and a parse error are each reported as failure with a message,
	 * preferring the server's non-empty msg over the fixed network message.
	 */
	public void changeSubscribe(String userId, final String type, final SubscribeListener listener) {
		if (listener == null) {
			return;
		}

		String up = "http://apps.videoportal.example/wmp/v3.1/?p0=1&p1=updateUserAction&p5=%s&p3=4&p4=%s&r0=json&r1=subscribeObj&source=cf_app";
		final String url = String.format(up, encodeParam(userId), encodeParam(type));
		final Downloader downloader = Downloader.Factory.create(url, false);
		CfUtil.fillCookiesForDomain(downloader, "videoportal.example");
		downloader.download(new Downloader.Callback<String>() {
			@Override
			public void onStart(String url) {
			}

			@Override
			public void onProgress(String url, float progress) {
			}

			@Override
			public void onFinish(String url, Downloader.ResultCode code, String result) {
				TLog.info("VideoDetailLoader", "onDownloadFinished url = " + url);
				TLog.info("VideoDetailLoader", "onDownloadFinished result = " + result);
				
				if (Downloader.ResultCode.CANCEL == code) {
					return;
				}
				if (TextUtils.isEmpty(result)) {
					notifyResult(false, "操作失败，请检查网络");
					return;
				}
				
				String json = result.replace("var subscribeObj=", "");
				
				try {
					JSONObject jsonObject = new JSONObject(json);
					if (jsonObject == null) {
						return;
					}
				
					int statusCode = jsonObject.getInt("status");
					if (statusCode == 0) {
						notifyResult(true, null);
					} else {
						String msg = jsonObject.getString("msg");
						notifyResult(false, TextUtils.isEmpty(msg) ? "操作失败，请检查网络" : msg);
					}
				} catch (Exception e)  {
					e.printStackTrace();
					notifyResult(false, "操作失败，请检查网络");
				}
			}

			// Only exactly add goes to onSubscribeAdded; any other type, such as the activity's
			// delete, goes to onSubscribeRemoved.
			private void notifyResult(boolean success, String msg) {
				if (type.equals("add")) {
					listener.onSubscribeAdded(success, msg);
				} else {
					listener.onSubscribeRemoved(success, msg);
				}
			}
			
		});
	}
	
	/**
	 * Loads ten subscriptions per page: loadMore false restarts at page 0, true asks for the next
	 * page. On failure after loadMore the increment is undone so a retry asks for the same page.
	 * Example: page 1 with loadMore requests page 2; a reply of page 2 of 3 gives hasMore true; a
	 * parse failure sets page back to 1.
	 */
	public void loadSubscribeList(final boolean loadMore, final SubscribeListListener listener) {
		if (listener == null)
			return;
		
		if (!loadMore) {
			page = 0;
		} else {
			page += 1;
		}

		final int pageSize = 10;;
		String up = "http://apps.videoportal.example/wmp/v3.1/?p0=1&p1=searchMyActionInfo&p2=mySubscribe&page=%d&pagesize=%d&r0=script&r1=mySubscribe&source=cf_app";
		final String url = String.format(up, page, pageSize);
		final Downloader downloader = Downloader.Factory.create(url, false);
		CfUtil.fillCookiesForDomain(downloader, "videoportal.example");
		downloader.download(new Downloader.Callback<String>() {
			@Override
			public void onStart(String url) {
			}

			@Override
			public void onProgress(String url, float progress) {
			}

			@Override
			public void onFinish(String url, Downloader.ResultCode code, String result) {
				TLog.info("VideoDetailLoader", "onDownloadFinished url = " + url);
				TLog.info("VideoDetailLoader", "onDownloadFinished result = " + result);
				
				if (Downloader.ResultCode.CANCEL == code)
					return;
				
				List<SubscriberInfo> subList = parseSubscribeList(result);
				if (subList != null) {
					// page is read after parseSubscribeList has set it from the response, so
					// hasMore compares the server's own numbers.
					listener.onSubscribeList(true, subList, page < totalPage);
				} else {
					if (loadMore) {
						page -= 1;
					}
					listener.onSubscribeList(false, null, false);
				}
			}
			
		});
	}
	
	/**
	 * Returns null for an empty body, a non-zero status, an empty msg or result, or any exception,
	 * so one malformed entry fails the whole page; a well-formed empty array gives an empty list,
	 * which the caller reports as success. The parameter shadows the page field, hence this.page
	 * below.
	 */
	private List<SubscriberInfo> parseSubscribeList(String page) {
		List<SubscriberInfo> subList = null;
		
		if (!TextUtils.isEmpty(page)) {
			String json = page.replace("var mySubscribe=", "");
			
			try {
				JSONObject jsonObject = new JSONObject(json);
				int code =  jsonObject.getInt("status");
				if (code != 0) {
					TLog.e("VideoDetailLoader", "querySubscribeList status:" + code);
					return subList;
				}
				String msg = jsonObject.getString("msg");
				if (!TextUtils.isEmpty(msg)) {
					JSONObject result = new JSONObject(msg);
					if (result != null) {
						// Both fields are set before the entries are read, so they keep the
						// server's values even if a later entry throws and null is returned.
						this.page = result.getInt("page");
						totalPage = result.getInt("totalpage");
						
						String list = result.getString("result");
						if (!TextUtils.isEmpty(list)) {
							JSONArray array = new JSONArray(list);
							if (array == null) {
								return subList;
							}
							
							// the list is only handed out once every entry parsed
							List<SubscriberInfo> infos = new ArrayList<SubscriberInfo>();
							SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					        for(int i=0;i<array.length();i++){ 
					        	JSONObject jsonObject2 = array.getJSONObject(i);
					        	
					        	SubscriberInfo info = new SubscriberInfo();
					            info.userId = jsonObject2.getString("iUserId");
					            info.faceUrl = CfUtil.normalizeHttpUrl(jsonObject2.getString("sFaceUrl"));
					            info.nickname = jsonObject2.getString("sNickName");
					            
					            // videoList must exist for each entry, but only its first item is
					            // read; an empty array leaves createTime null.
					            String videoList = jsonObject2.getString("videoList");
					            JSONArray array2 = new JSONArray(videoList);
					            if (array2.length() > 0) {
					            	info.createTime = TimeUtils.formatRelativeDateShort(format.parse(array2.getJSONObject(0).getString("sCreated")));
					            }
					            
					            // Every entry comes from the subscription query, so each is marked
					            // subscribed.
					            info.subscribed = true;
								
								infos.add(info);
					        }
					        subList = infos;
						}
					}
				}
			} catch (Exception e)  {
				e.printStackTrace();
			}
	    }
		
		return subList;
	}
	
	/**
	 * Up to 9999 the count is returned as plain integer text; above that it is divided by 10000
	 * and shown with one decimal plus the 万 suffix, so 12345 gives 1.2345 and then 1.2万, and 10000
	 * gives 1.0万. Text that is not an integer throws NumberFormatException to the caller.
	 */
	public String formatCount(String count) {
		int num = Integer.valueOf(count);
		if (num <= 9999) {
			return Integer.toString(num);
		}
		DecimalFormat df = new DecimalFormat("#.0");
		String str = df.format(num / 10000.00);
		return str + "万";
	}
	
	/**
	 * Fetches the profile of userId without cookies; success is true only when parseUserInfo
	 * returned an object, and cancellation gives no callback.
	 */
	public void loadUserInfo(String userId, final OnUserInfoListener listener) {
		if (listener == null)
			return;
		
		String up = "http://apps.videoportal.example/wmp/v3.1/?p0=1&p1=searchUserInfo&p2=%s&r0=script&r1=checkUserObj&&_=1457521494524&source=cf_app";
		final String url = String.format(up, encodeParam(userId));
		final Downloader downloader = Downloader.Factory.create(url, false);
		downloader.download(new Downloader.Callback<String>() {
			@Override
			public void onStart(String url) {
			}

			@Override
			public void onProgress(String url, float progress) {
			}

			@Override
			public void onFinish(String url, Downloader.ResultCode code, String result) {
				TLog.info("VideoDetailLoader", "onDownloadFinished url = " + url);
				TLog.info("VideoDetailLoader", "onDownloadFinished result = " + result);
				
				if (Downloader.ResultCode.CANCEL == code)
					return;
				
				UserInfo2 userInfo = parseUserInfo(result);
				if (userInfo != null) {
					listener.onUserInfo(true, userInfo);
				} else {
					listener.onUserInfo(false, null);
				}
			}
			
		});
	}
	
	/**
	 * Returns null for an empty body, a non-zero status or an empty msg. The object is assigned
	 * before its fields are read, so if a key is missing the partly filled object is still
	 * returned and reported as success.
	 */
	private UserInfo2 parseUserInfo(String page) {
		UserInfo2 userInfo = null;
		
		if (!TextUtils.isEmpty(page)) {
			String json = page.replace("var checkUserObj=", "");
			
			try {
				JSONObject jsonObject = new JSONObject(json);
				int code =  jsonObject.getInt("status");
				if (code != 0) {
					TLog.e("VideoDetailLoader", "queryVideoList status:" + code);
					return userInfo;
				}
				String msg = jsonObject.getString("msg");
				if (!TextUtils.isEmpty(msg)) {
					JSONObject result = new JSONObject(msg);
					if (result != null) {
						userInfo = new UserInfo2();
						
						userInfo.nickname = result.getString("sNickName");
						userInfo.faceUrl = CfUtil.normalizeHttpUrl(result.getString("sFaceUrl"));
						userInfo.fans = result.getString("iFans");
						userInfo.videoCount = result.getString("iVideoTotal");
						userInfo.description = result.getString("sDesc");
					}
				}
			} catch (Exception e)  {
				e.printStackTrace();
			}
	    }
		
		return userInfo;
	}

	/**
	 * onChecked carries the integer checked value; the add and remove callbacks carry success and
	 * a message, which is null on success.
	 */
	public interface SubscribeListener {
		public void onChecked(int status);
		
		public void onSubscribeAdded(boolean success, String msg);
		
		public void onSubscribeRemoved(boolean success, String msg);
	}
	
	/**
	 * onLinkList follows only a successful onVideoLoaded whose response had a non-empty linkList.
	 */
	public interface VideoDetailListener {
		public void onVideoLoaded(boolean success, NewsVideo video);
		
		public void onLinkList(List<NewsVideo> list);
	}
	
	/**
	 * hasMore is false whenever success is false.
	 */
	public interface SubscribeListListener {
		public void onSubscribeList(boolean success, List<SubscriberInfo> subList, boolean hasMore);
	}
	
	/**
	 * createTime is the short relative time of the first item in the author's video list, or null
	 * when that list is empty.
	 */
	static class SubscriberInfo {
		public String userId;
		public String faceUrl;
		public String nickname;
		public String createTime;
		
		public boolean subscribed;
	}
	
	public interface OnUserInfoListener {
		public void onUserInfo(boolean success, UserInfo2 userInfo);
	}
	
	static class UserInfo2 {
		public String description;
		public String faceUrl;
		public String nickname;
		public String fans;
		public String videoCount;
	}
	
	/**
	 * Sends a request to the relative push endpoint, resolved to a full URL by UrlUtil; the
	 * response is only logged and nothing reports back. The activity passes getPlayCount, which
	 * parseVideoDetail fills from iVideoId.
	 */
	public static void pushVideo(long playCount) {
		try {
			String up = "/php_cgi/cf_news/php/so/push_iso_vod.php?id=%s";
			final String url = UrlUtil.resolveUrl(String.format(up, playCount));
			TLog.debug("VideoDetailLoader", "push url:" + url);
			
			final Downloader downloader = Downloader.Factory.create(url, false);
			downloader.download(new Downloader.Callback<String>() {
				@Override
				public void onStart(String url) {
				}

				@Override
				public void onProgress(String url, float progress) {
				}

				@Override
				public void onFinish(String url, Downloader.ResultCode code, String result) {
					TLog.info("VideoDetailLoader", "onDownloadFinished url = " + url);
					TLog.info("VideoDetailLoader", "onDownloadFinished result = " + result);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
}
