/*
 * Fetches a leaderboard page over HTTP and turns its JSON into RankInfo rows for a callback. The
 * state field guards reuse: load only starts when state is 0 or 3 and moves it to 1, and a network
 * result or cancel moves it to 3. Results arrive from the downloader's finish callback. When
 * caching is allowed, they can also come from the body that download returns, which is parsed on a
 * TaskConsumer task.
 */
package com.tencent.qt.sns.activity.info.competitions.topic.guess;

import android.text.TextUtils;

import com.tencent.common.downloader.Downloader;
import com.tencent.common.log.TLog;
import com.tencent.common.thread.TaskConsumer;
import com.tencent.qt.sns.activity.main.CfUtil;
import com.tencent.qt.sns.utils.UrlUtil;
import com.tencent.qt.sns.zone.ZoneManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RankLoader {
    Downloader downloader;
    private RankLoader.RankListCallback callback;
    int state = 0;

    /**
     * Does nothing when state is 0 or 3. Otherwise it cancels the running download and sets state
     * 3, so the next load can start.
     */
    public void cancel() {
        if ((this.state == 0) || (this.state == 3)) {
            return;
        }
        if (this.downloader != null) {
            this.downloader.cancel();
            this.downloader = null;
        }
        this.state = 3;
    }

    public boolean load(boolean useCache, int type, RankLoader.RankListCallback callback) {
        if ((this.state == 0) || (this.state == 3)) {
            this.callback = callback;
            if (this.callback == null) return false;

            this.state = 1;
            // Every request asks for page 1 with up to 100 entries, for the given type and the
            // current zone.
            Downloader downloader = Downloader.Factory.create(UrlUtil.resolveUrl(String.format("/php_cgi/cf_news/php/competitions/varcache_bet_toplist_uuid.php?type=%s&page=%s&page_num=%s&src=%s", new Object[]{Integer.valueOf(type), Integer.valueOf(1), Integer.valueOf(100), Integer.valueOf(ZoneManager.getInstance().getCurrentZone())})), useCache);
            CfUtil.setUuidLoginCookie(downloader);

            this.downloader = downloader;
            final String body = downloader.download(new Downloader.Callback<String>() {
            @Override
            public void onStart(String url) {
            }

            @Override
            public void onProgress(String url, float progress) {
            }

            @Override
            public void onFinish(String url, Downloader.ResultCode code, String result) {
                TLog.log("RankLoader", "onDownloadFinished url = " + url);
                TLog.log("RankLoader", "onDownloadFinished code:" + code);
                TLog.log("RankLoader", "onDownloadFinished result:" + result);

                // A cancelled download reports nothing, and a local hit is left to the cached-body
                // branch below. Neither case changes state.
                if ((Downloader.ResultCode.CANCEL == code) || (Downloader.ResultCode.FROM_LOCAL == code))
                {
                    return;
                }
                RankLoader.this.state = 3;

                // Failure is reported only when the code is not SUCCESS and the body is empty. A
                // non-empty body with a failing code is still parsed.
                if ((code != Downloader.ResultCode.SUCCESS) && (TextUtils.isEmpty(result))) {
                    callback.onRankLoaded(false, null, null, false); return;
                }
                RankLoader.this.parseRankList(result);
            }

            });
            // The body returned directly by download is parsed off the calling thread and reported
            // through the same callback.
            if (useCache) {
                if (!TextUtils.isEmpty(body))
                    TaskConsumer.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        RankLoader.this.parseRankList(body);
                    }
                    });
            }
            return true;
        }
        TLog.d("RankLoader", "illegal state");
        return false;
    }

    /**
     * Expects notice_msg and a list array whose entries each carry uuid, score, item_name and
     * rank. Any missing key or bad JSON makes the whole call report failure with no rows. An empty
     * body returns null without calling the callback. Every report from this class passes hasMore
     * as false.
     */
    private List<RankInfo> parseRankList(String body) {
        if (TextUtils.isEmpty(body)) {
            return null;
        }
        List<RankInfo> result = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(body);
            String noticeMsg = jsonObject.getString("notice_msg");
            JSONArray array = jsonObject.getJSONArray("list");
            for (int i = 0; i < array.length(); i++) {
                RankInfo info = new RankInfo();
                jsonObject = array.getJSONObject(i);
                info.uuid = jsonObject.getString("uuid");
                info.score = jsonObject.getLong("score");
                info.itemName = jsonObject.getString("item_name");
                info.rank = jsonObject.getInt("rank");
                result.add(info);
            }

            this.callback.onRankLoaded(true, result, noticeMsg, false);
        } catch (Exception e) {
            e.printStackTrace();
            this.callback.onRankLoaded(false, null, null, false);
        }
        return result;
    }

    public static abstract interface RankListCallback {
        public abstract void onRankLoaded(boolean success, List<RankInfo> rankInfos, String noticeMsg, boolean hasMore);
    }
}
