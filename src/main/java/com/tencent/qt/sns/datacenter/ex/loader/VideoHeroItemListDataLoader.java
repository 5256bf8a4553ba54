/*
 * Loads the user's recent hero videos as a flat list of items tagged type 100001, cached under a
 * fixed key and stored in the item table for that type and areaId. loadRemote and onLoadMore call
 * requestVideos, which sends dataType 0 from a zero cursor, or 1 from the packed lastEndTime.
 * parseResponse converts each VideoInfo with VideoHeroDataLoader.convertVideoInfo. It keeps the
 * new page on a refresh, or appends it to the cached list on load-more. It then fetches praise
 * counts and dispatches the final result from that callback.
 */
package com.tencent.qt.sns.datacenter.ex.loader;

import android.content.Context;

import com.squareup.wire.Wire;
import com.tencent.common.log.TLog;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.protocol.member.herotime.GetVideoTimelineReq;
import com.tencent.qt.base.protocol.member.herotime.GetVideoTimelineRsp;
import com.tencent.qt.base.protocol.member.herotime.VideoInfo;
import com.tencent.qt.base.protocol.member.herotime.herotimesvr_cmd_types;
import com.tencent.qt.base.protocol.member.herotime.herotimesvr_subcmd_types;
import com.tencent.qt.sns.ResultListener;
import com.tencent.qt.sns.activity.user.hero.VideoItemProfile;
import com.tencent.qt.sns.datacenter.ex.ProxyDataLoader;
import com.tencent.qt.sns.db.user.HeroVideo;
import com.tencent.qt.sns.db.user.HeroVideoItemDAO;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.profile.QTWire;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VideoHeroItemListDataLoader extends ProxyDataLoader
{
	/**
	 * Paging cursor of this instance. It packs end_sec * 1000000 + end_usec.
	 */
	private long lastEndTime = 0; //最后一条的时间
	/**
	 * Set on each refresh to the itemKey of the first new item, or to null when that page is
	 * empty.
	 */
	private String firstItemKey = null;
	private long userUin;
	/**
	 * Never reassigned in this class, so every request and database call uses area 0.
	 */
	private int areaId = 0;
	private HeroVideoItemDAO itemDao = new HeroVideoItemDAO();

	public VideoHeroItemListDataLoader(Context context, long userUin) {
		super();
		this.userUin = userUin;
	}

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

	private String itemKey(HeroVideo.Item item)
	{
		// The key is the item's toString output.
		return item.toString();
	}

	@Override
	protected ResultType parseResponse(Message msg, int dataType) {
		try {
			if (herotimesvr_subcmd_types.SUBCMD_GET_VIDEOTIMELINE.getValue() == msg.subcmd)
			{
				GetVideoTimelineRsp rsp = QTWire.getWire().parseFrom(msg.payload, GetVideoTimelineRsp.class);
				// A missing result defaults to 1 and lands in the default branch, so only 0 counts
				// as success.
				switch (Wire.get(rsp.result, 1)) {
					case 0:
						if (rsp.video_list == null)
						{
							TLog.e("VideoHeroDataLoader", "query result null");
							return ResultType.LOAD_ERROR;
						}

						final ArrayList<HeroVideo.Item> tempList = new ArrayList<HeroVideo.Item>(rsp.video_list.size());
						// On a refresh, result is the new page; on load-more, it becomes the
						// cached list with the page appended.
						List<HeroVideo.Item> result = tempList;
						ArrayList<String> vidList = new ArrayList<String>(rsp.video_list.size());
						for ( VideoInfo vi : rsp.video_list )
						{
							HeroVideo.Item item = VideoHeroDataLoader.convertVideoInfo(vi);
							// Tags each item so saveItems and loadFromDb find it under type
							// 100001.
							item.type = 100001;
							vidList.add(item.vid);
							tempList.add(item);
						}
						List<HeroVideo.Item> cached = (List<HeroVideo.Item>) getCachedData();

						lastEndTime = Wire.get(rsp.end_sec, 0)*1000000L+ Wire.get(rsp.end_usec, 0);
						if (dataType == 0) {
							firstItemKey = tempList.size()>0?itemKey(tempList.get(0)):null;
						} else {
							if (cached == null) {
								cached = tempList;
							} else {
								// addAll changes the cached list in place, with no deduplication
								// against earlier pages.
								cached.addAll(tempList);
							}
							result = cached;
						}
						setCachedData(result);
						// 获得点赞精华的多个游戏视频点赞数列表
						if (result!=null&&result.size()>0)
						{
							// Reads back the list just stored. The callback writes praise counts
							// into it for any vid found in the map, and that lookup covers only
							// the new page's vids.
							final List<HeroVideo.Item> cachedVideo = (List<HeroVideo.Item>) getCachedData();
							VideoItemProfile profile = new VideoItemProfile();
							profile.requestHeroTimePraise(vidList, AuthorizeSession.getInstance().getSessionId(), new ResultListener<Map<String, Integer>, Object>() {
								@Override
								public void onSuccess(Map<String, Integer> videoIPraiseds) {

									if (cachedVideo != null && videoIPraiseds != null) {
										for (HeroVideo.Item item : cachedVideo) {
											Integer praiseNum = videoIPraiseds.get(item.vid);
											if (praiseNum != null) {
												item.praise_num = praiseNum;
											}
										}
										setCachedData(cachedVideo);
										dispatchResult(ResultType.LOAD_SUCCESS, getCachedData(), false);
									} else {
										dispatchResult(ResultType.LOAD_ERROR, null, false);
									}
								}

								@Override
								public void onError(ErroType e, Object data) {
									dispatchResult(ResultType.LOAD_ERROR, null, false);
								}
							});
							// INTERMEDIATE defers the outcome to the praise callback, which
							// dispatches LOAD_SUCCESS or LOAD_ERROR.
							return ResultType.INTERMEDIATE;
						}
						// An empty result skips the praise lookup.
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
		// Constant key, the same as the item type tag.
		return "100001";
	}

	/***
	 * 从数据库获取缓存
	 */
	protected List<HeroVideo.Item> loadFromDb() {
		List<HeroVideo.Item> items = itemDao.getItemsByTypeAndArea(100001, areaId);
		// An empty table is reported as null, the same as no cache.
		return (items == null || items.isEmpty())? null : items;
	}

	protected void saveItems(List<HeroVideo.Item> items)
	{
		// Delete then insert replaces the stored items for type 100001 and areaId with the given
		// list.
		itemDao.deleteItemsByTypeAndArea(100001, areaId);
		itemDao.insertItems(items);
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

	private void requestVideos(boolean more)
	{
		GetVideoTimelineReq.Builder builder = new GetVideoTimelineReq.Builder();
		builder.user_uin(userUin);
		builder.area_id(areaId);
		builder.type(2);
		builder.num(10);
		builder.game_id(2104833);

		if (more) {
			// Unpacks the cursor. Example: 1700000250 gives begin_sec 1700 and begin_usec 251, one
			// past the stored 250.
			builder.begin_sec((int)(lastEndTime / 1000000L));
			builder.begin_usec((int)((lastEndTime % 1000000L)+1));
		} else {
			builder.begin_sec(0);
			builder.begin_usec(0);
		}

		// When more is set, dataType 1 makes parseResponse append; otherwise dataType 0 makes the
		// page replace the cache.
		sendRequestWithType(
				more?1:0,
				herotimesvr_cmd_types.CMD_HEROTIMESVR.getValue(),
				herotimesvr_subcmd_types.SUBCMD_GET_VIDEOTIMELINE.getValue(),
				builder.build().toByteArray());
	}

}
