/*
 * Loads recommended hero videos in pages counted by offset, caching the list under the type value
 * and storing it in the item table for that type. On load-more, requestVideos sends a from_num
 * equal to the cached item count; on a refresh it sends 0. parseResponse reads only vids and
 * praise counts from the reply, then calls VideoItemProfile.requestVideosInfo with those vids. Its
 * callback tags the returned items with type, replaces or appends the cached list, and dispatches
 * the result. hasMore records whether the last page came back full.
 */
package com.tencent.qt.sns.datacenter.ex.loader;

import android.content.Context;

import com.squareup.wire.Wire;
import com.tencent.common.log.TLog;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.protocol.member.herotime.recommend.GetRecommendVideoReq;
import com.tencent.qt.base.protocol.member.herotime.recommend.GetRecommendVideoRsp;
import com.tencent.qt.base.protocol.member.herotime.recommend.VideoInfo;
import com.tencent.qt.base.protocol.member.herotime.recommend.herotimesvr_cmd_types;
import com.tencent.qt.base.protocol.member.herotime.recommend.herotimesvr_subcmd_types;
import com.tencent.qt.base.share.utils.StringUtil;
import com.tencent.qt.sns.activity.user.hero.VideoItemProfile;
import com.tencent.qt.sns.datacenter.ex.ProxyDataLoader;
import com.tencent.qt.sns.db.user.HeroVideo;
import com.tencent.qt.sns.db.user.HeroVideoItemDAO;
import com.tencent.qt.sns.profile.QTWire;
import com.tencent.qt.sns.ui.common.util.CommonCallback;

import java.util.ArrayList;
import java.util.List;

import okio.ByteString;

public class VideoHeroItemRecommendListDataLoader extends ProxyDataLoader
{
	/**
	 * Starts true and is recomputed from the size of each successful page.
	 */
	private boolean hasMore = true;  //是否有更多数据可加载
	private int pageSize;

	public VideoHeroItemRecommendListDataLoader(Context context) {
		super();
	}

	private HeroVideoItemDAO itemDao = new HeroVideoItemDAO();
	/**
	 * Serves as the request type, the tag on each item, the cache key and the database filter.
	 */
	private int type = 1;


	@Override
	protected Object transform(Object data) {
		return filterItems((List<HeroVideo.Item>) data);
	}

	@Override
	protected void onDataReceived(Object data) {
		saveItems((List<HeroVideo.Item>) data);
	}

	@Override
	protected Object loadFromStorage() {
		return loadFromDb();
	}

	@Override
	protected ResultType parseResponse(Message msg, final int dataType) {
		try {
			if (herotimesvr_subcmd_types.SUBCMD_GET_RECOMMEND_VIDEO.getValue() == msg.subcmd) {
				GetRecommendVideoRsp rsp = QTWire.getWire().parseFrom(msg.payload, GetRecommendVideoRsp.class);
				// A missing result defaults to 1, so only an explicit 0 is treated as success.
				switch (Wire.get(rsp.result, 1)) {
					case 0:
						if (rsp.video_list == null) {
							TLog.e("VideoHeroDataLoader", "query result null");
							return ResultType.LOAD_ERROR;
						}

						// A full page suggests more may exist. pageSize is set in requestVideos
						// before any response can arrive.
						hasMore = rsp.video_list.size() >= pageSize;
						final List<HeroVideo.Item> bestVideos = new ArrayList<HeroVideo.Item>(rsp.video_list.size());
						ArrayList<String> vidList = new ArrayList<String>(rsp.video_list.size());
						TLog.e("RecommendVideoLoader", "list size:" + rsp.video_list.size() + ", has more:" + hasMore);
						for (VideoInfo vi : rsp.video_list) {
							HeroVideo.Item item = new HeroVideo.Item();
							// Each item here carries only its praise count and decoded vid; the
							// vids drive the detail request below.
							item.praise_num = vi.video_praises;
							item.vid = bytesToString(vi.vid, "");
							bestVideos.add(item);
							vidList.add(item.vid);
						}

						// With an empty page, no detail request is made and nothing is dispatched
						// beyond this return.
						if (vidList.size() > 0) {
							VideoItemProfile profile = new VideoItemProfile();
							profile.requestVideosInfo(vidList, new CommonCallback<List<HeroVideo.Item>>() {
								@Override
								public void onResult(boolean isSuccess, List<HeroVideo.Item> items) {
									if (isSuccess && items != null) {
										for (HeroVideo.Item item : items) {
											item.type = type;
										}

										// dataType 1 comes from onLoadMore and appends; any other
										// value replaces the cache with the returned items.
										boolean replace = dataType != 1;
										if (!replace) {
											// A null cache starts a new list, so a load-more with
											// no cache still succeeds.
											List<HeroVideo.Item> l = (List<HeroVideo.Item>) getCachedData();
											if (l == null) {
												l = new ArrayList<HeroVideo.Item>();
											}
											l.addAll(items);
											items = l;
										}
										setCachedData(items);
										dispatchResult(ResultType.LOAD_SUCCESS, getCachedData(), replace);
									} else {
										dispatchResult(ResultType.LOAD_ERROR, null, false);
									}
								}
							});
						}
						// Returned without waiting for requestVideosInfo; the callback dispatches
						// its own success or error.
						return ResultType.LOAD_SUCCESS;
					default:
						break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ResultType.LOAD_ERROR;
	}

	@Override
	protected String getCacheKey() {
		// Gives "1" for type 1.
		return type+"";
	}

	/***
	 * 从数据库获取缓存
	 */
	protected List<HeroVideo.Item> loadFromDb() {
		List<HeroVideo.Item> items = itemDao.getItemsByType(type);
		// An empty table is reported as null, the same as no cache.
		return (items == null || items.size()==0)? null : items;
	}

	protected void saveItems(List<HeroVideo.Item> items)
	{
		try {
			// Delete then insert replaces the stored items for this type. Any Throwable is printed
			// and swallowed, so a database failure does not reach the caller.
			itemDao.deleteItemsByType(type);
			itemDao.insertItems(items);
		} catch(Throwable e){e.printStackTrace();}
	}

	protected List<HeroVideo.Item> filterItems(List<HeroVideo.Item> items){ return items; }   //缓存过滤

	@Override
	protected void loadRemote() {
		requestVideos(false);
	}

	@Override
	protected void onLoadMore() {
		requestVideos(true);
	}

	/**
	 * A null ByteString throws inside the try and is caught, so errorStr is returned.
	 */
	private static String bytesToString(ByteString date, String errorStr)
	{
		String content = errorStr;
		try {
			content = StringUtil.decodeUtf8(date.toByteArray(), errorStr);
		} catch (Exception e) {
			// 解码失败时返回默认值
		}
		return content;
	}

	private void requestVideos(boolean more)
	{
		List<HeroVideo.Item> items = (List<HeroVideo.Item>) getCachedData();
		// Offset paging: with 20 items cached, load-more asks for from_num 20 and num 10, while a
		// refresh or an empty cache starts at 0.
		int start = (more && items != null) ? items.size() : 0;
		GetRecommendVideoReq.Builder builder = new GetRecommendVideoReq.Builder();
		builder.type(type);
		builder.area_id(0);
		builder.game_id(2104833);
		builder.from_num(start);
		builder.num(10);

		int dataType = more ? 1 : 0;
		// Set before sending, so parseResponse compares each page's size against 10.
		pageSize = 10;

		sendRequestWithType(
				dataType,
				herotimesvr_cmd_types.CMD_HEROTIMESVR.getValue(),
				herotimesvr_subcmd_types.SUBCMD_GET_RECOMMEND_VIDEO.getValue(),
				builder.build().toByteArray());
	}

}
