/*
 * Downloads a server-selection script in the GBK charset and turns the JSON array embedded in it
 * into a list of regions, each with its servers. load starts the download through Downloader only
 * when the loader is idle or finished. The downloader reports back through onFinish, which records
 * the tag, marks the loader finished and hands the text to handleResult. handleResult parses only
 * local or successful results, then passes the tag, the result code and the current list to the
 * registered LoadCallback.
 */
package com.tencent.qt.sns.activity.user.freeze;

import android.text.TextUtils;

import com.tencent.common.downloader.Downloader;
import com.tencent.qt.sns.db.card.GameAreaEx;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameAreasLoader implements Downloader.Callback<String> {
    private static final String URL_AREAS = "http://areas.example/comm-htdocs/js/game_area/cf_server_select.js";
    private static final String ENCODING = "gbk";
    /**
     * The JSON array starts right after this marker and ends at the first occurrence of the suffix
     * in the text. Both are matched as plain substrings.
     */
    private static String STD_DATA_PREFIX = "CFServerSelect.STD_DATA="; //keywords
    private static String STD_DATA_SUFFIX = "];"; //keywords

    Downloader downloader;
    LoadCallback callback;
    private List<AreaInfo> areas;

    /**
     * Load state: 0 before any load, 1 while downloading, 3 after a finish that was not cancelled.
     */
    int state;
    String tag = "";

    /**
     * Returns true only when a download was started, so a call made while state is 1 returns
     * false. A cancelled download leaves state at 1, so later calls are refused.
     */
    public boolean load(boolean useCache) {
        boolean fy = false;
        if ((state == 0 || state == 3) && !TextUtils.isEmpty(URL_AREAS)
                ) {
            state = 1;
            downloader = Downloader.Factory.create(URL_AREAS, useCache, ENCODING);
            downloader.download(this);
            fy = true;
        }

        return fy;
    }

    /**
     * On a failed result, the list from an earlier successful parse (or null) is still passed to
     * the callback.
     */
    private void handleResult(Downloader.ResultCode result, String data) {
        if (result == Downloader.ResultCode.FROM_LOCAL || result == Downloader.ResultCode.SUCCESS) {
            areas = parseAreas(data);
        }
        if (callback != null) {
            callback.onAreasLoaded(tag, result, areas);
        }
    }

    /**
     * Returns null for empty text, a missing marker, a suffix found before the prefix, or any JSON
     * error, and also when the array is empty. Example: for
     * STD_DATA=[{"t":"A","opt_data_array":[{"v":5,"t":"S"}]}]; the slice keeps the brackets and
     * yields one region A holding one server with id 5 and name S.
     */
    protected List<AreaInfo> parseAreas(String data) {
        List<AreaInfo> areas = null;
        if (!TextUtils.isEmpty(data)) {
            try {
                int prefixIndex = data.indexOf(STD_DATA_PREFIX);
                int suffixIndex = data.indexOf(STD_DATA_SUFFIX);
                if (prefixIndex >= 0 && prefixIndex < suffixIndex) {
                    // suffixIndex + 1 keeps the closing bracket, so the slice is a complete JSON
                    // array.
                    String jsonStr = data.substring(prefixIndex + STD_DATA_PREFIX.length(), suffixIndex + 1);
                    JSONArray jsons = new JSONArray(jsonStr);
                    if (jsons != null && jsons.length() > 0) {
                        areas = new ArrayList<AreaInfo>();

                        AreaInfo header = new AreaInfo();
                        header.name = "选择大区";
                        List<GameAreaEx> headerServerList = new ArrayList<GameAreaEx>();

                        GameAreaEx servers = new GameAreaEx();
                        servers.areaId = -1;
                        servers.areaName = "选择服务器";
                        headerServerList.add(servers);
                        header.servers = headerServerList;

                        for (int i = 0; i < jsons.length(); ++i) {
                            JSONObject jsonObject = jsons.getJSONObject(i);
                            if (jsonObject != null) {
                                AreaInfo area = new AreaInfo();
                                // Each region needs the keys t and opt_data_array. A missing key
                                // throws, and the catch then makes the whole result null.
                                area.name = jsonObject.getString("t");

                                JSONArray jArray = jsonObject.getJSONArray("opt_data_array");
                                // A region whose server array is empty keeps servers null but is
                                // still added to the list.
                                if (jArray != null && jArray.length() > 0) {
                                    List<GameAreaEx> serverList = new ArrayList<GameAreaEx>();

                                    GameAreaEx server = new GameAreaEx();
                                    server.areaId = -1;
                                    server.areaName = "选择服务器";
                                    for (int j = 0; j < jArray.length(); ++j) {
                                        JSONObject obj = jArray.getJSONObject(j);
                                        GameAreaEx ss = new GameAreaEx();
                                        // The long id is narrowed to int.
                                        ss.areaId = (int) obj.getLong("v");
                                        ss.areaName = obj.getString("t");
                                        serverList.add(ss);
                                    }
                                    area.servers = serverList;
                                }
                                areas.add(area);
                            }
                        }
                    }
                }
            } catch (RuntimeException e) {
                areas = null;
            } catch (Exception e) {
                areas = null;
            }
        }

        return areas;
    }

    public void setCallback(LoadCallback callback) {
        this.callback = callback;
    }

    public interface LoadCallback {
        public void onAreasLoaded(String tag, Downloader.ResultCode result, List<AreaInfo> areas);
    }

    @Override
    public void onStart(String tag) {
    }

    @Override
    public void onProgress(String tag, float rate) {
    }

    /**
     * Cancelled downloads are ignored entirely: the state does not change and no callback is made.
     */
    @Override
    public void onFinish(String tag, Downloader.ResultCode result, String data) {
        if (Downloader.ResultCode.CANCEL != result) {
            this.tag = tag;
            state = 3;
            handleResult(result, data);
        }
    }
}
