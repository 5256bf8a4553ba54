/*
 * Loads pages of user video records for a keyword and hands parsed NewsVideo lists to a listener.
 * loadVideoList resets or advances the page counter, builds the request for one of two actions,
 * and starts an asynchronous download. The callback parses the script-wrapped JSON, which also
 * overwrites page and totalPage with the server's values. Those two fields are kept on the
 * instance between calls and decide whether another page can be asked for.
 */
package com.tencent.qt.sns.activity.info.video;

import android.text.TextUtils;

import com.tencent.common.downloader.Downloader;
import com.tencent.common.log.TLog;
import com.tencent.common.util.TimeUtil;
import com.tencent.qt.sns.activity.info.NewsVideo;
import com.tencent.qt.sns.utils.JsonUtil;
import com.tencent.qt.sns.utils.TimeUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoListLoader {

    private int page;
    private int totalPage;

    public void loadVideoList(int type, boolean isNext, String keyword, final OnVideoListListener listener)
    {
        // With no listener nothing is requested and the page counter stays unchanged.
        if (listener != null) {
            if(!isNext)
            {
                page = 0;
            }else
            {
                page++;
            }
            // Remembered so a failed load can undo the increment: page 2 advanced to 3 rolls back
            // to 2 on failure, while a refresh stays at 0.
            final int pageOnFailure = isNext ? page - 1 : page;

            String requestUrl;
            String url_userVideo = "http://video-api.example/wmp/v3.1/?p0=1&p1=searchUserActionInfo&p2=%s&p3=%s&page=%d&pagesize=%d&r0=script&r1=UserActionInfo";
            String url_userHotVideo = "http://video-api.example/wmp/v3.1/?p0=1&p1=searchUserActionInfo&p2=%s&p3=%s&page=%d&pagesize=%d&r0=script&r1=UserActionInfo";

            // Type 0 asks for the userVideo action and any other type for userHotVideo; both use
            // the same template, page size 10 and the keyword as given.
            if (type == 0) {
                requestUrl = String.format(url_userVideo, "userVideo", keyword, page, 10);
            } else {
                requestUrl = String.format(url_userHotVideo, "userHotVideo", keyword, page, 10);
            }

            Downloader.Factory.create(requestUrl, true).download(new Downloader.Callback<String>() {
                @Override
                public void onStart(String s) {

                }

                @Override
                public void onProgress(String s, float v) {

                }

                @Override
                public void onFinish(String url, Downloader.ResultCode resultCode, String result) {
                    TLog.e("VideoListLoader", "onDownloadFinished url = " + url);
                    TLog.e("VideoListLoader", "onDownloadFinished result = " + result);

                    // A cancelled download neither calls the listener nor restores the page
                    // counter.
                    if(Downloader.ResultCode.CANCEL == resultCode)
                    {
                        return;
                    }

                    List<NewsVideo> list = parseVideoList(result);
                    if (list != null) {
                        // page and totalPage were just replaced from the reply, so more pages
                        // remain while the server's page is below its total; page 2 of 5 gives
                        // true.
                        listener.onVideoList(true, list,(page < totalPage) ? true : false);
                    } else {
                        // Restores the counter from before this call, so the next load asks for
                        // the same page again.
                        page = pageOnFailure;
                        listener.onVideoList(false, null, false);
                    }
                }
            });
        }
    }

    private List<NewsVideo> parseVideoList(String source)
    {
        List<NewsVideo> list = null;
        NewsVideo newsVideo = null;

        if (!TextUtils.isEmpty(source)) {
            // The body is a script assignment, and stripping its prefix leaves a JSON object.
            source = source.replace("var UserActionInfo=", "");
            try {
                JSONObject jsonObject = new JSONObject(source);
                // Only status 0 is parsed; its msg field is itself a JSON string that gets parsed
                // a second time.
                int status = jsonObject.getInt("status");
                if (status == 0)
                {
                    String videolist = jsonObject.getString("msg");
                    if (!TextUtils.isEmpty(videolist)) {
                        jsonObject = new JSONObject(videolist);
                        if (jsonObject != null) {
                            page = jsonObject.getInt("page");//当前页
                            totalPage = jsonObject.getInt("totalpage");//总页数
                            String json = jsonObject.getString("result");
                            if (!TextUtils.isEmpty(json)) {
                                JSONArray jsonArray = new JSONArray(json);
                                if (jsonArray != null) {
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    List<NewsVideo> videos = new ArrayList<NewsVideo>();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        jsonObject = jsonArray.getJSONObject(i);
                                        if (jsonObject != null) {
                                            newsVideo = new NewsVideo();
                                            // Each record maps response keys onto NewsVideo
                                            // setters as written here. This mapping differs from
                                            // VideoNewsListLoader's in formatting the play total
                                            // and the duration and in ignoring iFrom.
                                            newsVideo.setPlayCount(JsonUtil.optLong(jsonObject, "iVideoId", -1L));
                                            newsVideo.setCover(jsonObject.getString("sTitle"));
                                            newsVideo.setCategory(formatPlayCount(jsonObject.getString("iTotalPlay")));
                                            newsVideo.setTitle(jsonObject.getString("sUrl"));
                                            newsVideo.setCoverUrl(jsonObject.getString("sIMG"));
                                            newsVideo.setAuthor(TimeUtil.formatDuration(Integer.valueOf(jsonObject.getString("iTime"))));
                                            newsVideo.setShareUrl(TimeUtils.formatRelativeDate(simpleDateFormat.parse(jsonObject.getString("sCreated"))));
                                            videos.add(newsVideo);
                                        }
                                    }
                                    list = videos;
                                }
                            }
                        }
                    }
                }else
                {
                    TLog.e("VideoListLoader", "queryVideoList status:" + status);
                }
            } catch (Exception e) {
                // Any parse error, including a bad number or date in a single record, drops the
                // whole page and returns null, which the callback treats as failure.
                e.printStackTrace();
            }
        }

        return list;
    }

    public String formatPlayCount(String count)
    {
        String newCount;

        // Counts up to 9999 are shown unchanged; larger ones are divided by 10000, shown with one
        // decimal and given the 万 suffix. For example 123456 becomes "12.3万" and 10000 becomes
        // "1.0万". A non-numeric string throws NumberFormatException.
        int c = Integer.valueOf(count);
        if(c <= 9999) {
            newCount = Integer.toString(c);
        }else {
            DecimalFormat df = new DecimalFormat("#.0");
            newCount = df.format(c/10000.0) + "万";
        }

        return newCount;
    }

    public interface OnVideoListListener
    {
        /**
         * isNext tells whether another page can be requested, not whether this result came from a
         * next-page load.
         */
        void onVideoList(boolean success, List<NewsVideo> list, boolean isNext);
    }

}
