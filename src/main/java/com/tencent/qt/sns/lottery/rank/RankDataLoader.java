/*
 * Loads a paged lottery rank list from a server endpoint and holds the merged result across pages.
 * loadRank builds the request URL and downloads on a TaskConsumer thread. The response is parsed
 * on that thread, and merging plus the caller's callback are posted to the main thread. mergeItems
 * takes the first row of an initial load as the user's own entry and drops invalid, unranked or
 * duplicate rows. parseResponse records the server status and next-page flag in fields that
 * getRankData and canLoadMore read.
 */
package com.tencent.qt.sns.lottery.rank;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.common.downloader.Downloader;
import com.tencent.common.thread.TaskConsumer;
import com.tencent.qt.base.share.utils.StringUtil;
import com.tencent.qt.sns.activity.main.CfUtil;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.utils.JsonUtil;
import com.tencent.qt.sns.utils.UrlUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class RankDataLoader {
	/**
	 * Stays null until the first non-empty merge; getRankData and canLoadMore test it for null to
	 * tell whether anything has loaded.
	 */
	private ArrayList<RankItem> items = null;
	/**
	 * Uuids already in items; it is cleared together with items on refresh so duplicates are
	 * dropped across pages.
	 */
	private HashSet<String> seenUuids = new HashSet<String>();
	/**
	 * The server's status flag from the last parsed response, even when its errno was non-zero.
	 */
	private boolean status = false;
	private boolean hasNextPage = false;
	private RankItem myItem = null;
	/**
	 * The page last requested; a fresh load resets it to 1 and each load-more adds one before
	 * sending.
	 */
	private int page = 1;	// 页码

	public RankDataLoader(Context context) {
	}

	// 完成回调接口
	public interface RescultCallback {
		public void onResult(boolean allSucess, boolean fromLocal, RankData data);
	}

	/**
	 * Returns a copy of the list, so later merges do not change a RankData already handed out.
	 */
	public RankData getRankData() {
		if (items == null)
			return null;

		RankData rankData = new RankData();
		rankData.items = new ArrayList<RankItem>(items);
		rankData.myItem = myItem;
		rankData.success = status;
		return rankData;
	}

	public boolean canLoadMore() {
		return items != null && hasNextPage;
	}

	/**
	 * An empty or null batch changes nothing, even on refresh, so the previous rows stay.
	 */
	private void mergeItems(List<RankItem> newItems, boolean isRefresh) {
		if (newItems != null && newItems.size() != 0) {
			if (items == null) {
				items = new ArrayList<RankItem>(newItems.size());
			} else {
				if (isRefresh) {
					items.clear();
					seenUuids.clear();
				}
				items.ensureCapacity(items.size() + newItems.size());
			}

			String currUuid = AuthorizeSession.getInstance().getSessionId();
			for (int i = 0; i < newItems.size(); i++) {
				RankItem item = newItems.get(i);
				// Example first load [me rank 5, A rank 1, B rank 2, A again]: me becomes myItem
				// and is skipped, A and B are added, the second A is dropped. A row matching the
				// session uuid on a later page also becomes myItem but is still listed.
				if (currUuid.equals(item.uuid) || (i == 0 && items.size() == 0)) {
					myItem = item;
					myItem.uuid = AuthorizeSession.getInstance().getSessionId();
					// 首次加载的第一项是我的排名，只在特殊位置显示，不加入列表
					if (i == 0 && items.size() == 0) {
						continue;
					}
				}
				// Rows with no uuid, a uuid already listed, or rank 0 or below are left out.
				if (StringUtil.isEmpty(item.uuid)){
					continue;
				}
				if (seenUuids.contains(item.uuid)) {
					continue;
				}
				// 去除不上榜的人
				if(item.rank <= 0){
					continue;
				}
				seenUuids.add(item.uuid);
				items.add(item);
			}
		}
	}

	// 加载抽奖排行榜
	public void loadRank(final boolean isLoadMore, final int rankType, final String nickName, final RescultCallback resultCallback) {
		// Requests 20 rows per page for the given rank type, sending the nickname and the session
		// id.
		StringBuffer sb = new StringBuffer();
		sb.append("/php_cgi/cf_news/php/lottery_rank.php?");
		sb.append("type=").append(rankType);
		if (!isLoadMore) {
			// 第一次加载
			sb.append("&page=1");
			page = 1;
		} else {
			page++;
			sb.append("&page=").append(page);
		}
		String nickNameEncode = nickName;
		try {
			// An empty nickname is sent as a fixed marker; if encoding fails, the raw name is
			// sent.
			nickNameEncode = StringUtil.isEmpty(nickName)?"unknow":URLEncoder.encode(nickName, "utf8");
		} catch (UnsupportedEncodingException e) {
		}
		sb.append("&nickname=").append(nickNameEncode);
		sb.append("&pagenum=20");

		String sessionId = AuthorizeSession.getInstance().getSessionId();
		sb.append("&mysession=").append(sessionId);

		final String url = UrlUtil.resolveUrl(sb.toString());
		TaskConsumer.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// Records whether the downloader invoked onFinish, so the fallback below runs only
				// when it did not.
				final AtomicBoolean finishCalled = new AtomicBoolean(false);
				Downloader.Callback callback = new Downloader.Callback<String>() {
					@Override
					public void onStart(String url) {

					}

					@Override
					public void onProgress(String url, float downloadedFraction) {

					}

					@Override
					public void onFinish(String url, Downloader.ResultCode resultCode, final String rsp) {
						finishCalled.set(true);
						final boolean isLocal = Downloader.ResultCode.FROM_LOCAL == resultCode;
						// Cleared before parsing, so a failed or errored response leaves
						// canLoadMore false.
						hasNextPage = false;
						final List<RankItem> list = parseResponse(rsp);
						int count = 0;
						if (list != null) {
							count = list.size();
						}

						// Merging and the callback run on the main thread, so the items list is
						// changed only there.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								mergeItems(list, !isLoadMore);
								// Success means the response parsed with errno 0, even if it had
								// no rows.
								resultCallback.onResult(list != null, isLocal, RankDataLoader.this.getRankData());
							}
						});
					}
				};

				Downloader downloader = Downloader.Factory.create(url, true);
				CfUtil.fillCfCookies(downloader);
				String rsp = downloader.download(callback);
				// If onFinish was not called, the returned response is parsed here. While nothing has
				// been merged, it is posted and reported as successful local data.
				if (finishCalled.get()) {
					return;
				}
				final List<RankItem> list = parseResponse(rsp);
				if (list != null && list.size() > 0) {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							if (items != null) {
								return;
							}
							mergeItems(list, !isLoadMore);
							resultCallback.onResult(true, true, RankDataLoader.this.getRankData());
						}
					});
				}
			}
		});
	}

	/**
	 * Returns null for empty text, malformed JSON or a non-zero errno; otherwise it returns one
	 * RankItem per data entry, with defaults for missing keys.
	 */
	private List<RankItem> parseResponse(String rsp) {
		ArrayList<RankItem> items = null;
		if (!StringUtil.isEmpty(rsp)) {
			try {
				JSONObject json;
				try {
					if (!TextUtils.isEmpty(rsp)) {
						json = new JSONObject(rsp);
						// Written before errno is checked, so a failed response still updates
						// status.
						status = json.getBoolean("status");
						int errno = json.getInt("errno");
						if (errno == 0) {
							hasNextPage = json.getBoolean("next_flag");
							JSONArray jason_items = json.getJSONArray("data");
							int count = jason_items.length();
							ArrayList<RankItem> parsedItems = new ArrayList<RankItem>();
							// 获取到数据
							for (int i = 0; i < count; i++) {
								JSONObject item = jason_items.getJSONObject(i);
								RankItem rankItem = new RankItem();
								rankItem.area = JsonUtil.optString(item, "areaName", "");
								rankItem.lotteryNum = JsonUtil.optInt(item, "lottery_num", 0);
								rankItem.prizeName = JsonUtil.optString(item, "name", "");
								rankItem.nickName = JsonUtil.optString(item, "nickname", "");
								rankItem.rank = JsonUtil.optInt(item, "rank", 0);
								rankItem.ticketNum = JsonUtil.optInt(item, "ticket_num", 0);
								rankItem.reward = JsonUtil.optInt(item, "reward", 0);
								rankItem.uuid = JsonUtil.optString(item, "uuid", "");
								rankItem.area = JsonUtil.optString(item, "area", "");
								
								// 有截止时间时附加在名称后
								String deadline = JsonUtil.optString(item, "deadline", null);
								if (!TextUtils.isEmpty(deadline)) {
									rankItem.prizeName += "（" + deadline + "）";
								}
								
								parsedItems.add(rankItem);
							}
							items = parsedItems;
						}
					}
				} catch (Exception e) {
				}
			} catch (Exception e) {
			}
		}
		return items;
	}
}
