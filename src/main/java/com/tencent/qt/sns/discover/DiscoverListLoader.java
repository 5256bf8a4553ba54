/*
 * Fetches the discover feed for the current zone through Downloader, parses it into DiscoverItem
 * lists and reports them through LoadCallback. loadDiscover may hand a cached copy to handleResult
 * synchronously, and the network outcome later arrives through onFinish, so the callback can fire
 * twice per load. handleResult picks a parser, caps pinned items at three by moving extras into
 * the regular list, and sorts by section then position. Both parsers record the ids of hot or new
 * entries under the session id in shared preferences and post DiscoverNewEvent when unseen ids
 * appear. The state field stops a second load while one is running.
 */
package com.tencent.qt.sns.discover;

import android.text.TextUtils;

import com.tencent.common.downloader.Downloader;
import com.tencent.common.log.TLog;
import com.tencent.qt.base.notification.NotificationCenter;
import com.tencent.qt.base.share.utils.StringUtil;
import com.tencent.qt.sns.activity.info.ex.framework.JsonHelper;
import com.tencent.qt.sns.activity.info.ex.framework.JsonUtil;
import com.tencent.qt.sns.constants.AppConfig;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.utils.UrlUtil;
import com.tencent.qt.sns.zone.ZoneManager;
import com.tencent.qtcf.step.CFContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiscoverListLoader implements Downloader.Callback<String> {

    /**
     * items may be null when parsing fails or the status carries no data; topItems is the loader's
     * own list, cleared and refilled on the next load.
     */
    public static interface LoadCallback {
        void onLoaded(String url, Downloader.ResultCode code, List<DiscoverItem> items, List<DiscoverItem> topItems);
    }

    Downloader downloader;
    private String url = "";
    LoadCallback callback;
    /**
     * Filled as a side effect of the parsers with entries whose is_top is non-zero, then trimmed
     * to three in handleResult.
     */
    List<DiscoverItem> topItems = new ArrayList<>();
    /**
     * Orders by ascending posIndex; equal indexes reach the else branch, which subtracts equal
     * values and returns zero.
     */
    Comparator<DiscoverItem> posComparator = new Comparator<DiscoverItem>() {
        @Override
        public int compare(DiscoverItem lhs, DiscoverItem rhs) {
            if (lhs.getPosIndex() != rhs.getPosIndex()){
                return lhs.getPosIndex() - rhs.getPosIndex();
            }
            else {
                return rhs.getPosIndex() - lhs.getPosIndex();
            }
        }
    };

    /**
     * Orders by ascending sectionIndex, returning zero for equal sections the same way.
     */
    Comparator<DiscoverItem> sectionComparator = new Comparator<DiscoverItem>() {
        @Override
        public int compare(DiscoverItem lhs, DiscoverItem rhs) {
            if (lhs.getSectionIndex() != rhs.getSectionIndex()){
                return lhs.getSectionIndex() - rhs.getSectionIndex();
            }
            else {
                return rhs.getSectionIndex() - lhs.getSectionIndex();
            }
        }
    };

    /**
     * Values used here: 0 idle or cancelled, 1 loading, 3 finished. A load starts only from 0 or
     * 3.
     */
    int state;

    public boolean loadDiscover(boolean useCache) {
        // Cleared before the state check, so a refused call also empties the list previously
        // handed to the callback.
        topItems.clear();
        if (state != 0 && state != 3)
            return false;
        String urlPath = "";
        // Zones 1 and 2 map to a feed path whose id depends on debug mode; zone 0 and any other
        // zone keep an empty path.
        switch (ZoneManager.getInstance().getCurrentZone()){
            case 1:
                urlPath = AppConfig.isDebugMode() ? "/php_cgi/cf_news/php/varcache_getnews.php?id=34" : "/php_cgi/cf_news/php/varcache_getnews.php?id=118";
                break;
            case 2:
                urlPath = AppConfig.isDebugMode() ? "/php_cgi/cfmobile_news/php/varcache_getnews.php?id=37" : "/php_cgi/cfmobile_news/php/varcache_getnews.php?id=52";
                break;
            case 0:
            default:
                break;
        }
        url = UrlUtil.resolveUrl(urlPath);
        // An empty resolved URL refuses the load without changing state.
        if (TextUtils.isEmpty(url))
            return false;
        // Set before downloading so a call made while this one runs is refused.
        state = 1;
        downloader = Downloader.Factory.create(url, useCache);
        // The return value is treated as cached content; the network outcome comes later through
        // onFinish.
        String result = downloader.download(this);
        // With useCache, non-empty cached text is parsed and delivered as FROM_LOCAL before this
        // method returns.
        if (useCache && !TextUtils.isEmpty(result)) {
            handleResult(Downloader.ResultCode.FROM_LOCAL, result);
        }
        return true;
    }

    /**
     * Parses data statuses and always notifies the callback, passing null items for other statuses
     * or when parsing throws.
     */
    private void handleResult(Downloader.ResultCode status, String result) {
        List<DiscoverItem> items = null;
        try {
            topItems.clear();
            if (status == Downloader.ResultCode.FROM_LOCAL || status == Downloader.ResultCode.SUCCESS) {
                // 解析result

                if (url.contains("php")) {
                    items = parseNewsJson(result);
                } else {
                    items = parseListJson(result);
                }

                // Pinned items are ranked by position and only the first three stay. Example: five
                // pinned items with positions 1 to 5 keep 1, 2 and 3 as top items, while 4 and 5
                // are appended to the regular items and removed from topItems; if items is null
                // they are only removed.
                if (topItems.size() > 0) {
                    Collections.sort(topItems,posComparator);
                    if (topItems.size() > 3) {
                        List<DiscoverItem> moreItems = topItems.subList(3, topItems.size());
                        if (items != null) {
                            items.addAll(moreItems);
                        }
                        topItems.removeAll(moreItems);
                    }
                }
                if (items != null && items.size() > 0) {
                    // Two passes relying on Collections.sort being stable: position first, then
                    // section, so rows end up grouped by section and ordered by position inside
                    // each group. Example: (s2,p1),(s1,p2),(s1,p1) becomes (s2,p1),(s1,p1),(s1,p2)
                    // and then (s1,p1),(s1,p2),(s2,p1).
                    Collections.sort(items, posComparator);
                    Collections.sort(items, sectionComparator);
                }
            }
        } catch (Exception e) {
            // Only the message is logged, and the callback below still runs with whatever items
            // holds.
            TLog.e("DiscoverListLoader", e.getMessage());
        }
        if (callback != null) {
            callback.onLoaded(url, status, items, topItems);
        }
    }

    /**
     * Parses the news-style feed: entries come from "list", or from "news" when "list" is absent
     * or empty, and flags come from the nested backup1 and backup3 objects. Returns null for empty
     * input or on any exception, which also discards partly built items.
     */
    protected List<DiscoverItem> parseNewsJson(String jsonText) {
        if (TextUtils.isEmpty(jsonText)) {
            return null;
        }
        List<DiscoverItem> items = null;
        String pos = "";
        try {
            items = new ArrayList<>();

            JSONObject jsonObject = new JSONObject(jsonText);

            String newsJson = "";
            if (!jsonObject.isNull("list")) {
                newsJson = jsonObject.getString("list");
            }
            if (StringUtil.isEmpty(newsJson)) {
                newsJson = jsonObject.getString("news");
            }
            if (!TextUtils.isEmpty(newsJson)) {
                JSONArray jsonArray = new JSONArray(newsJson);

                if (jsonArray == null)
                    return items;

                // Reset for every entry in both branches below, so one entry's web flag never
                // carries over to the next.
                int webFlag = 0;
                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject json = jsonArray.getJSONObject(i);
                    Map<String,Object> newsMap = JsonHelper.toMap(json);
                    if (json != null) {
                        DiscoverItem item = new DiscoverItem();
                        item.setId(json.getLong("id"));
                        String title = json.getString("title");
                        item.setTitle(title);
                        item.setImageUrl(json.getString("image_url"));

                        Map<String,Object> backup1 = JsonUtil.getMap(newsMap, "backup1");
                        Map<String,Object> backup3 = JsonUtil.getMap(newsMap, "backup3");
                        // Without backup3 both indexes stay 0, so such entries sort ahead of those
                        // with positive indexes.
                        if (backup3 != null){
                            item.setSectionIndex(JsonUtil.getInteger(backup3, "section_index", 0));
                            item.setPosIndex(JsonUtil.getInteger(backup3, "pos_index", 0));
                        }


                        if (backup1 != null) {
                            boolean isHot = JsonUtil.getBoolean(backup1, "hot");
                            item.setHot(isHot ? 1 : 0);
                            boolean  isNew = JsonUtil.getBoolean(backup1, "new");
                            item.setNewFlag(isNew ? 1 : 0);
                            boolean  isWeb = JsonUtil.getBoolean(backup1, "web");
                            webFlag = isWeb ? 1 : 0;
                        } else {
                            webFlag = 0;
                        }


                        if (!json.isNull("summary")) {
                            item.setSummary(json.getString("summary"));
                        }

                        // A missing third_type defaults to 1.
                        if (!json.isNull("third_type")) {
                            item.thirdType = json.getInt("third_type");
                        } else {
                            item.thirdType = 1;
                        }

                        String itemUrl = json.getString("url");

                        // Since && binds tighter than ||, an entry is skipped when it is not a web
                        // entry and its url is not a known module, or when it is a web entry with
                        // exactly that title.
                        if (webFlag == 0 && !DiscoverUtils.isKnownModule(itemUrl)
                                || webFlag == 1 && !TextUtils.isEmpty(title) && "军火基地".equals(title))
                            continue;

                        // A non-zero is_top routes the entry to topItems instead of the regular
                        // list.
                        int top = 0;
                        if (!json.isNull("is_top")) {
                            top = json.getInt("is_top");
                            item.setTop(top);
                        }

                        item.setUrl(itemUrl);
                        item.setWeb(webFlag);

                        // Builds a pipe-terminated id string; ids 12 and 40 give "12|40|".
                        if (item.getHot() == 1 || item.getNewFlag() == 1) {
                            pos += item.getId() + "|";
                        }
                        if (top == 0) {
                            items.add(item);
                        } else {
                            topItems.add(item);
                        }
                    }
                }
                // Only with a non-empty session id and at least one hot or new entry: compare with
                // the stored ids, post the event if any are unseen, then overwrite the stored
                // string.
                if (pos.length() > 0 && !TextUtils.isEmpty(userId)) {
                    if (hasNewIds(pos)){
                        NotificationCenter.getInstance().post(new DiscoverNewEvent());
                    }
                    SharedPreferencesUtils.putString(CFContext.getContext(), DISCOVER_SP, DISCOVER_KEY + userId, pos);
                }
            }
        } catch (Exception e) {
            TLog.printStackTrace(e);
            items = null;
        }
        return items;
    }

    /**
     * Parses the list-style feed with its own field names; every field read with getInt or
     * getString must be present, otherwise the whole result becomes null.
     */
    protected List<DiscoverItem> parseListJson(String jsonText) {
        if (TextUtils.isEmpty(jsonText))
            return null;
        List<DiscoverItem> items = null;
        String pos = "";
        try {
            items = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(jsonText);
            String newsJson = jsonObject.getString("list");
            if (!TextUtils.isEmpty(newsJson)) {
                JSONArray jsonArray = new JSONArray(newsJson);

                if (jsonArray == null)
                    return items;

                int webFlag = 0;
                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject json = jsonArray.getJSONObject(i);
                    if (json != null) {
                        DiscoverItem item = new DiscoverItem();

                        item.setId(json.getLong("article_id"));
                        String title = json.getString("title");
                        item.setTitle(title);

                        item.setImageUrl(json.getString("image_url_big"));

                        item.setSectionIndex(json.getInt("section_index"));
                        item.setPosIndex(json.getInt("pos_index"));

                        item.setShare(json.getInt("is_share"));
                        item.setAct(json.getInt("is_act"));
                        item.setTop(json.getInt("is_top"));

                        item.setHot(json.getInt("is_hot"));
                        item.setNewFlag(json.getInt("is_new"));

                        if (!json.isNull("summary")) {
                            item.setSummary(json.getString("summary"));
                        }

                        webFlag = json.getInt("is_web");
                        String url = json.getString("article_url");

                        if (webFlag == 0 && !DiscoverUtils.isKnownModule(url)
                                || webFlag == 1 && !TextUtils.isEmpty(title) && "军火基地".equals(title))
                            continue;

                        // is_top was already stored above; this reread decides whether the entry
                        // goes to topItems.
                        int top = 0;
                        if (!json.isNull("is_top")) {
                            top = json.getInt("is_top");
                            item.setTop(top);
                        }

                        item.setUrl(url);
                        item.setWeb(webFlag);

                        if (item.getHot() == 1 || item.getNewFlag() == 1) {
                            pos += item.getId() + "|";
                        }
                        if (top == 0) {
                            items.add(item);
                        } else {
                            topItems.add(item);
                        }
                    }
                }
                if (pos.length() > 0 && !TextUtils.isEmpty(userId)) {
                    if (hasNewIds(pos)){
                        NotificationCenter.getInstance().post(new DiscoverNewEvent());
                    }
                    SharedPreferencesUtils.putString(CFContext.getContext(), DISCOVER_SP, DISCOVER_KEY + userId, pos);
                }
            }
        } catch (Exception e) {
            TLog.printStackTrace(e);
            items = null;
        }
        return items;
    }

    private static final String DISCOVER_SP = "DiscoverIds";
    private static final String DISCOVER_KEY = "DiscoverIds";

    /**
     * Read once when the loader is built; the fragment builds a new loader per load, so each load
     * uses the session id current at that moment.
     */
    private String userId = AuthorizeSession.getInstance().getSessionId();

    /**
     * Reports unseen ids. Returns true when nothing is stored, when the current list has more ids
     * than the stored one, or when any current id is missing from the stored list. Example: stored
     * "12|40|" and current "12|41|" split into [12,40] and [12,41]; 41 is not found, so the result
     * is true. split drops the trailing empty piece.
     */
    private boolean hasNewIds(String ids){
        if (ids.length() > 0) {
            String lastIds = SharedPreferencesUtils.getString(CFContext.getContext(), DISCOVER_SP, DISCOVER_KEY + userId);
            if (lastIds == null)
                return true;
            String[] previous = lastIds.split("\\|");
            String[] current = ids.split("\\|");
            if (previous.length >= current.length) {

                for (String id : current) {
                    for (String currentId : previous) {
                        if (id.equals(currentId)) {
                            // Marks this id as found so the check after the inner loop moves on to
                            // the next one.
                            id = null;
                            break;
                        }
                    }
                    if (id != null)
                        return true;
                }
                return false;
            }else
                return true;
        }
        return false;
    }

    /**
     * Must be set before loadDiscover, since a cached result is delivered inside that call.
     */
    public void setLoadCallback(LoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onStart(String url) {

    }

    @Override
    public void onProgress(String url, float totalProgress) {

    }

    /**
     * Cache results were already handled in loadDiscover and cancels end the load without a
     * result, so only network outcomes reach handleResult.
     */
    @Override
    public void onFinish(String url, Downloader.ResultCode code, String result) {
        if (Downloader.ResultCode.CANCEL == code) {
            state = 0;
            return;
        }
        if (code == Downloader.ResultCode.FROM_LOCAL)
            return;

        // Adopts the URL reported by the downloader and marks the load finished, which lets the
        // next loadDiscover proceed.
        this.url = url;
        state = 3;

        handleResult(code, result);
    }
}
