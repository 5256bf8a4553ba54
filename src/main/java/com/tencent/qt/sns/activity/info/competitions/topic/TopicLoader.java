/*
 * Downloads a competition topic's JSON and turns it into a CompetitionNews for a LoadCallback. The
 * endpoint is fixed at construction from the topic id and the current zone. load starts a
 * Downloader with this object as its callback and moves an int state from INIT to LOADING, then to
 * STARTED and LOAD_COMPLETE as the downloader reports progress. A cached copy returned
 * synchronously by download is delivered first as FROM_LOCAL, and the network result arrives later
 * through onFinish; both pass through notifyResult and parseNews. A new load is accepted only in
 * INIT or LOAD_COMPLETE.
 */
package com.tencent.qt.sns.activity.info.competitions.topic;

import android.text.TextUtils;

import com.tencent.common.downloader.Downloader;
import com.tencent.qt.sns.utils.TimeUtils;
import com.tencent.qt.sns.utils.UrlUtil;
import com.tencent.qt.sns.zone.ZoneManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicLoader  implements Downloader.Callback<String> {

    private String topicId;
    LoadCallback callback;
    String url ;
    int state ;
    Downloader downloader;

    /**
     * The URL is built once here, so a later zone change does not affect this loader; a new loader
     * is needed to pick up the new zone.
     */
    public TopicLoader(String id){
        this.topicId = id ;
        url = buildUrl();
        state = STATE_INIT;
    }

    public void setCallback(LoadCallback callback){
        this.callback = callback;
    }

    /**
     * Zone 1 and zone 2 use different PHP endpoints, each with the topic id as the id parameter.
     * Any other zone, or a null id, yields null, which makes load return false.
     */
    protected String buildUrl(){
        String url = null ;
        if (this.topicId != null){
            int currentZone = ZoneManager.getInstance().getCurrentZone();
            switch (currentZone){
                case 1:
                    url = UrlUtil.resolveUrl(String.format("/php_cgi/competitions/php/varcache_news.php?id=%s",topicId));
                    break;
                case 2:
                    url = UrlUtil.resolveUrl(String.format("/php_cgi/competitions/php/varcache_mobile_news.php?id=%s",topicId));
                    break;
                default:
                    break;
            }
        }
        return url ;
    }

    protected CompetitionNews parseNews(String content){
        CompetitionNews data = null ;
        if (!TextUtils.isEmpty(content)){
            try {
                JSONObject json = new JSONObject(content);
                if (null != json) {
                    data = new CompetitionNews() ;
                    // The action value selects the payload: 0 carries an ads array and 1 carries a
                    // live object. getInt and getString throw when action or title is missing,
                    // which sends control to the outer catch.
                    data.id = json.getInt("action");
                    data.title = json.getString("title") ;
                    if (data.id == 0){
                        //广告
                        try {
                            // A failure while parsing ads is swallowed. data.ads then stays null
                            // while the title, action and news are still returned.
                            JSONArray jsonArray = new JSONArray(json.getString("ads"));
                            if (null != jsonArray) {
                                List<CompetitionNews.ads> list = new ArrayList<CompetitionNews.ads>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject ar = jsonArray.getJSONObject(i);
                                    if (ar != null) {
                                       CompetitionNews.ads  ad = new CompetitionNews.ads();
                                        // The keys map crosswise: image_url goes to adId, url to
                                        // adTitle and title to adUrl. TopicAdView opens adTitle
                                        // and reports adUrl, so both sides must change together.
                                        ad.adId = ar.getString("image_url");
                                        ad.adTitle = ar.getString("url");
                                        ad.adUrl = ar.getString("title");
                                        list.add(ad);
                                    }
                                }
                                data.ads = list;
                            }
                        }catch (Exception e){
                        }

                    } else if (data.id == 1){
                        //直播
                        try {
                            // As with ads, any failure in the live object leaves data.competition
                            // null without failing the whole result.
                            JSONObject jsonObject = new JSONObject(json.getString("live"));
                            if (jsonObject != null){
                                Competition competition = new Competition();
                                competition.startTime = jsonObject.getString("date");
                                competition.title = jsonObject.getString("title");
                                competition.liveVid = jsonObject.getString("vid");
                                // Each team is parsed from a nested JSON string and is left null
                                // when that string is empty.
                                String teamAString = jsonObject.getString("team_a");        //team A
                                if (!TextUtils.isEmpty(teamAString)){
                                    JSONObject teamAJSON = new JSONObject(teamAString);
                                    Competition.Team teamA = new Competition.Team();
                                    teamA.name = teamAJSON.getString("name");
                                    teamA.logoUrl = teamAJSON.getString("image_url");
                                    competition.teamA = teamA ;
                                }
                                String teamBString = jsonObject.getString("team_b");    //team B
                                if (!TextUtils.isEmpty(teamBString)){
                                    JSONObject teamBJSON = new JSONObject(teamBString);
                                    Competition.Team teamB = new Competition.Team();
                                    teamB.name = teamBJSON.getString("name");
                                    teamB.logoUrl = teamBJSON.getString("image_url");
                                    competition.teamB = teamB ;
                                }
                                data.competition = competition;
                            }

                        }catch (Exception e){
                        }
                    }
                    //最新新闻
                    try {
                        // News is parsed for every action value. A missing required key in any
                        // item throws out of the loop, so the whole news list stays null rather
                        // than partial; sub_id is the only optional key.
                        JSONArray jsonArray = new JSONArray(json.getString("news"));
                        if (null != jsonArray) {
                            List<CompetitionNews.news> list = new ArrayList<CompetitionNews.news>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject ar = jsonArray.getJSONObject(i);
                                if (ar != null) {
                                    CompetitionNews.news  ne = new CompetitionNews.news();
                                    ne.newsId = ar.getString("id");
                                    ne.title = ar.getString("title");
                                    ne.imageUrl = ar.getString("image_url");
                                    ne.url = ar.getString("url");
                                    ne.playCount = ar.getString("click_num");
                                    if (!ar.isNull("sub_id")) {
                                        ne.source = ar.getString("sub_id");
                                    }
                                    // 格式化时间
                                    String strDate = ar.getString("date");
                                    // Dates must match yyyy-MM-dd HH:mm:ss. If parsing fails,
                                    // pubDate stays unset but the item is still added.
                                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    Date date;
                                    try {
                                        date = format.parse(strDate);
                                        ne.pubDate = TimeUtils.formatRelativeDate(date);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    ne.subtitle = ar.getString("summary");
                                    list.add(ne);
                                }
                            }
                            data.news = list;
                        }
                    }catch (RuntimeException e){


                    }catch (Exception e){

                    }
                }
            } catch (JSONException e) {
                // a failed header parse yields no result
                data = null;
                e.printStackTrace();
            }
        }
      return data ;
    }

    public boolean load(boolean replace){
        boolean ret = false;
        // Delegates with the URL built in the constructor; the two-argument overload repeats the
        // same state check.
        if ((state == STATE_INIT || state == STATE_LOAD_COMPLETE)){
           ret = load(replace , this.url);
        }
        return ret ;
    }

    public boolean load(boolean replace , String url){
        boolean ret = false ;
        if ((state == STATE_INIT || state == STATE_LOAD_COMPLETE)){
            // An empty URL is rejected before the state changes, so the loader stays reusable.
            if (TextUtils.isEmpty(url)) {
                return ret ;
            }
            state = STATE_LOADING;
            try {
                // The string that download returns goes straight to the callback as FROM_LOCAL
                // only when replace is true. The network result still comes later through
                // onFinish, so the callback can fire twice for one load.
                downloader = Downloader.Factory.create(url, replace);
                String res = downloader.download(this);
                if(replace && !TextUtils.isEmpty(res)){
                    notifyResult(Downloader.ResultCode.FROM_LOCAL, res);
                }
            } catch (Exception e){
                e.printStackTrace();
                // If creating or starting the download throws, the state goes back to INIT so load
                // can be retried, and false is returned.
                state = STATE_INIT;
                return ret ;
            }
            ret = true;
        }
        return ret ;
    }
    private void notifyResult(Downloader.ResultCode result, String content){
        // Only FROM_LOCAL and SUCCESS reach the callback, and other result codes are dropped after
        // onFinish sets LOAD_COMPLETE. The news handed over may still be null when parseNews
        // fails.
        if (result == Downloader.ResultCode.FROM_LOCAL || result == Downloader.ResultCode.SUCCESS){
             if (callback != null){
                 callback.onResult(result, parseNews(content));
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
        // CANCEL and FROM_LOCAL return without touching the state. FROM_LOCAL content is not
        // delivered here; load delivers the cached string itself.
        if (Downloader.ResultCode.CANCEL.equals(retCode) || retCode == Downloader.ResultCode.FROM_LOCAL) {
            return;
        }else{
            state = STATE_LOAD_COMPLETE ;
            notifyResult(retCode, retData);
        }
    }

    /**
     * LOADING and STARTED both mean a download is in flight and block new loads; only INIT and
     * LOAD_COMPLETE accept one.
     */
    static final int STATE_INIT = 0;
    static final int STATE_LOADING = 1;
    static final int STATE_STARTED = 2;
    static final int STATE_LOAD_COMPLETE = 3;

    public interface LoadCallback{
        void onResult(Downloader.ResultCode result , CompetitionNews news);
    }
}
