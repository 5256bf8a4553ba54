/*
 * Loads the video timeline of a user's friends from the hero-time server one page at a time,
 * caches it, and keeps a per-area marker of the newest video the user has read. loadRemote and
 * onLoadMore both go through requestVideos, which tags the request 0 for a fresh load or 1 for
 * load-more; parseResponse gets that tag back as reqType and uses it to replace or extend the
 * cache. lastEndTime, set from each response, is both the cursor for the next load-more and the
 * test in hasMore. After a non-empty page, praise counts are fetched asynchronously, and that
 * callback dispatches the final result. The read marker lives in a KeyValue that only setAreaId
 * creates, so isLatestRead and setLatestRead do nothing useful until it has been called.
 */
package com.tencent.qt.sns.datacenter.ex.loader;

import android.text.TextUtils;

import com.squareup.wire.Wire;
import com.tencent.common.log.TLog;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.protocol.member.herotime.FriendTimelineInfoNew;
import com.tencent.qt.base.protocol.member.herotime.GetFriendTimelineNewReq;
import com.tencent.qt.base.protocol.member.herotime.GetFriendTimelineNewRsp;
import com.tencent.qt.base.protocol.member.herotime.VideoInfo;
import com.tencent.qt.base.protocol.member.herotime.herotimesvr_cmd_types;
import com.tencent.qt.base.protocol.member.herotime.herotimesvr_subcmd_types;
import com.tencent.qt.sns.ResultListener;
import com.tencent.qt.sns.activity.user.hero.VideoItemProfile;
import com.tencent.qt.sns.datacenter.ex.DataLoader;
import com.tencent.qt.sns.datacenter.ex.ProxyDataLoader;
import com.tencent.qt.sns.db.user.HeroVideo;
import com.tencent.qt.sns.db.user.HeroVideoDAO;
import com.tencent.qt.sns.db.user.KeyValue;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.profile.QTWire;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FriendVideoDataLoader extends ProxyDataLoader<List<HeroVideo>> {
    /**
     * Goes into the request, the cache key and the DAO queries, so changing it through setUserUin
     * affects the next request and the next cache lookup.
     */
    private long userUin;
    /**
     * Starts at 0, and setAreaId only acts on a change, so calling setAreaId(0) on a new loader
     * leaves readStatus null.
     */
    private int areaId = 0;
    /**
     * Per instance, so a load-more in this loader continues from the last page this loader
     * received. Held in microseconds.
     */
    private long lastEndTime = 0;
    /**
     * Stores the pages whose size passes the check in onDataReceived, and reads them back in
     * loadFromStorage, always under this user and type 100001.
     */
    private HeroVideoDAO heroVideoDao;
    /**
     * The first video id from the latest fresh load (reqType 0); load-more pages never change it.
     * isLatestRead compares it with the stored marker.
     */
    private String lastVideoId = null;
    /**
     * Read marker for the current area; null until setAreaId switches to a new area.
     */
    private KeyValue readStatus;

    /**
     * The Long is auto-unboxed into the field, so a null argument throws NullPointerException
     * here.
     */
    public FriendVideoDataLoader(Long userUin) {
        this.userUin = userUin;
        heroVideoDao = new HeroVideoDAO();
    }

    public void setAreaId(int areaId){
        if(this.areaId != areaId){
            this.areaId = areaId;

            // The key contains the area id, so each area keeps its own marker; a marker that isn't
            // found is created below but only written once setLatestRead saves it.
            readStatus = KeyValue.getByKey("VideoHeroItemListDataLoader-read-status:" + areaId);

            if(readStatus == null){
                readStatus = new KeyValue("VideoHeroItemListDataLoader-read-status:" + areaId);
            }
        }
    }

    public void setUserUin(long userUin) {
        this.userUin = userUin;
    }

    /**
     * True only when the last response gave a positive end time; zero end_sec and end_usec, or no
     * response yet, means no more pages.
     */
    public boolean hasMore() {
        return lastEndTime > 0;
    }

    /**
     * Returns true when there is no lastVideoId or no readStatus, false when the stored marker is
     * empty, and otherwise whether the marker equals lastVideoId; for example, marker "v1" and
     * lastVideoId "v2" gives false.
     */
    public boolean isLatestRead() {
        boolean bRet = true;

        if (TextUtils.isEmpty(lastVideoId)) {
            TLog.i("FriendHeroTimeLoader", "read info: null");
        } else {
            TLog.i("FriendHeroTimeLoader", "read info:" + lastVideoId);

            if (readStatus != null) {
                String vid = readStatus.getStringValue();
                if (TextUtils.isEmpty(vid)) {
                    TLog.i("FriendHeroTimeLoader", "read flag: false");
                    bRet = false;
                } else {
                    TLog.i("FriendHeroTimeLoader", "read flag:" + vid.equals(lastVideoId));
                    bRet = vid.equals(lastVideoId);
                }
            }
        }

        return bRet;
    }

    /**
     * true stores lastVideoId as the marker and saves only when it differs from the stored value;
     * false writes an empty marker, which makes isLatestRead return false for as long as
     * lastVideoId is set.
     */
    public void setLatestRead(boolean isRead) {
        if (readStatus != null) {
            if (isRead) {
                if (!TextUtils.isEmpty(lastVideoId) && !lastVideoId.equals(readStatus.getStringValue())) {
                    readStatus.setStringValue(lastVideoId);
                    TLog.i("FriendHeroTimeLoader", "set read info:" + lastVideoId);
                    KeyValue.save(readStatus);
                }
            } else {
                readStatus.setStringValue("");
                KeyValue.save(readStatus);
            }
        }
    }


    @Override
    protected DataLoader.ResultType parseResponse(Message message, final int reqType) {
        try {
            // Only the friend-video subcommand is handled; any other message ends in LOAD_ERROR at
            // the bottom.
            if (herotimesvr_subcmd_types.SUBCMD_GET_FRIENDVIDEO_NEW.getValue() == message.subcmd) {
                GetFriendTimelineNewRsp rsp = QTWire.getWire().parseFrom(message.payload, GetFriendTimelineNewRsp.class);
                int result = Wire.get(rsp.result, GetFriendTimelineNewRsp.DEFAULT_RESULT);
                TLog.i("FriendHeroTimeLoader", "好友列表返回：" + result);
                if (0 == result) {
                    List<FriendTimelineInfoNew> friends = rsp.info_list;
                    if (null == friends) {
                        TLog.e("FriendHeroTimeLoader", "friends list is null");
                        return DataLoader.ResultType.LOAD_ERROR;
                    }
                    int endSec = Wire.get(rsp.end_sec, 0);
                    int endUSec = Wire.get(rsp.end_usec, 0);
                    // Packs the cursor into microseconds, e.g. end_sec 1500 and end_usec 250 give
                    // 1500000250; the long multiplier keeps the seconds from overflowing int.
                    lastEndTime = endSec * 1000000L + endUSec;
                    ArrayList<HeroVideo> videoList = new ArrayList<>(friends.size());

                    List<String> vids = new ArrayList<>();
                    for (int i = 0; i < friends.size(); i++) {
                        HeroVideo video = toHeroVideo(friends.get(i));
                        // Tag that matches the one used in the cache key and the DAO calls.
                        video.type = 100001;
                        videoList.add(video);
                        // userNames holds the item vids (see toHeroVideo), so vids collects every
                        // video id on this page for the praise lookup and for lastVideoId.
                        vids.addAll(video.userNames);
                    }

                    List<HeroVideo> cached = getCachedData();
                    // A fresh load replaces the cache and resets lastVideoId to the page's first
                    // vid; a load-more appends the page to whatever is cached.
                    if (0 == reqType) {
                        lastVideoId = vids.size() > 0 ? vids.get(0) : null;
                        cached = videoList;
                    }
                    else {
                        if (cached == null) {
                            cached = videoList;
                        } else {
                            cached.addAll(videoList);
                        }
                    }

                    setCachedData(cached);

                    if (cached != null && cached.size() > 0) {
                        // Reads the cache back after setting it; the callback below fills praise
                        // counts into this list and dispatches it.
                        final List<HeroVideo> cachedData = getCachedData();
                        VideoItemProfile videoProfile = new VideoItemProfile();
                        videoProfile.requestHeroTimePraise(vids, AuthorizeSession.getInstance().getSessionId(), new ResultListener<Map<String, Integer>, Object>() {
                            @Override
                            public void onSuccess(Map<String, Integer> stringIntegerMap) {
                                if (cachedData == null || stringIntegerMap == null) {
                                    dispatchResult(DataLoader.ResultType.LOAD_ERROR, null, false);
                                    return;
                                }

                                // Items are matched to praise counts by vid; an item with no entry
                                // in the map keeps its current praise_num.
                                for (HeroVideo video : cachedData) {
                                    List<HeroVideo.Item> items = video.items;
                                    for (HeroVideo.Item item : items) {
                                        Integer praiseNum = stringIntegerMap.get(item.vid);
                                        if (praiseNum != null) {
                                            item.praise_num = praiseNum;
                                        }
                                    }
                                }
                                setCachedData(cachedData);
                                dispatchResult(DataLoader.ResultType.LOAD_SUCCESS, getCachedData(), false);
                            }

                            @Override
                            public void onError(ErroType erroType, Object o) {
                                dispatchResult(DataLoader.ResultType.LOAD_ERROR, null, false);
                            }
                        });
                        // The final result comes from the praise callback through dispatchResult,
                        // so only an intermediate state is reported here.
                        return DataLoader.ResultType.INTERMEDIATE;
                    } else {
                        // An empty page succeeds at once, with no praise request.
                        return DataLoader.ResultType.LOAD_SUCCESS;
                    }
                } else {
                    TLog.e("FriendHeroTimeLoader", "get friend video list fail:" + result);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return DataLoader.ResultType.LOAD_ERROR;
    }

    /**
     * Turns one friend's entries into a single HeroVideo; userUin is overwritten on each pass, so
     * it ends up as the uin of the last entry. A null info returns a HeroVideo with no items set.
     */
    private HeroVideo toHeroVideo(FriendTimelineInfoNew info) {
        HeroVideo heroVideo = new HeroVideo();

        if (info != null) {
            ArrayList<HeroVideo.Item> itemList = new ArrayList<>(info.info_list.size());
            ArrayList<String> vids = new ArrayList<>(info.info_list.size());

            for (VideoInfo videoInfo : info.info_list) {
                HeroVideo.Item vInfo = VideoHeroDataLoader.convertVideoInfo(videoInfo);
                itemList.add(vInfo);
                vids.add(vInfo.vid);
                heroVideo.userUin = videoInfo.uin.intValue();
            }

            heroVideo.items = itemList;
            heroVideo.total = info.total_num;
            heroVideo.userNames = vids;
        }

        return heroVideo;
    }

    @Override
    protected String getCacheKey() {
        // E.g. uin 12345 and area 3 give "12345-3-100001".
        return userUin + "-" + areaId + "-100001";
    }

    @Override
    protected List<HeroVideo> loadFromStorage() {
        List<HeroVideo> videos = heroVideoDao.getVideos(userUin, 100001);
        // An empty stored list is returned as null, so it counts the same as having no stored
        // data.
        return (videos != null && videos.size() == 0) ? null : videos;
    }

    @Override
    protected List<HeroVideo> transform(List<HeroVideo> videoHeros) {
        return videoHeros;
    }

    @Override
    protected void onDataReceived(List<HeroVideo> videoHeros) {
        // Stored rows for this user and type are replaced only when the list holds at most 10
        // entries, the page size requested in requestVideos.
        if (videoHeros != null && videoHeros.size() <= 10) {
            heroVideoDao.deleteVideos(userUin, 100001);
            heroVideoDao.insertVideos(videoHeros);
        }
    }

    @Override
    protected void loadRemote() {
        requestVideos(false);
    }

    @Override
    protected void onLoadMore() {
        requestVideos(true);
    }

    private void requestVideos(boolean isLoadMore) {
        GetFriendTimelineNewReq.Builder builder = new GetFriendTimelineNewReq.Builder();

        builder.area_id(areaId);
        builder.user_uin(userUin);
        builder.num(10);
        builder.per_num(2);
        builder.game_id(2104833);

        // Sent as the request type and returned to parseResponse as reqType: 0 replaces the cache,
        // 1 appends to it.
        int request = 0;

        if (isLoadMore) {
            request = 1;
            builder.begin_sec((int) (lastEndTime / 1000000L));
            // Resumes just past the cursor: 1500000250 becomes begin_sec 1500 and begin_usec 251,
            // so the last item of the previous page isn't fetched again.
            builder.begin_usec((int) (lastEndTime % 1000000L) + 1);
        } else {
            // A fresh load starts from zero, which fetches the first page.
            builder.begin_sec(0);
            builder.begin_usec(0);
        }

        TLog.i("FriendHeroTimeLoader", "拉取好友视频，area:" + areaId + ", uin:" + userUin);
        sendRequestWithType(request, herotimesvr_cmd_types.CMD_HEROTIMESVR.getValue(), herotimesvr_subcmd_types.SUBCMD_GET_FRIENDVIDEO_NEW.getValue(), builder.build().toByteArray());
    }
}
