/*
 * Downloads a recommended-video list script, strips its JavaScript variable prefix and parses the
 * rest as JSON into RecommendVideo entries sorted by key. loadVideoList14496 and
 * loadVideoList14851 set type, which picks the prefix to strip, whether a picture URL is built and
 * which listener method gets the result. startDownload refuses to start while a download is
 * pending, using loadState, which the Downloader callbacks onStart and onFinish advance. Type 0
 * results go to onVideosLoaded. For type 1 the vids go to VideoItemProfile, and its answer reaches
 * onHeroVideosLoaded with titles looked up in titleByVid.
 */
package com.tencent.qt.sns.datacenter.ex.loader;

import android.text.TextUtils;

import com.tencent.common.downloader.Downloader;
import com.tencent.common.log.TLog;
import com.tencent.qt.sns.activity.user.hero.VideoItemProfile;
import com.tencent.qt.sns.datacenter.ex.DataLoader;
import com.tencent.qt.sns.db.user.HeroVideo;
import com.tencent.qt.sns.ui.common.util.CommonCallback;

import java.io.Serializable;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendVideoDataLoader implements Downloader.Callback<String> {
    /**
     * Set by each load call and read later by notifyResult, parseVideos and loadHeroVideos, so it
     * reflects the most recent load call.
     */
    int type = 0; // 0 :新手14496 , 1:英雄14851

    /**
     * Values used: 0 idle, 1 after startDownload, 2 after onStart, 3 after onFinish. A new
     * download may start only at 0 or 3.
     */
    int loadState = 0;  // 0 空闲 1 加载中;

    public static class RecommendVideo {
        public String title; // 标题
        public String vid; // vid
        public String picUrl; // 图片url
        public String sortKey; // 排序使用
    }

    public interface LoaderListener {
        void onVideosLoaded(int type, Downloader.ResultCode result, List<RecommendVideo> result2);
        void onHeroVideosLoaded(DataLoader.ResultType result, List<HeroVideo.Item> result2);
    }

    static class VideoComparator implements Serializable, Comparator<RecommendVideo> {
        @Override
        public int compare(RecommendVideo lhs, RecommendVideo rhs) {
            // Compares key strings lexically, so the key "10" sorts before "9".
            return lhs.sortKey.compareTo(rhs.sortKey);
        }
    }

    /**
     * Filled during parsing, keyed by the vid after its prefix is removed, and read when hero
     * video items come back. Nothing removes entries, so a vid keeps the last title parsed for it.
     */
    Map<String, String> titleByVid = new HashMap<String, String>();
    VideoComparator comparator = new VideoComparator();

    LoaderListener listener;
    public void setListener(LoaderListener listener) {
        this.listener = listener;
    }

    Downloader downloader;


    public boolean loadVideoList14496(boolean forceRemote) {
        type = 0;
        return startDownload("http://game.portal.example/time/adv/Info_new_14496.js", forceRemote);
    }

    public boolean loadVideoList14851(boolean forceRemote) {
        type = 1;
        return startDownload("http://game.portal.example/time/adv/Info_new_14851.js", forceRemote);
    }

    private boolean startDownload(String url, boolean forceRemote) {
        // Returns false without starting anything while a download is still pending (state 1 or
        // 2).
        if (loadState != 0 && loadState != 3) {
            TLog.d("RecommendVideoLoader", "illegal state");
            return false;
        }
        loadState = 1;
        downloader = Downloader.Factory.create(url, forceRemote);
        // download returns a string at once, and the callbacks on this object arrive later.
        String data = downloader.download(this);
        // With forceRemote, a non-empty string returned at once is delivered as FROM_LOCAL ahead
        // of the remote result. onFinish drops FROM_LOCAL, so this is the only path that passes
        // that code to notifyResult.
        if (forceRemote && !TextUtils.isEmpty(data)) {
            notifyResult(Downloader.ResultCode.FROM_LOCAL, data);
        }
        return true;
    }

    private void notifyResult(Downloader.ResultCode result, String data) {
        List<RecommendVideo> videos = null;
        // Only SUCCESS and FROM_LOCAL data is parsed. Any other code reaches the listener with a
        // null list.
        if (result == Downloader.ResultCode.SUCCESS || result == Downloader.ResultCode.FROM_LOCAL) {
            videos = parseVideos(data);
        }

        // For type 1 the listener is not called here; that list is reported through
        // onHeroVideosLoaded instead.
        if (listener != null && type == 0) { // 14496 才这样处理
            listener.onVideosLoaded(type, result, videos);
        }
    }

    private List<RecommendVideo> parseVideos(String data) {
        // Every failure, and an empty result, yields null rather than an empty list.
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        List<RecommendVideo> videos;
        try {
            videos = new ArrayList<RecommendVideo>();

            String aheadStr = "var oDaTaNew14496 = ";
            if (type != 0) {
                aheadStr = "var oDaTaNew14851 = ";
            }
            // Once the variable prefix is gone, what remains is parsed as a JSON object whose keys
            // give the sort order.
            String jsonText = data.replace(aheadStr, "");
            TLog.i("RecommendVideoLoader", "jsonText:" + jsonText);
            JSONObject obj = new JSONObject(jsonText);
            if (obj == null || obj.names() == null) {
                return null;
            }
            JSONArray names = obj.names();
            //负责14851的加载英雄视频
            List<String> vidList = new ArrayList<String>();
            for (int i = 0; i < names.length(); i++) {
                // Each value is an array read by position: title, then vid, then (type 0 only) a
                // picture path.
                JSONArray videoItemsOfOrder = obj.getJSONArray(names.getString(i));
                if (videoItemsOfOrder == null) {
                    return null;
                }
                RecommendVideo video = new RecommendVideo();
                // A shorter array leaves the missing fields null instead of failing.
                if (videoItemsOfOrder.length() > 0)
                {
                    video.title = URLDecoder.decode(videoItemsOfOrder.getString(0), "utf-8"); //标题
                }
                if (videoItemsOfOrder.length() > 1)
                {
                    video.vid = URLDecoder.decode(videoItemsOfOrder.getString(1), "utf-8");//转码并去掉goto_herotime=头
                    video.vid = video.vid.replace("goto_herotime=", "");
                    // The cleaned vid is the key under which the title is stored, for use when
                    // hero items return.
                    titleByVid.put(video.vid, video.title);
                }
                if (type == 0 && videoItemsOfOrder.length() > 2) {
                    // Type 1 entries keep a null picUrl.
                    video.picUrl = "http://img.portal.example/upload/adw/" + URLDecoder.decode(videoItemsOfOrder.getString(2), "utf-8");//转码生成图片url
                }
                video.sortKey = names.getString(i);//用于排序
                videos.add(video);
                TLog.i("RecommendVideoLoader", "vid:" + video.vid + ",url:" + video.picUrl);
            }

            // Sorting comes before the vids are collected, so the hero request lists vids in key
            // order.
            Collections.sort(videos, comparator);

            if (type == 1) {
                for (RecommendVideo video : videos) {
                    vidList.add(video.vid);
                }
                loadHeroVideos(vidList);
            }
            // A list with no entries is reported as null.
            return videos.size() > 0 ? videos : null;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    private void loadHeroVideos(List<String> vidList) {
        final VideoItemProfile profile = new VideoItemProfile();
        final int requestType = type;
        profile.requestVideosInfo(vidList, new CommonCallback<List<HeroVideo.Item>>() {
            @Override
            public void onResult(boolean success, List<HeroVideo.Item> heroItems) {
                // A failed call, a null list and an empty list are all reported as LOAD_ERROR with
                // no data.
                if (!success || heroItems == null || heroItems.size() <= 0) {
                    if (listener != null) {
                        listener.onHeroVideosLoaded(DataLoader.ResultType.LOAD_ERROR, null);
                    }
                    return;
                }

                List<HeroVideo.Item> resultList = new ArrayList<HeroVideo.Item>();
                for (HeroVideo.Item heroItem : heroItems) {
                    // type is the one captured when the request was sent.
                    heroItem.type = requestType;
                    // A vid that was not parsed into titleByVid gets a null title.
                    heroItem.title = titleByVid.get(heroItem.vid);
                }
                resultList.addAll(heroItems);
                if (listener != null) {
                    listener.onHeroVideosLoaded(DataLoader.ResultType.LOAD_SUCCESS, resultList);
                }
            }
        });
    }

    @Override
    public void onStart(String url) {
        // Marks the download as running, which still blocks startDownload.
        loadState = 2;
    }

    @Override
    public void onProgress(String url, float progress) {

    }

    @Override
    public void onFinish(String url, Downloader.ResultCode result, String data) {
        TLog.i("RecommendVideoLoader", "onDownloadFinished url = " + url);
        TLog.i("RecommendVideoLoader", "onDownloadFinished result = " + data);

        // Set before the early return, so a cancelled or local result still lets the next
        // startDownload proceed.
        loadState = 3;

        // CANCEL reports nothing to the listener.
        if (Downloader.ResultCode.CANCEL == result || result == Downloader.ResultCode.FROM_LOCAL) {
            return;
        }
        notifyResult(result, data);
    }
}
