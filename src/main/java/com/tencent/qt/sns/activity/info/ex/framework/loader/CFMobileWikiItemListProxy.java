/*
 * Adds a single response cache to the HTTP list loader. The download callback replaces an empty
 * body, or a JSON body whose "code" is 304, with the copy kept in ACache. It stores any usable
 * answer back into ACache together with its "last_timestamp", and only then hands it to
 * onRawJsonGot. Body and timestamp live under fixed keys, so every subclass and every request
 * share one entry, and the timestamp saved here is what the weapon wiki subclass sends as
 * "last_time" next time.
 */
package com.tencent.qt.sns.activity.info.ex.framework.loader;

import android.text.TextUtils;

import com.tencent.common.downloader.Downloader;
import com.tencent.common.thread.MainLooper;
import com.tencent.common.util.NumberUtils;
import com.tencent.qt.sns.activity.info.ex.framework.InfoItemBuilder;
import com.tencent.qt.sns.activity.info.ex.framework.JsonHelper;
import com.tencent.qt.sns.activity.info.ex.framework.JsonUtil;
import com.tencent.qt.sns.utils.ACache;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public abstract class CFMobileWikiItemListProxy<T extends GetInfoItemListProxy.Param> extends HttpBaseGetInfoItemListProxy<T> {

    /**
     * Replaces the base download handling: the downloader's result code is never checked, so only
     * the body decides between success and failure, and the code only sets the isFromLocal flag.
     */
    @Override
    protected void download(Downloader downloader, final T param, final InfoItemBuilder itemBuilder, final ProtocolCallback<T> callback) {
        downloader.download(new Downloader.Callback<String>() {
            @Override
            public void onStart(String url) {

            }

            @Override
            public void onProgress(String url, float progress) {

            }

            @Override
            public void onFinish(String url, Downloader.ResultCode code, String result) {
                logInfo(String.format("[onDownloadFinished] url=%s, code=%s, #result=%s(%s)", url, code, result == null ? null : result.length(), truncate(result, 100)));

                // an empty body or a 304 answer falls back to the cached json
                String rsp = result;
                if (TextUtils.isEmpty(rsp)) {
                    rsp = loadCachedJson();
                } else {
                    // A body that is not JSON, or has no integer "code", makes this throw; the
                    // body is then kept as is and parsed again below.
                    try {
                        JSONObject third = new JSONObject(rsp);
                        if (third.getInt("code") == 304) {
                            rsp = loadCachedJson();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                if (!TextUtils.isEmpty(rsp)) {
                    try {
                        JSONObject json = new JSONObject(rsp);
                        if (json != null) {
                            Map<String, Object> jsonMap = JsonHelper.toMap(json);
                            List<Map<String, Object>> list = JsonUtil.getMapList(jsonMap, "list", null);
                            int last = JsonUtil.getInteger(jsonMap, "last_timestamp", 0);
                            // A non-empty list is cached verbatim. With an empty or missing list,
                            // the answer is still accepted when it carries a positive "svr_time",
                            // which is written back as an integer before caching.
                            if (list != null && list.size() > 0) {
                                saveCachedJson(rsp);
                                // last defaults to 0, so a body without "last_timestamp"
                                // overwrites the stored timestamp with the converted 0.
                                saveLastTimestamp(NumberUtils.integerToString(last));
                                onRawJsonGot(param, rsp, code == Downloader.ResultCode.FROM_LOCAL, itemBuilder, callback);
                                return;
                            } else if (JsonUtil.getInteger(jsonMap, "svr_time", 0) > 0) {
                                json.put("svr_time", JsonUtil.getInteger(jsonMap, "svr_time", 0));
                                saveCachedJson(json.toString());
                                saveLastTimestamp(NumberUtils.integerToString(last));
                                onRawJsonGot(param, json.toString(), code == Downloader.ResultCode.FROM_LOCAL, itemBuilder, callback);
                                return;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Reached when there is neither a body nor a cache, when parsing throws, or when
                // neither branch above returns; the failure is posted to the main looper like the
                // base class's callbacks.
                MainLooper.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(-1, "未知错误");
                    }
                });
            }
        });
    }

    /**
     * Returns "" when ACache has no instance or the read throws.
     */
    private String loadCachedJson() {
        String json = "";
        if (ACache.getInstance() != null) {
            try {
                json = ACache.getInstance().getString("cf_mobile_weapon_wiki");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    private void saveCachedJson(String json) {
        if (ACache.getInstance() != null) {
            ACache.getInstance().put("cf_mobile_weapon_wiki", json);
        }
    }

    /**
     * Returns "0" when ACache has no instance, nothing is stored, or the read throws, so the URL
     * always gets a value.
     */
    protected  String loadLastTimestamp() {
        String value = "0";
        if (ACache.getInstance() != null) {
            try {
                value = ACache.getInstance().getString("cf_mobile_weapon_wiki_last_timestamp");
                if (TextUtils.isEmpty(value)) {
                    value = "0";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    private void saveLastTimestamp(String ts) {
        if (ACache.getInstance() != null) {
            ACache.getInstance().put("cf_mobile_weapon_wiki_last_timestamp", ts);
        }
    }
}
