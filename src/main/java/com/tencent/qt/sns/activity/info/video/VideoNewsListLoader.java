/*
 * Loads paged video lists for a type and an optional sub-category, or a single live-stream list
 * for the home type 9999999, and passes parsed NewsVideo lists to LoadCallback. refresh resets to
 * page 0; loadPage advances the page, builds the request and starts a download with this object as
 * the callback. Any cached body is parsed on a TaskConsumer worker, and the network result arrives
 * through onFinish. The state field lets a new load start only from idle (0) or finished (3), and
 * cancel or a failed result rolls the page number back. The server reply overwrites the page
 * number and total pages, which hasMore compares.
 */
package com.tencent.qt.sns.activity.info.video;

import android.text.TextUtils;

import com.tencent.common.downloader.Downloader;
import com.tencent.common.downloader.Downloader.ResultCode;
import com.tencent.common.log.TLog;
import com.tencent.common.thread.TaskConsumer;
import com.tencent.qt.sns.activity.info.NewsVideo;
import com.tencent.qt.sns.activity.info.Page;
import com.tencent.qt.sns.utils.JsonUtil;
import com.tencent.qt.sns.utils.TimeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoNewsListLoader implements Downloader.Callback<String> {

    // 999: no type or sub-category selected
    int categoryId = 999;
    /**
     * typeId is fixed by the constructor, while categoryId can be changed through setCategoryId
     * before a load.
     */
    int typeId = 999;

    /**
     * Here the Page's state slot holds the server's total page count, not a load state.
     */
    Page<NewsVideo> page = new Page<NewsVideo>();
    // 0: idle, 1: requested, 2: downloading, 3: finished or cancelled
    int state;

    /**
     * Kept only so cancel can stop the request in flight.
     */
    Downloader downloader;
    LoadCallback callback;

    public interface LoadCallback {
        public void onResult(ResultCode code, List<NewsVideo> result);
    }

    public VideoNewsListLoader(int typeId) {
        this.page.setPageSize(20);
        this.typeId = typeId;
        state = 0;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setCallback(LoadCallback callback) {
        this.callback = callback;
    }

    public void cancel() {
        // Nothing is in flight in states 0 and 3, so there is nothing to undo.
        if (state == 0 || state == 3) {
            return;
        }

        if (downloader != null) {
            downloader.cancel();
            downloader = null;
        }

        // Undoes loadPage's increment so the next load asks for the same page again.
        page.setPageNo(page.getPageNo() - 1);
        state = 3;
    }

    private static final int TYPE_HOME = 9999999;

    protected String buildUrl() {
        String url;

        // The home type asks for up to 100 streams in one request, without paging or category.
        if (typeId == TYPE_HOME) {
            url = "http://api.plu.cn/tga/streams?sort-by=top&game=7&max-results=%d";
            url = String.format(url, 100);
        } else {
            // The 999 defaults pick the query: no type lists everything, a type without a
            // sub-category filters by iType, and a chosen sub-category filters by iSubType with
            // its id. For example typeId 3 and categoryId 12 request sub-type 12, starting at page
            // 1.
            if (typeId == 999) {
                url = "http://video-api.example/wmp/v3.1/?p0=1&p1=searchKeywordsList&page=%d&pagesize=%d&order=sIdxTime&r0=script&r1=searchObj&source=cf_app";
                url = String.format(url, page.getPageNo(), page.getPageSize());
            } else if (categoryId == 999) {
                url = "http://video-api.example/wmp/v3.1/?p0=1&p1=searchKeywordsList&page=%d&pagesize=%d&order=sIdxTime&r0=script&r1=searchObj&type=iType&id=%d&source=cf_app";
                url = String.format(url, page.getPageNo(), page.getPageSize(), typeId);
            } else {
                url = "http://video-api.example/wmp/v3.1/?p0=1&p1=searchKeywordsList&page=%d&pagesize=%d&order=sIdxTime&r0=script&r1=searchObj&type=iSubType&id=%d&source=cf_app";
                url = String.format(url, page.getPageNo(), page.getPageSize(), categoryId);
            }
        }

        return url;
    }

    public boolean hasMore() {
        // The home list is one request, so it never has more. Otherwise more pages exist while the
        // page the server returned is below its total; page 1 of 3 gives true.
        return typeId != TYPE_HOME && page.getPageNo() < page.getState();
    }

    /**
     * Parses the home live-stream reply. Items without a channel keep only their preview image,
     * and any JSON or number error returns null for the whole list.
     */
    protected List<NewsVideo> parseJson(String json) {
        List<NewsVideo> list = null;

        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject root = new JSONObject(json);
                if (!root.isNull("data")) {
                    JSONObject data = root.getJSONObject("data");
                    int i;
                    List<NewsVideo> entities = new ArrayList<NewsVideo>();
                    JSONArray jsons = data.getJSONArray("items");
                    if (jsons != null) {
                        for (i = 0; i < jsons.length(); ++i) {
                            JSONObject jo = jsons.getJSONObject(i);
                            if (jo != null) {
                                NewsVideo entity = new NewsVideo();
                                entity.setCoverUrl(jo.getString("preview"));
                                if(!jo.isNull("channel")) {
                                    JSONObject channel = jo.getJSONObject("channel");
                                    if(channel != null) {
                                        entity.setCover(channel.getString("status"));
                                        // The channel domain fills a page-address template, and
                                        // the result is stored as the title.
                                        entity.setTitle(String.format("http://star.longzhu.com/m/%s", channel.getString("domain")));
                                        entity.setSummary(channel.getString("name"));
                                    }
                                    // viewers is a string turned into a Long; a non-numeric value
                                    // throws and drops the whole list.
                                    entity.setDuration(Long.valueOf(jo.getString("viewers")));
                                }
                                entities.add(entity);
                            }
                        }
                    }
                    list = entities;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return list;
    }


    protected List<NewsVideo> parseSearchResult(String source) {
        List<NewsVideo> list = null;

        if (!TextUtils.isEmpty(source)) {
            // Strips the script assignment prefix so the rest parses as JSON.
            source = source.replace("var searchObj=", "");

            try {

                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                List<NewsVideo> entities = new ArrayList<NewsVideo>();
                JSONObject jo = new JSONObject(source);
                // A status other than 0 still yields an empty, non-null list, which deliverResult
                // passes on as an empty page.
                if (jo != null && 0 == jo.getInt("status")) {
                    String jdata = jo.getString("msg");
                    if (!TextUtils.isEmpty(jdata)) {
                        jo = new JSONObject(jdata);
                        if (jo != null) {
                            // Total count, total pages (kept in the state slot) and current page
                            // all come from the reply, so hasMore reflects the server's numbers.
                            page.setTotalCount(jo.getInt("total"));
                            page.setState(jo.getInt("totalpage"));
                            page.setPageNo(jo.getInt("page"));
                            String json = jo.getString("result");
                            if (!TextUtils.isEmpty(json)) {
                                JSONArray jsonArray = new JSONArray(json);
                                if (jsonArray != null) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        jo = jsonArray.getJSONObject(i);
                                        if (jo != null) {
                                            NewsVideo entity = new NewsVideo();
                                            entity.setPlayCount(JsonUtil.optLong(jo, "iVideoId", -1L));
                                            entity.setCover(jo.getString("sTitle"));
                                            entity.setSort(jo.getInt("iFrom"));
                                            entity.setCategory(jo.getString("iTotalPlay"));
                                            // iFrom 1 uses sUrl as the title; any other source
                                            // takes the title from sExt3 and keeps sUrl as the
                                            // thumbnail.
                                            if (entity.getSort() != 1) {
                                                entity.setTitle(jo.getString("sExt3"));
                                                entity.setThumbnail(jo.getString("sUrl"));
                                            } else {
                                                entity.setTitle(jo.getString("sUrl"));
                                            }
                                            entity.setCoverUrl(jo.getString("sIMG"));
                                            entity.setAuthor(jo.getString("iTime"));
                                            String created = jo.getString("sCreated");
                                            // A bad date only leaves the share field unset for
                                            // that record; the page is still delivered.
                                            if (!TextUtils.isEmpty(created))
                                                try {
                                                    entity.setShareUrl(TimeUtils.formatRelativeDate(format.parse(created)));
                                                } catch (ParseException e) {
                                                    e.printStackTrace();
                                                }
                                            entities.add(entity);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                list = entities;
            } catch (RuntimeException e) {
                // Any other parse error leaves list null, so the whole page is reported as
                // empty-handed.
                TLog.d("NewsVideoListLoader", e.getMessage());
            } catch (Exception e) {
                TLog.d("NewsVideoListLoader", e.getMessage());
            }
        }

        return list;
    }

    /**
     * Refresh is loadPage from page 0, so it asks for page 1. It is refused while a load is
     * requested or downloading.
     */
    public boolean refresh(boolean cached) {
        if (state == 0 || state == 3) {
            page.setPageNo(0);
            return loadPage(cached);
        }

        TLog.d("NewsVideoListLoader", "illegal state");
        return false;
    }

    public boolean loadPage(boolean cached) {

        if (state != 0 && state != 3) {
            TLog.d("NewsVideoListLoader", "illegal state");
            return false;
        }

        // The page is advanced before the request and rolled back on cancel or failure.
        page.setPageNo(page.getPageNo() + 1);

        String url = buildUrl();
        if (TextUtils.isEmpty(url)) {
            TLog.d("NewsVideoListLoader", "url is empty!");
            return false;
        }

        // State 1 marks the load as requested; onStart moves it to 2 and onFinish to 3.
        state = 1;
        downloader = Downloader.Factory.create(url, cached);

        // download may return a cached body. That body is delivered on a TaskConsumer worker as
        // FROM_LOCAL, while the network result arrives later through onFinish. One load
        // can therefore produce two callbacks.
        final String cached_result = downloader.download(this);

        // This runs only when the caller asked for the cache and a body came back, and then the
        // cached list reaches the callback from the TaskConsumer worker.
        if (cached && !TextUtils.isEmpty(cached_result)) {
            TaskConsumer.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    deliverResult(ResultCode.FROM_LOCAL, cached_result);
                }
            });
        }

        // true means a request was started, not that data arrived.
        return true;
    }

    private void deliverResult(ResultCode code, String result) {
        List<NewsVideo> list = null;
        // Other codes reach the callback with a null list, and the code lets the listener tell
        // cached data from fresh data.
        if (code == ResultCode.FROM_LOCAL || code == ResultCode.SUCCESS) {
            if (typeId == TYPE_HOME) {
                list = parseJson(result);
            } else {
                list = parseSearchResult(result);
            }
        }

        if (callback != null) {
            callback.onResult(code, list);
        }
    }

    @Override
    public void onStart(String url) {
        state = 2;
    }

    @Override
    public void onProgress(String url, float progress) {

    }

    @Override
    public void onFinish(String url, ResultCode resultCode, String result) {
        TLog.e("NewsVideoListLoader", "onDownloadFinished url = " + url);
        TLog.e("NewsVideoListLoader", "onDownloadFinished result = " + result);

        // Cancel has already set state 3 and rolled the page back. FROM_LOCAL bodies are delivered
        // through loadPage's worker instead.
        if (ResultCode.CANCEL == resultCode) {
            return;
        } else if (resultCode == ResultCode.FROM_LOCAL) {
            return;
        }

        // Any other code ends the load, and a non-success code also rolls the page back so the
        // same page is asked for again: a failed page 3 leaves page number 2.
        state = 3;
        if (resultCode != ResultCode.SUCCESS) {
            page.setPageNo(page.getPageNo() - 1);
        }
        deliverResult(resultCode, result);
    }
}
