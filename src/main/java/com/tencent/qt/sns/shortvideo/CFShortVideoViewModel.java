/*
 * Fetches pages of short videos over HTTP and pushes each page into the view model's liveData.
 * requestVideos builds the list URL with the cursor as the next parameter and parses the JSON
 * reply into ShortVideoListResult. Success and failure both go through deliverResult, which
 * repacks the data into the shared list result type.
 */
package com.tencent.qt.sns.shortvideo;

import android.net.Uri;

import com.google.gson.reflect.TypeToken;
import com.tencent.common.httpprotocol.GsonHttpProtocol;
import com.tencent.common.httpprotocol.SimpleHttpReqParam;
import com.tencent.common.model.NonProguard;
import com.tencent.dslist.CallbackOnUIThread;
import com.tencent.qt.base.share.utils.StringUtil;
import com.tencent.qt.qtl.activity.shortvideo.list.model.ShortVideoViewModel;
import com.tencent.qt.sns.utils.UrlUtil;

import java.util.ArrayList;
import java.util.List;

public class CFShortVideoViewModel extends ShortVideoViewModel {

    // 短视频列表：
    // 参数说明：next 用于分页
    private static String listPath = "/php_cgi/cfmobile_news/php/varcache_getshortv.php";

    /**
     * A null cursor becomes an empty next value, so the first page is requested as next= with
     * nothing after it.
     */
    private String buildListUrl(String strnextCursor) {
        Uri listServer = Uri.parse(UrlUtil.resolveUrl(listPath));
        return listServer.buildUpon()
                .appendQueryParameter("next", StringUtil.nullToEmpty(strnextCursor))
                .build().toString();
    }

    /**
     * 拉取指定游标开始的视频列表
     * @param nextCursor 当 nextCursor == null 时 拉取最新的视频列表
     */
    @Override
    protected void requestVideos(final String nextCursor, final String strnextCursor) {
        // The raw cursor is sent; the URL builder encodes it.
        GsonHttpProtocol<SimpleHttpReqParam, ShortVideoListResult> protocol
                = new GsonHttpProtocol<>(new TypeToken<ShortVideoListResult>() {
        }.getType(), "collector");
        // Only nextCursor goes into the URL; strnextCursor is not read here.
        protocol.request(new SimpleHttpReqParam(buildListUrl(nextCursor)),
                new CallbackOnUIThread<ShortVideoListResult>() {

            @Override
            public void handleSuccess(ShortVideoListResult httpRsp) {
                deliverResult(httpRsp.code, httpRsp.next, httpRsp.list);
            }

            @Override
            public void handleFailure(int errCode, String errMsg) {
                // On failure the error code is stored as a string, the requested cursor is kept as
                // next, and an empty list is sent, so observers get a result with no items.
                deliverResult(String.valueOf(errCode), nextCursor, new ArrayList<NewsShortVideo>());
            }
        });
    }

    /**
     * Each NewsShortVideo is copied into the base result's shortVideos. list must be non-null, and
     * the result is published with liveData.setValue from the callbacks above.
     */
    public void deliverResult(String code, String next, List<NewsShortVideo> list){
        com.tencent.qt.qtl.activity.shortvideo.list.bean.ShortVideoListResult result = new com.tencent.qt.qtl.activity.shortvideo.list.bean.ShortVideoListResult();
        result.code = code;
        result.next = next;
        for(NewsShortVideo video : list){
            result.shortVideos.add(video);
        }
        liveData.setValue(result);
    }
    /**
     * Gson fills these fields by name from the reply; NonProguard marks the class so its fields
     * keep those names.
     */
    public static class ShortVideoListResult implements NonProguard {
        public String code;
        public String next;
        public List<NewsShortVideo> list = new ArrayList<>();
    }
}
