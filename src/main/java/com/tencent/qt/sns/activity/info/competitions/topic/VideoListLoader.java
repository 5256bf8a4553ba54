/*
 * Downloads a topic's video list and hands it to a LoadCallback as NewsVideo objects. The URL is
 * formatted once from a caller-supplied template and the topic id. load runs a Downloader with
 * this object as its callback and tracks the same four states as TopicLoader, delivering a cached
 * copy as FROM_LOCAL and the network result through onFinish. cancel stops a download in flight
 * and marks the loader complete, so it can load again.
 */
package com.tencent.qt.sns.activity.info.competitions.topic;

import android.text.TextUtils;

import com.tencent.common.downloader.Downloader;
import com.tencent.common.log.TLog;
import com.tencent.qt.sns.activity.info.NewsVideo;
import com.tencent.qt.sns.utils.UrlUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoListLoader implements Downloader.Callback<String> {

    private String topicId;
    LoadCallback callback;
    String url ;
    int state ;
    Downloader downloader;

    public VideoListLoader(String id , String template){
        this.topicId = id ;
        url = buildUrl(template);
        state = STATE_INIT;
    }

    public void setCallback(LoadCallback callback){
        this.callback = callback;
    }

    public void cancel(){
        // Only a download in flight is cancelled. In INIT or LOAD_COMPLETE there is nothing to
        // stop, and the call does nothing.
        if (state != STATE_INIT && state != STATE_LOAD_COMPLETE){
            if (null != downloader){
                downloader.cancel();
                downloader = null;
            }
            state = STATE_LOAD_COMPLETE;
        }
    }

    /**
     * The template must contain one format specifier for the id, such as %s. With a null id or
     * template the URL is null, and every load logs and returns false.
     */
    protected String buildUrl(String template){
        String url = null ;
        if (this.topicId != null && template != null){
           url = UrlUtil.resolveUrl(String.format(template,topicId));
        }
        return url ;
    }
    protected List<NewsVideo> parseVideos(String content){
        List<NewsVideo> videos = null;
        if (!TextUtils.isEmpty(content)){
            try {
               // The response must be a top-level JSON array; an object or malformed text throws,
               // and the method returns null.
               JSONArray jsonArray =  new JSONArray(content);
               if (jsonArray != null){
                   videos = new ArrayList<NewsVideo>() ;
                   for (int i = 0; i < jsonArray.length(); i++) {
                       JSONObject ar = jsonArray.getJSONObject(i);
                       if (ar != null) {
                          NewsVideo newsVideo = new NewsVideo() ;
                           // Keys feed the setters as written: title goes to setCover, duration to
                           // setAuthor, and created_on, when present, to setShareUrl. Code reading
                           // these NewsVideo fields gets those values.
                           newsVideo.setVideoId(ar.getString("vid"));
                           newsVideo.setCover(ar.getString("title"));
                           newsVideo.setAuthor(ar.getString("duration"));
                           newsVideo.setType(9999);
                           if (!ar.isNull("created_on")) {
                               newsVideo.setShareUrl(ar.getString("created_on"));
                           }
                           newsVideo.setCoverUrl(ar.getString("image_url"));
                           newsVideo.setSort(1);
                           videos.add(newsVideo);

                       }
                   }
               }
            } catch (JSONException e) {
                // a partially parsed list is discarded
                videos = null;
                e.printStackTrace();
            }
        }
        return videos ;
    }

    public boolean load(boolean replace){
        boolean ret = false;
        if ((state == STATE_INIT || state == STATE_LOAD_COMPLETE)){
            ret = load(replace , this.url);
        }else {
            TLog.d("CompetitionListLoader", "illegal state");
        }
        return ret ;
    }

    public boolean load(boolean replace , String url){
        boolean ret = false ;
        if ((state == STATE_INIT || state == STATE_LOAD_COMPLETE)){
            if (TextUtils.isEmpty(url)) {
                TLog.d("CompetitionListLoader", "url is empty!");
                return ret ;
            }
            TLog.log("CompetitionListLoader" , "url:" + url);
            state = STATE_LOADING;
            try {
                downloader = Downloader.Factory.create(url, replace);
                String res = downloader.download(this);
                if(replace && !TextUtils.isEmpty(res)){
                    notifyResult(Downloader.ResultCode.FROM_LOCAL, res);
                }
            } catch (Exception e){
                e.printStackTrace();
                // Unlike TopicLoader, a failure here sets LOAD_COMPLETE rather than INIT; either
                // state lets the next load proceed.
                state = STATE_LOAD_COMPLETE;
                downloader = null;
                return false;
            }
            ret = true;
        }else {
            TLog.d("CompetitionListLoader", "illegal state");
        }
        return ret ;
    }
    private void notifyResult(Downloader.ResultCode result, String content){
        // Only FROM_LOCAL and SUCCESS are delivered, and a null list from parseVideos is passed
        // through as it is.
        if (result == Downloader.ResultCode.FROM_LOCAL || result == Downloader.ResultCode.SUCCESS){
            if (callback != null){
                callback.onResult(result, parseVideos(content));
            }


        }
    }

    @Override
    public void onStart(String s) {
        state = STATE_STARTED ;
    }

    @Override
    public void onProgress(String s, float v) {

    }

    @Override
    public void onFinish(String s, Downloader.ResultCode retCode, String retData) {
        TLog.logFormat("CompetitionListLoader", "onDownloadFinished url = %s", s);
        // A cancelled download returns without changing state; when cancel was called on this
        // loader, it has already set LOAD_COMPLETE itself.
        if (Downloader.ResultCode.CANCEL.equals(retCode) || retCode == Downloader.ResultCode.FROM_LOCAL) {
            return;
        }else{
            state = STATE_LOAD_COMPLETE ;
            notifyResult(retCode, retData);
        }
    }

    static final int STATE_INIT = 0;
    static final int STATE_LOADING = 1;
    static final int STATE_STARTED = 2;
    static final int STATE_LOAD_COMPLETE = 3;

    public interface LoadCallback{
        void onResult(Downloader.ResultCode result , List<NewsVideo> videos);
    }
}
