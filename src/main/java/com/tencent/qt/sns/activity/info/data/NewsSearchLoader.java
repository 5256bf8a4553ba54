/*
 * Builds request URLs for news hot words, keyword suggestions and paged article search, fetches
 * them through a Downloader and reports parsed results to an OnSearchNewsListener. Each load
 * method stores its URL in a field, then calls loadData, which starts one download while state is
 * idle (0) or done (3) and marks it busy (1). Results come back through onFinish, which matches
 * the finished URL against the stored fields to pick the parser and callback. Set the listener
 * before loading, or results are dropped.
 */
package com.tencent.qt.sns.activity.info.data;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.common.downloader.Downloader;
import com.tencent.common.downloader.Downloader.ResultCode;
import com.tencent.common.log.TLog;
import com.tencent.qt.sns.db.news.NewsDao;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.utils.UrlUtil;
import com.tencent.qt.sns.zone.ZoneManager;
import com.tencent.qtcf.step.CFContext;

import java.net.URLEncoder;
import java.util.List;

/**
 * Registers itself as the download callback, so every request it starts ends in onFinish on this
 * instance.
 */
public class NewsSearchLoader implements Downloader.Callback<String> {

    public interface OnSearchNewsListener {
        public void onSearchResult(ResultCode resultcode, NewsResult newsResult);
        public void onHotWordsLoaded(ResultCode resultcode, List<String> hotWords);
        public void onKeywordsLoaded(boolean fromlocal, List<String> keywords);
    }

    public void setListener(OnSearchNewsListener listener) {
        this.mListener = listener;
    }

    private OnSearchNewsListener mListener;
    private Downloader downloader;
    private Context context = CFContext.getContext();
    private NewsDao newsDao = null;
    // 0: 初始, 1: 下载中, 3: 完成
    int state = 0;
    /**
     * Each field holds the last URL built by its load method, so a newer call of the same kind
     * overwrites it and onFinish routes by these values.
     */
    private String hotWordsUrl;
    private String keywordsUrl;
    private String searchUrl;

    public NewsSearchLoader() {
        // The DAO is bound to the signed-in uin when the loader is built and is only used to parse
        // search results in handleResult.
        newsDao = new NewsDao(context, AuthorizeSession.getInstance().getUin());
    }
    
    public boolean loadHotWords() {
        boolean isSuccess = false;
        try {
        //热词API: /php_cgi/cf_news/php/varcache_hotword.php
        	int webZone = ZoneManager.getInstance().getCurrentZone();
        	String hotWorkSubUrl = "/php_cgi/cf_news/php/varcache_hotword.php";
        	// Zones 1 and 2 pick their own path; any other zone keeps the default, which is the
        	// zone 1 path.
        	switch(webZone) {
        	case 1:
        		hotWorkSubUrl = "/php_cgi/cf_news/php/varcache_hotword.php";
        		break;
        	case 2:
        		hotWorkSubUrl = "/php_cgi/cfmobile_news/php/varcache_hotword.php";
        		break;
        	}

        	hotWordsUrl = UrlUtil.resolveUrl(hotWorkSubUrl);
            isSuccess = loadData(true, hotWordsUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuccess;
    }
    
    public boolean loadKeywords(String word) {
        boolean isSuccess = false;
        try {

            
            //联想词API: /php_cgi/cf_news/php/so/keyword.php?word=%s
            String insertWorkSubUrl = String.format("/php_cgi/cf_news/php/so/keyword.php?word=%s", URLEncoder.encode(word,"UTF-8"));
            // Unlike hot words and articles, suggestions use a single path for all zones; the word
            // is UTF-8 URL-encoded before formatting.
            keywordsUrl = UrlUtil.resolveUrl(insertWorkSubUrl);
            isSuccess = loadData(false, keywordsUrl);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuccess;
    }
    
    public boolean loadArticles(String word, int page) {
        boolean isSuccess = false;
        try {
            
            //搜索结果API: /php_cgi/cf_news/php/so/article.php?word=%s&page=%s&pagenum=%s
        	int webZone = ZoneManager.getInstance().getCurrentZone();
        	String searchArticleSubUrl = "/php_cgi/cf_news/php/so/article.php?word=%s&page=%s&pagenum=%s";
        	switch(webZone) {
        	case 1:
        		searchArticleSubUrl = "/php_cgi/cf_news/php/so/article.php?word=%s&page=%s&pagenum=%s";
        		break;
        	case 2:
        		searchArticleSubUrl = "/php_cgi/cfmobile_news/php/so/article.php?word=%s&page=%s&pagenum=%s";
        		break;
        	}
        		
            // The page size is fixed at 10, so word "ab" with page 2 becomes
            // article.php?word=ab&page=2&pagenum=10 before the host is resolved.
            String oldportArticleSubUrl = String.format(searchArticleSubUrl, URLEncoder.encode(word,"UTF-8"),page,10);        
            searchUrl = UrlUtil.resolveUrl(oldportArticleSubUrl);
            TLog.log("NewsSearchLoader",  "mSearchUrl:" + searchUrl);
            
            // Search results skip the cache-first path, so they are reported only through
            // onFinish.
            isSuccess = loadData(false, searchUrl);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    public void cancelLoad() {
        // Only state 1 passes this check. Setting 3 afterwards lets the next loadData call start a
        // new download.
        if (state != 0 && state != 3) {
            if (downloader != null) {
                downloader.cancel();
                downloader = null;
            }
            // 修改状态
            state = 3;
        }
    }

    public boolean loadData(boolean fromCacheFirst, String url) {
        // 如果当前状态是初始状态或者完成状态
        boolean result = false;
        TLog.log("NewsSearchLoader", "loadData url:" + url);

        // A call made while a download is in progress, or with an empty URL, starts nothing and
        // returns false.
        if ((state == 0 || state == 3)
                && !TextUtils.isEmpty(url)) {

            // 下载中
            state = 1;
            try {
                downloader = Downloader.Factory.create(url, fromCacheFirst);
                String loadResult = downloader.download(this);
                // A cached body returned at once is only reported here for hot words; keyword and
                // search results arrive only through onFinish.
                if (!TextUtils.isEmpty(loadResult) && fromCacheFirst) {
                    if (mListener != null) {
                        // Comparing against hotWordsUrl keeps a cached body for some other URL
                        // from being parsed as hot words.
                        if (!TextUtils.isEmpty(hotWordsUrl) && url.equals(hotWordsUrl)) {
                            List<String> hotwords = NewsUtils.parseStringList(loadResult);
                            mListener.onHotWordsLoaded(ResultCode.FROM_LOCAL, hotwords);
                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached once the guard passes, so true means a download was attempted, even if
            // creating or running it threw.
            result = true;
        }
        return result;
    }

    @Override
    public void onStart(String url) {

    }

    @Override
    public void onProgress(String url, float percent) {

    }

    @Override
    public void onFinish(String url, ResultCode resultCode, String loadResult) {
        TLog.log("NewsSearchLoader", "onDownloadFinished url:" + url);
        TLog.log("NewsSearchLoader", "onDownloadFinished result:" + loadResult);
        TLog.log("NewsSearchLoader", "onDownloadFinished code:" + resultCode);
        // A cancelled or cache-served finish returns before state changes and before any listener
        // call.
        if (ResultCode.CANCEL == resultCode
                || resultCode == ResultCode.FROM_LOCAL)
            return;
        // 修改状态
        state = 3;
        handleResult(resultCode, url, loadResult);
    }

    private void handleResult(ResultCode resultCode, String url,
            String loadResult) { 
        if(TextUtils.isEmpty(url)) {
            return;
        }
        // A success with a non-empty body is sent to the parser and callback matching the URL.
        // Keyword results are always reported with fromlocal set to true.
        if (resultCode == ResultCode.SUCCESS && mListener != null && !TextUtils.isEmpty(loadResult)) {
            if (url.equals(hotWordsUrl)) {
                List<String> hotWords = NewsUtils.parseStringList(loadResult);
                mListener.onHotWordsLoaded(resultCode, hotWords);
            }
            else if (url.equals(keywordsUrl)) {
                List<String> keywords = NewsUtils.parseStringList(loadResult);
                mListener.onKeywordsLoaded(true, keywords);                
            }
            
            else if (url.equals(searchUrl)) {
                NewsResult newsResult = NewsUtils.parseNewsResult(newsDao, loadResult);
                mListener.onSearchResult(resultCode, newsResult);
                
            } 
        }
        else{
            // On failure or an empty body, only a search request reports back, with ERROR and a
            // null result. Hot word and keyword failures send no callback.
            if (url.equals(searchUrl) && mListener != null) {
                mListener.onSearchResult(ResultCode.ERROR, (NewsResult) null);
            } 
        }
    }

}
