/*
 * Loads a user's hero video timeline from the herotime server and keeps it as one HeroVideo that
 * holds the item list; in recent-videos mode it also mirrors that list in the database under type
 * 100000. loadRemote and onLoadMore both go through requestVideos, which sends dataType 0 for a
 * refresh, or 1 for a next page starting from the cursor kept in beginSec and beginUsec.
 * parseResponse converts the reply with convertVideoList, then replaces or merges the cached items
 * and records the counters that hasMore reads. It then asks VideoItemProfile for praise counts and
 * dispatches the final result from that callback. The static converters are public, and the item
 * list loader reuses convertVideoInfo.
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
import com.tencent.qt.base.share.utils.StringUtil;
import com.tencent.qt.sns.ResultListener;
import com.tencent.qt.sns.activity.user.hero.VideoItemProfile;
import com.tencent.qt.sns.datacenter.ex.ProxyDataLoader;
import com.tencent.qt.sns.db.user.HeroVideo;
import com.tencent.qt.sns.db.user.HeroVideoDAO;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.profile.QTWire;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okio.ByteString;

/**
 * 游戏视频加载器
 */
public class VideoHeroDataLoader extends ProxyDataLoader {
    /**
     * When true, the loader asks the server for type 2 and reads and writes the database cache;
     * when false, it asks for type 0 and skips the database.
     */
    private boolean isRecent = true;
    /**
     * Page size sent as num in each request.
     */
    private int pageSize = 10;

    private long userUin;

    /**
     * Static, so every instance of this loader shares it; parseResponse overwrites it on each
     * successful page.
     */
    private static long lastEndTime = 0; //最后一条的时间
    /**
     * Paging cursor copied from the last response's end_sec and end_usec; requestVideos sends it
     * only when more is set.
     */
    private long beginSec = 0;
    private long beginUsec = 0;

    private HeroVideoDAO heroVideoDao;
    /**
     * Item count in the cache after the last page; it stays 0 until a response arrives, so hasMore
     * is false before then.
     */
    private int loadedCount;
    /**
     * Server total_num from the last page, compared with loadedCount in hasMore.
     */
    private int totalCount;
    /**
     * Null for the recent-mode constructor; when set, it overrides the area_id sent in requests
     * and appears in the cache key.
     */
    private Integer areaId;

    public VideoHeroDataLoader(Context context, long userUin, boolean isRecent) {
        this.isRecent = isRecent;
        this.heroVideoDao = new HeroVideoDAO();
        this.userUin = userUin;
    }

    /**
     * Zone-specific loader: isRecent is forced false, so loadFromDb returns null and saveToDb does
     * nothing for this instance.
     */
    public VideoHeroDataLoader(Context context, long userUin, int zoneId) {
        this.isRecent = false;
        this.heroVideoDao = new HeroVideoDAO();
        this.userUin = userUin;
        this.areaId = zoneId;
    }

    @Override
    protected Object transform(Object data) {
        return filterVideo((HeroVideo) data);
    }

    @Override
    protected void onDataReceived(Object data) {
        saveToDb((HeroVideo) data);
    }

    @Override
    protected Object loadFromStorage() {
        return loadFromDb();
    }


    /**
     * Appends to last each item of cur whose game_time is not already in last, so it deduplicates
     * on game_time only. The set is not updated while appending, so two items of cur that share a
     * game_time are both added. Example: last times {1000, 2000} and cur times {2000, 3000} leave
     * last as {1000, 2000, 3000}.
     */
    private void mergeItems(ArrayList<HeroVideo.Item> last, ArrayList<HeroVideo.Item> cur) {
        Set<Long> set = new HashSet<Long>();
        for (int i = 0; i < last.size(); ++i) {
            set.add(last.get(i).game_time);
        }
        for (int i = 0; i < cur.size(); ++i) {
            if (!set.contains(new Long(cur.get(i).game_time))) {
                last.add(cur.get(i));
            }
        }
    }

    @Override
    protected ResultType parseResponse(Message msg, int dataType) {
        try {
            // 游戏视频列表
            if (herotimesvr_subcmd_types.SUBCMD_GET_VIDEOTIMELINE.getValue() == msg.subcmd) {  //获得视频列表
                GetVideoTimelineRsp rsp = QTWire.getWire().parseFrom(msg.payload, GetVideoTimelineRsp.class);
                // A missing result defaults to 1 and falls to the default branch, so only an
                // explicit 0 counts as success.
                switch (Wire.get(rsp.result, 1)) {
                    case 0:
                        final List<VideoInfo> videoList = rsp.video_list;
                        if (videoList == null) {
                            TLog.e("VideoHeroDataLoader", "query result null");
                            return ResultType.LOAD_ERROR;
                        } else {
                            final ArrayList<HeroVideo.Item> tempList = convertVideoList(rsp.video_list);
                            if (tempList == null)
                                return ResultType.LOAD_ERROR;
                            else
                                TLog.e("VideoHeroDataLoader", "user video list size:" + tempList.size());
                            // getCachedData may be null on the first load, so a fresh HeroVideo is
                            // created.
                            HeroVideo cached = (HeroVideo) getCachedData();
                            if (cached == null) {
                                cached = new HeroVideo();
                            }
                            boolean replace = true;
                            // dataType 0 comes from a refresh and replaces the list. Any other
                            // value merges the new page into the cached one and marks the
                            // dispatched result as non-replacing.
                            if (dataType == 0) {  //更新
                                cached.items = tempList;
                            } else {
                                if (cached.items == null) {
                                    cached.items = tempList;
                                } else {
                                    mergeItems(cached.items, tempList);
                                }
                                TLog.e("VideoHeroDataLoader", "total list size:" + cached.items.size());
                                replace = false;
                            }

                            // Example: total_num 25 after two pages of 10 gives loadedCount 20 and
                            // totalCount 25, so hasMore stays true.
                            cached.total = Wire.get(rsp.total_num, 0);
                            cached.userUin = userUin;
                            cached.type = 100000;
                            loadedCount = cached.items.size();
                            totalCount = cached.total;
                            lastEndTime = Wire.get(rsp.end_sec, 0) * 1000L + Wire.get(rsp.end_usec, 0);
                            // The cursor is stored as given, and the next onLoadMore sends these
                            // values back unchanged as begin_sec and begin_usec.
                            beginSec = Wire.get(rsp.end_sec, 0) * 1L;
                            beginUsec = Wire.get(rsp.end_usec, 0);
                            setCachedData(cached);

                            final HeroVideo cachedVideo = (HeroVideo) getCachedData();

                            // 获得点赞精华的多个游戏视频点赞数列表
                            VideoItemProfile profile = new VideoItemProfile();
                            // Only the new page's vids are sent for praise counts, but the
                            // callback walks every cached item, so items with no entry in the map
                            // keep their earlier praise_num.
                            ArrayList<String> vidList = new ArrayList<String>(videoList.size());
                            for (HeroVideo.Item item : tempList) {
                                vidList.add(item.vid);
                            }
                            if (vidList.size() > 0) {
                                final boolean replaceData = replace;
                                // The callback makes the final dispatch. It copies praise counts
                                // into the cached items and reports LOAD_SUCCESS with the replace
                                // flag, or reports LOAD_ERROR when the cached data or the map is
                                // null.
                                profile.requestHeroTimePraise(vidList, AuthorizeSession.getInstance().getSessionId(), new ResultListener<Map<String, Integer>, Object>() {
                                    @Override
                                    public void onSuccess(Map<String, Integer> videoIPraiseds) {
                                        if (cachedVideo != null && videoIPraiseds != null) {
                                            for (HeroVideo.Item item : cachedVideo.items) {
                                                Integer praiseNum = videoIPraiseds.get(item.vid);
                                                if (praiseNum != null) {
                                                    item.praise_num = praiseNum;
                                                }
                                            }
                                            setCachedData(cachedVideo);
                                            dispatchResult(ResultType.LOAD_SUCCESS, getCachedData(), replaceData);
                                        } else {
                                            dispatchResult(ResultType.LOAD_ERROR, null, false);
                                        }
                                    }

                                    @Override
                                    public void onError(ResultListener.ErroType e, Object data) {
                                        TLog.e("VideoHeroDataLoader", "user video praise num fail:" + e);
                                        dispatchResult(ResultType.LOAD_ERROR, null, false);
                                    }
                                });
                                // INTERMEDIATE leaves the outcome pending until the praise
                                // callback dispatches it.
                                return ResultType.INTERMEDIATE;
                            } else {
                                // An empty page needs no praise lookup, so success is reported at
                                // once.
                                return ResultType.LOAD_SUCCESS;
                            }
                        }
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached for another subcmd, a nonzero result, or any exception while parsing.
        return ResultType.LOAD_ERROR;
    }

    public boolean hasMore() {
        // Example: 10 loaded of 25 gives true, and 25 of 25 gives false.
        return loadedCount < totalCount;
    }

    /**
     * 视频数据格式转换
     */
    public static ArrayList<HeroVideo.Item> convertVideoList(List<VideoInfo> info) {
        final List<VideoInfo> videoList = info;
        ArrayList<HeroVideo.Item> tempList = null;
        if (videoList == null) {
            TLog.e("VideoHeroDataLoader", "query result null");
        } else {
            tempList = new ArrayList<HeroVideo.Item>(videoList.size());
            for (VideoInfo vi : videoList) {
                HeroVideo.Item item = convertVideoInfo(vi);
                tempList.add(item);
            }
        }
        return tempList;
    }

    /**
     * Copies each wire field, using 0 or an empty string for missing values and a fixed
     * placeholder for a missing game_mode.
     */
    public static HeroVideo.Item convertVideoInfo(VideoInfo videoInfo) {
        HeroVideo.Item item = new HeroVideo.Item();
        item.vid = bytesToString(videoInfo.vid, "");
        item.uin = Wire.get(videoInfo.uin, 0);
        item.accout_id = Wire.get(videoInfo.accout_id, 0);
        item.area_id = Wire.get(videoInfo.area_id, 0);
        item.game_icon = Wire.get(videoInfo.game_icon, 0);
        item.game_name = bytesToString(videoInfo.game_name, "");
        item.battle_id = bytesToString(videoInfo.battle_id, "");
        item.game_mode = bytesToString(videoInfo.game_mode, "未知");
        item.video_time = Wire.get(videoInfo.video_time, 0);
        // game_time and share_time are multiplied by 1000 into longs, so 1700 becomes 1700000;
        // mergeItems compares these scaled values.
        item.game_time = Wire.get(videoInfo.game_time, 0) * 1000L;
        item.share_time = Wire.get(videoInfo.share_time, 0) * 1000L;
        item.related_videos = Wire.get(videoInfo.related_videos, 0);
        item.video_views = Wire.get(videoInfo.video_views, 0);
        item.setUrlPreffix(bytesToString(videoInfo.url, ""));  // 存URL前缀
        // user_list is copied into a new ArrayList so the item does not share the message's list;
        // null stays null.
        item.user_list = videoInfo.user_list == null ? null : new ArrayList<>(videoInfo.user_list);
        item.uuid = bytesToString(videoInfo.uuid, "");
        item.praise_num = Wire.get(videoInfo.praise_num, 0);
        // A missing custom_title gives an empty title rather than null.
        if (videoInfo.custom_title != null) {
            item.title = bytesToString(videoInfo.custom_title.title, "");
        } else {
            item.title = "";
        }
        return item;
    }

    @Override
    protected String getCacheKey() {
        // A null areaId prints as "null". So for uin 123, the recent-mode loader uses "123-null"
        // and the zone 5 loader uses "123-5".
        return userUin + "-" + areaId;
    }

    /***
     * 从数据库获取缓存
     */
    protected HeroVideo loadFromDb() {
        // Only the recent-mode loader reads the database; type 100000 matches the type set on the
        // HeroVideo in parseResponse.
        if (!isRecent) {
            return null;
        }
        return heroVideoDao.getVideo(userUin, 100000);
    }

    /***
     * 保存缓存数据
     */
    protected void saveToDb(HeroVideo cached) {
        if (!isRecent) {
            return;
        }
        // Writes only when items is null or holds at most 10 entries, and deletes the stored
        // videos for this uin and type 100000 before inserting. Lists that load-more has grown
        // past 10 are not written.
        if(cached.items == null || cached.items.size() <= 10) {
            heroVideoDao.deleteVideos(userUin, 100000);
            heroVideoDao.insertVideo(cached);
        }
    }

    protected HeroVideo filterVideo(HeroVideo cached){ return cached; }   //缓存过滤

    @Override
    protected void loadRemote() {
        requestVideos(false);
    }

    @Override
    protected void onLoadMore() {
        requestVideos(true);
    }

    /**
     * A null ByteString throws inside the try and is caught, so errorStr is returned for missing
     * and undecodable fields alike.
     */
    private static String bytesToString(ByteString date, String errorStr) {
        String content = errorStr;
        try {
            content = StringUtil.decodeUtf8(date.toByteArray(), errorStr);
        } catch (Exception e) {
            // 解码失败时返回默认值
        }
        return content;
    }

    private void requestVideos(boolean more) {
        GetVideoTimelineReq.Builder builder = new GetVideoTimelineReq.Builder();
        builder.user_uin(userUin);
        // area_id starts at 0 and is overwritten below only when a zone was given.
        builder.area_id(0);
        // Type 2 for recent videos, 0 otherwise.
        builder.type(isRecent ? 2 : 0);
        builder.num(pageSize);
        builder.game_id(2104833);

        if (areaId != null)
            builder.area_id(areaId);

        // 0 for a refresh and 1 for a next page; parseResponse replaces on 0 and merges otherwise.
        int dataType = more ? 1 : 0;
        if (more) {
            builder.begin_sec((int) beginSec);
            builder.begin_usec((int) beginUsec);
            TLog.e("VideoHeroDataLoader", "begin sec:" + builder.begin_sec + ", begin usec" + builder.begin_usec);
        } else {
            // A refresh starts from a zero cursor.
            builder.begin_sec(0);
            builder.begin_usec(0);
        }

        sendRequestWithType(dataType, herotimesvr_cmd_types.CMD_HEROTIMESVR.getValue(),
                herotimesvr_subcmd_types.SUBCMD_GET_VIDEOTIMELINE.getValue(), builder.build()
                        .toByteArray());
    }

}
