/*
 * Fetches a competition list as JSON from one of two endpoints, chosen by type, and passes the
 * parsed Competition items to one LoadCallback. A step counter blocks overlapping loads:
 * loadFromUrl sets 1, onStart sets 2 and onFinish sets 3, and a new load is accepted only at 0 or
 * 3. With caching on, a cached body returned by download is handed to TaskConsumer to be delivered
 * as FROM_LOCAL, and later download results arrive through onFinish.
 */
package com.tencent.qt.sns.activity.info;

import android.text.TextUtils;

import com.tencent.common.downloader.Downloader;
import com.tencent.common.log.TLog;
import com.tencent.common.thread.TaskConsumer;
import com.tencent.qt.sns.activity.info.competitions.topic.Competition;
import com.tencent.qt.sns.utils.UrlUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameAdListLoader implements Downloader.Callback<String> {

	public interface LoadCallback {
		void onLoaded(Downloader.ResultCode resultCode, List<Competition> items);
	}
	
	int setp;
	String url;
	int type;
	LoadCallback callback;
	Downloader downloader;
	
	public GameAdListLoader(int type) {
		this.type = type;
		this.url = buildUrl();
		this.setp = 0;
	}

	public void setCallback(LoadCallback callback) {
		this.callback = callback;
	}
	
	/**
	 * A type other than 1 or 2 gives an empty URL, so load returns false and nothing is requested.
	 */
	protected String buildUrl() {
		String url = "";
		if(type ==1){
			url = UrlUtil.resolveUrl("/php_cgi/competitions/php/varcache_entrance.php");
		}else if(type ==2){
			url = UrlUtil.resolveUrl("/php_cgi/competitions/php/varcache_mobile_entrance.php");
		}
		return url;
	}

	/**
	 * Returns null for empty input or any JSON error, including a missing key in any item, so one
	 * bad item drops the whole list; an empty "competitions" array gives an empty list. The
	 * "competitions" value is read as a string and parsed again as an array.
	 */
	protected List<Competition> parseCompetitions(String data){
		List<Competition> competitions = null;
		if (!TextUtils.isEmpty(data)) {
			try {
				JSONObject json = new JSONObject(data);
				if (json != null) {
					JSONArray jsonArray = new JSONArray(json.getString("competitions"));
					if (null !=jsonArray) {
						List<Competition> parsed = new ArrayList<Competition>();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject competitionObject = jsonArray.getJSONObject(i);
							if (competitionObject != null) {
								Competition competition = new Competition();
								competition.matchId = competitionObject.getString("id");
								competition.status = competitionObject.getInt("status");
								competition.title = competitionObject.getString("title");
								competition.subtitle = competitionObject.getString("name");
								competition.coverUrl = competitionObject.getString("image_url");
								parsed.add(competition);
							}
						}
						competitions = parsed;
					}
				}
			}catch (JSONException e){
				e.printStackTrace();
			}
		}
		return competitions;
	}
	
	public boolean load(boolean isLoadCache) {
		// A load while the step is 1 or 2 is refused and returns false.
		if (setp != 0
				&& setp != 3) {
			TLog.warn("CompetitionListLoader", "illegal state");
			return false;
		}
		return loadFromUrl(isLoadCache, url);

	}

	public boolean loadFromUrl(boolean isLoadCache, String url) {
		if (setp != 0
				&& setp != 3) {
			TLog.warn("CompetitionListLoader", "illegal state");
			return false;
		}

		if (TextUtils.isEmpty(url)) {
			TLog.warn("CompetitionListLoader", "url is empty!");
			return false;
		}
		TLog.info("CompetitionListLoader", "url:" + url);
		// The step moves to 1 before the download starts, so a second load is refused from here
		// on.
		setp = 1;
		try {
			downloader = Downloader.Factory.create(url, isLoadCache);
			final String cached = downloader.download(this);
			// A cached body is not reported here; it goes through TaskConsumer as FROM_LOCAL, and
			// the step is left as it is.
			if (isLoadCache && !TextUtils.isEmpty(cached)) {
				TaskConsumer.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						notifyResult(Downloader.ResultCode.FROM_LOCAL,cached);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return true;
	}

	private void notifyResult(Downloader.ResultCode resultCode,String data){
		// Only FROM_LOCAL and SUCCESS reach the callback, so the caller never hears of a failed
		// download. The callback is read into a local once, before the null check.
		if (resultCode == Downloader.ResultCode.FROM_LOCAL
				|| resultCode == Downloader.ResultCode.SUCCESS) {
			LoadCallback callback = this.callback;
			if (callback != null) {
				callback.onLoaded(resultCode, parseCompetitions(data));
			}
		}
	}

	@Override
	public void onStart(String url) {
		setp = 2;
	}

	@Override
	public void onProgress(String url, float progress) {}

	@Override
	public void onFinish(String url, Downloader.ResultCode resultCode, String data) {
		TLog.debug("CompetitionListLoader", "onDownloadFinished url = %s", url);

		// 取消或本地缓存结果直接返回
		if (Downloader.ResultCode.CANCEL == resultCode
				|| Downloader.ResultCode.FROM_LOCAL == resultCode) {
			return;
		}

		// Every other code, failures included, ends the load and allows the next one.
		setp = 3;
		notifyResult(resultCode,data);
	}
}
