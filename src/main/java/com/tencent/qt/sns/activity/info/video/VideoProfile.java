/*
 * Fetches video data from a remote HTTP API and turns its script-style responses into app models:
 * like actions, single-video lookup, keyword search, album lists and album details, categories and
 * rank lists. Each public method builds a URL and passes it to a Downloader along with a callback.
 * In onFinish, the callback parses the text and posts the outcome to the main looper, so the
 * CommonCallback runs there. Every fetch method except updateDigg also parses the value returned
 * by download and hands it back directly. Each response parser strips a leading "var xxx=" prefix
 * and requires status 0. On empty text or any parse failure it returns null, which the callbacks
 * report as onResult(false, null). parseVideo is the shared per-item mapper used by the search,
 * rank, album-detail and paged-video parsers.
 */
package com.tencent.qt.sns.activity.info.video;

import android.text.TextUtils;

import com.tencent.common.downloader.Downloader;
import com.tencent.common.log.TLog;
import com.tencent.common.thread.MainLooper;
import com.tencent.qt.sns.activity.info.AccountPreparer;
import com.tencent.qt.sns.activity.info.NewsVideo;
import com.tencent.qt.sns.activity.main.CfUtil;
import com.tencent.qt.sns.ui.common.util.CommonCallback;
import com.tencent.qt.sns.ui.common.util.PageData;
import com.tencent.qt.sns.utils.JsonUtil;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoProfile {
    /**
     * URL-encodes a query value as UTF-8. String.valueOf turns null into the text "null" before
     * encoding, so a null id still yields a parameter. The catch returns the raw text, but UTF-8
     * is a charset every Java platform must support.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    // 点赞
    public void updateDigg(final String videoId, final int type, final CommonCallback<Boolean> callback) {
        // Maps type to the action sent: 1 gives "add" and 2 gives "delete". Any other value, 0
        // included, gives "check", and only that case passes true as the second
        // Downloader.Factory.create argument.
        String tag;
        final boolean check;
        if (type == 1) {
            tag = "add";
            check = false;
        } else if (type == 2) {
            tag = "delete";
            check = false;
        } else {
            tag = "check";
            check = true;
        }

        // Only videoId comes from the caller and is encoded. The action comes from the fixed set
        // above. r1=diggObj names the script variable that prefixes the response.
        final String url = "http://video-api.example/wmp/v3.1/?p0=1&p1=updateUserAction&p2=" + encodeParam(videoId) + "&p3=2&p4=" + tag + "&r0=json&r1=diggObj";

        // The download runs only once AccountPreparer's cookie stream emits. Each emitted value
        // starts its own request, so the callback fires once per emission.
        AccountPreparer.buildCookieParams().subscribe(new Consumer() {
            @Override
            public void accept(@NonNull Object o) {
                // The Consumer is raw, so the emitted value arrives as Object and is cast
                // unchecked to a cookie map.
                handleCookies((Map<String, String>)o);
            }

            public void handleCookies(@NonNull Map<String,String> sdkCookies) {
                Downloader d = Downloader.Factory.create(url, check);
                // A null map and a missing "cookie" entry both end up as the empty string, so
                // setTag never receives null. The cookie reaches the Downloader only through this
                // tag.
                String cookie = (sdkCookies == null) ? "" : sdkCookies.get("cookie");
                cookie = (cookie == null) ? "" : cookie;
                d.setTag(cookie);

                d.download(new Downloader.Callback<String>() {
                    @Override
                    public void onStart(String url) {
                    }

                    @Override
                    public void onProgress(String url, float progress) {
                    }

                    @Override
                    public void onFinish(String url, Downloader.ResultCode resultCode, final String result) {
                        // Parsing happens inside the posted Runnable, so both the JSON work and
                        // the callback run on the main looper's thread.
                        MainLooper.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                boolean ret = true;
                                boolean checked = false;
                                if (!TextUtils.isEmpty(result)) {
                                    try {
                                        // The body arrives as a script assignment. Removing "var
                                        // diggObj=" leaves the JSON object, for example "var
                                        // diggObj={\"status\":0}" becomes "{\"status\":0}".
                                        String datas = result.replace("var diggObj=", "");
                                        JSONObject jb = new JSONObject(datas);
                                        if (jb != null) {
                                            if (jb.getInt("status") == 0) {
                                                // a malformed "msg" is only logged; the request still counts as successful
                                                try {
                                                    // Only type 0 reads the server's msg.checked. Every
                                                    // other type derives checked from type == 1, so add
                                                    // reports true, while delete or any other value
                                                    // reports false without consulting the response.
                                                    if (type == 0) {
                                                        JSONObject msg = jb.getJSONObject("msg");
                                                        if (msg != null) {
                                                            checked = msg.getInt("checked") == 1;
                                                        }
                                                    } else {
                                                        checked = (type == 1);
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                            } else {
                                                // A non-zero status is treated as a failed request
                                                // even though the body parsed.
                                                ret = false;
                                            }
                                        } else {
                                            ret = false;
                                        }
                                    } catch (Exception e) {
                                        ret = false;
                                        e.printStackTrace();
                                    }
                                } else {
                                    ret = false;
                                }

                                // Whenever ret is false, checked is still false, because checked
                                // is only assigned after status 0 has been confirmed.
                                callback.onResult(ret, checked);
                            }
                        });
                    }
                });
            }
        });
    }

    // 获取视频
    public NewsVideo fetchVideo(final long videoId, final CommonCallback<NewsVideo> callback) {
        // The id is a long appended directly, so it needs no encoding. The "true" flag matches the
        // other read-only fetches.
        Downloader downloader = Downloader.Factory.create("http://video-api.example/wmp/v3.1/public/search.php?p0=1&source=cf_app&id=" + videoId, true);

        String result = downloader.download(new Downloader.Callback<String>() {
            @Override
            public void onStart(String url) {
            }

            @Override
            public void onProgress(String url, float progress) {

            }

            @Override
            public void onFinish(String url, Downloader.ResultCode resultCode, String result) {
                // Parsing runs on whatever thread invokes onFinish. Only the finished NewsVideo is
                // posted to the main looper.
                final NewsVideo video = parseSearchResult(result);
                MainLooper.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (video != null) {
                            callback.onResult(true, video);
                        } else {
                            callback.onResult(false, null);
                        }
                    }
                });
            }
        });

        // Parses the value returned by download with the same parser. This gives a separate
        // NewsVideo from the one handed to the callback, and it is null when that text is empty or
        // does not parse.
        return parseSearchResult(result);
    }

    /**
     * Expects "var searchObj=" followed by an object whose "msg" is a single video record. A
     * missing "msg" or a non-zero status yields null.
     */
    private static NewsVideo parseSearchResult(String result) {
        if (!TextUtils.isEmpty(result)) {
            try {
                String datas = result.replace("var searchObj=", "");
                JSONObject jb = new JSONObject(datas);
                if (jb != null) {
                    if (jb.getInt("status") == 0) {
                        JSONObject msg = jb.getJSONObject("msg");
                        if (msg != null) {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            return parseVideo(sdf, msg);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    // 搜索视频
    public PageData<NewsVideo> searchVideos(String key, final int page, boolean order, final CommonCallback<PageData<NewsVideo>> callback) {
        // pageSize is reused both in the URL and in the PageData built by parseVideoPage, so the
        // two stay consistent.
        final int pageSize = 10;
        // order true sorts by "sIdxTime", false by "iTotalPlay".
        String orderBy = order ? "sIdxTime" : "iTotalPlay";
        // The keyword is URL-encoded. For key "a b", page 2 and order false, the query ends with
        // "page=2&source=cf_app&pagesize=10&order=iTotalPlay&r0=script&r1=userObj&type=iKeyword&id=a+b".
        final String url = "http://video-api.example/wmp/v3.1/?p0=1&p1=searchKeywordsList&page=" + page + "&source=cf_app&pagesize=" + pageSize + "&order=" + orderBy + "&r0=script&r1=userObj&type=iKeyword&id=" + encodeParam(key);

        Downloader downloader = Downloader.Factory.create(url, true);
        String result = downloader.download(new Downloader.Callback<String>() {
            @Override
            public void onStart(String url) {
            }

            @Override
            public void onProgress(String url, float progress) {

            }

            @Override
            public void onFinish(String url, Downloader.ResultCode resultCode, String result) {
                // Parsed before posting, as in fetchVideo. The callback only receives the
                // resulting page or null.
                final PageData<NewsVideo> videoPage = VideoProfile.parseVideoPage(result, page, pageSize);
                MainLooper.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (videoPage != null) {
                            callback.onResult(true, videoPage);
                        } else {
                            callback.onResult(false, null);
                        }
                    }
                });
            }
        });

        // The returned page is built independently of the callback's page and carries the same
        // page and pageSize values.
        return parseVideoPage(result, page, pageSize);
    }

    // 获取专辑详情
    public VideoAlbumDetail fetchAlbumDetail(String albumId, final CommonCallback<VideoAlbumDetail> callback) {
        // The album id is encoded. pageSize=12 is fixed in the query and is not reflected in any
        // returned object.
        Downloader downloader = Downloader.Factory.create("http://video-api.example/wmp/v3.1/?p0=1&p1=searchSpecialInfo&p2=" + encodeParam(albumId) + "&pageSize=12&r0=script&r1=SpecialInfo&source=cf_app", true);

        String result = downloader.download(new Downloader.Callback<String>() {
            @Override
            public void onStart(String url) {
            }

            @Override
            public void onProgress(String url, float progress) {

            }

            @Override
            public void onFinish(String url, Downloader.ResultCode resultCode, String result) {
                final VideoAlbumDetail detail = VideoProfile.parseAlbumDetail(result);
                MainLooper.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (detail != null) {
                            callback.onResult(true, detail);
                        } else {
                            callback.onResult(false, null);
                        }
                    }
                });
            }
        });

        return parseAlbumDetail(result);
    }

    // 获取专辑列表
    public PageData<VideoAlbum> fetchAlbums(final int page, final CommonCallback<PageData<VideoAlbum>> callback) {
        // page is appended as a plain int. pagesize=10 here must match the local pageSize below.
        final String url = "http://video-api.example/wmp/v3.1/?p0=1&p1=searchSpecialInfoList&order=sUpdated&page=" + page + "&pagesize=10&r0=script&r1=specialObj&source=cf_app";

        Downloader downloader = Downloader.Factory.create(url, true);
        // parseAlbumPage records this value as the page size, so changing the URL's pagesize
        // without it would misreport paging.
        final int pageSize = 10;
        String result = downloader.download(new Downloader.Callback<String>() {
            @Override
            public void onStart(String url) {
            }

            @Override
            public void onProgress(String url, float progress) {

            }

            @Override
            public void onFinish(String url, Downloader.ResultCode resultCode, final String result) {
                MainLooper.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // Unlike fetchVideo and searchVideos, parsing happens inside the posted
                        // Runnable and therefore on the main looper's thread.
                        final PageData<VideoAlbum> albumPage = VideoProfile.parseAlbumPage(result, page, pageSize);
                        if (albumPage != null) {
                            callback.onResult(true, albumPage);
                        } else {
                            callback.onResult(false, null);
                        }
                    }
                });
            }
        });

        return parseAlbumPage(result, page, pageSize);
    }

    // 获取分类列表
    public List<VideoCategory> fetchCategories(final CommonCallback<List<VideoCategory>> callback) {
        // A fixed data file with no parameters. The response is expected to begin with "var
        // typeObj=".
        Downloader downloader = Downloader.Factory.create("http://video-data.example/wmp/data/js/v3/WMP_TYPELIST_GW_1.js", true);

        String result = downloader.download(new Downloader.Callback<String>() {
            @Override
            public void onStart(String url) {
            }

            @Override
            public void onProgress(String url, float progress) {

            }

            @Override
            public void onFinish(String url, Downloader.ResultCode resultCode, final String result) {
                MainLooper.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // Parsing happens on the main looper's thread, inside the posted Runnable.
                        final List<VideoCategory> list = VideoProfile.parseCategoryList(result);
                        if (list != null) {
                            callback.onResult(true, list);
                        } else {
                            callback.onResult(false, null);
                        }
                    }
                });
            }
        });

        return parseCategoryList(result);
    }

    // 获取排行榜
    public ArrayList<NewsVideo>[] fetchRankList(final CommonCallback<ArrayList<NewsVideo>[]> callback) {
        // A fixed data file whose response is expected to begin with "var rankObj=".
        Downloader downloader = Downloader.Factory.create("http://video-data.example/wmp/data/js/v3/WMP_RANKLIST_GW_1.js", true);

        String result = downloader.download(new Downloader.Callback<String>() {
            @Override
            public void onStart(String url) {
            }

            @Override
            public void onProgress(String url, float progress) {

            }

            @Override
            public void onFinish(String url, Downloader.ResultCode resultCode, final String result) {
                MainLooper.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // Parsed inside the posted Runnable, so parseRankList runs on the main
                        // looper's thread for the callback.
                        final ArrayList<NewsVideo>[] list = parseRankList(result);
                        if (list != null) {
                            callback.onResult(true, list);
                        } else {
                            callback.onResult(false, null);
                        }
                    }
                });
            }
        });

        return parseRankList(result);
    }

    /**
     * Builds four video lists from the "newlist", "wpvlist", "mpvlist" and "dpvlist" arrays. Items
     * that parseVideo rejects are dropped, but a missing array or a non-object element throws and
     * makes the whole result null.
     */
    protected ArrayList<NewsVideo>[] parseRankList(String result) {
        if (!TextUtils.isEmpty(result)) {
            try {
                String datas = result.replace("var rankObj=", "");
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                JSONObject jb = new JSONObject(datas);
                if (jb != null) {
                    if (jb.getInt("status") == 0) {
                        // Here "msg" holds JSON text rather than an object, so it is read as a
                        // string and parsed a second time. An empty string yields null.
                        String msgStr = jb.getString("msg");
                        if (!TextUtils.isEmpty(msgStr)) {
                            JSONObject msg = new JSONObject(msgStr);
                            if (msg != null) {
                                ArrayList<NewsVideo> list1 = new ArrayList<NewsVideo>();
                                ArrayList<NewsVideo> list2 = new ArrayList<NewsVideo>();
                                ArrayList<NewsVideo> list3 = new ArrayList<NewsVideo>();
                                ArrayList<NewsVideo> list4 = new ArrayList<NewsVideo>();

                                // getJSONArray throws when the key is absent, and the outer catch
                                // turns that into a null result. The null checks on the array are
                                // never the path for a missing key.
                                JSONArray array = msg.getJSONArray("newlist");
                                if (array != null) {
                                    list1.ensureCapacity(array.length());
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject video = array.getJSONObject(i);
                                        if (video != null) {
                                            NewsVideo r = parseVideo(sdf, video);
                                            if (r != null) {
                                                list1.add(r);
                                            }
                                        }
                                    }
                                }

                                // Items from "wpvlist" go into list2, even though capacity is
                                // reserved on list1.
                                array = msg.getJSONArray("wpvlist");
                                if (array != null) {
                                    list1.ensureCapacity(array.length());
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject video = array.getJSONObject(i);
                                        if (video != null) {
                                            NewsVideo r = parseVideo(sdf, video);
                                            if (r != null) {
                                                list2.add(r);
                                            }
                                        }
                                    }
                                }

                                // Items from "mpvlist" go into list3.
                                array = msg.getJSONArray("mpvlist");
                                if (array != null) {
                                    list1.ensureCapacity(array.length());
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject video = array.getJSONObject(i);
                                        if (video != null) {
                                            NewsVideo r = parseVideo(sdf, video);
                                            if (r != null) {
                                                list3.add(r);
                                            }
                                        }
                                    }
                                }

                                // Items from "dpvlist" go into list4.
                                array = msg.getJSONArray("dpvlist");
                                if (array != null) {
                                    list1.ensureCapacity(array.length());
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject video = array.getJSONObject(i);
                                        if (video != null) {
                                            NewsVideo r = parseVideo(sdf, video);
                                            if (r != null) {
                                                list4.add(r);
                                            }
                                        }
                                    }
                                }

                                // Index order is [0] dpvlist, [1] wpvlist, [2] mpvlist, [3]
                                // newlist, which is not the order the arrays were read. The
                                // generic array is created raw, so the conversion is unchecked.
                                return new ArrayList[]{list4, list2, list3, list1};
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * Optional keys are read through JsonUtil with defaults: iType falls back to 999, sVID to
     * null, iVideoId to -1 and videoDigg to "0". Keys read with getString or getInt are required:
     * sTitle, iFrom, iTotalPlay, sIMG, iTime, sCreated, plus sUrl when iFrom is 1. If any required
     * key is missing, the error is logged, null is returned, and the callers skip that item.
     */
    private static NewsVideo parseVideo(SimpleDateFormat sdf, JSONObject item) {
        NewsVideo vd = new NewsVideo();
        try {
            vd.setType(JsonUtil.optInt(item, "iType", 999));
            vd.setVideoId(JsonUtil.optString(item, "sVID", null));
            vd.setCover(item.getString("sTitle"));
            vd.setPlayCount(JsonUtil.optLong(item, "iVideoId", -1L));
            vd.setSort(item.getInt("iFrom"));
            vd.setCategory(item.getString("iTotalPlay"));
            // The value from iFrom picks the layout. When it is not 1, title comes from the
            // optional sExt3 and thumbnail from the optional sUrl. When it is 1, title comes from
            // the required sUrl and thumbnail is left unset.
            if (vd.getSort() != 1) {
                vd.setTitle(JsonUtil.optString(item, "sExt3", null));
                vd.setThumbnail(JsonUtil.optString(item, "sUrl", null));
            } else {
                vd.setTitle(item.getString("sUrl"));
            }
            vd.setRemark(JsonUtil.optString(item, "videoDigg", "0"));//点赞数字
            vd.setCoverUrl(item.getString("sIMG"));
            vd.setAuthor(item.getString("iTime"));
            String shareUrl = item.getString("sCreated");
            // An empty sCreated leaves the share URL at NewsVideo's default instead of overwriting
            // it with "".
            if (!TextUtils.isEmpty(shareUrl))
                vd.setShareUrl(shareUrl);
        } catch (Exception e) {
            TLog.error("VideoProfile", e.getMessage(), e);
            return null;
        }
        return vd;
    }

    /**
     * Each entry takes its name from "sName" and its id from "iType", and stores parentId as its
     * sort index. For example, children read for parent 3 all get sort index 3. One bad element,
     * or a null array, makes the whole list null rather than skipping that element.
     */
    private static List<VideoCategory> parseCategories(int parentId, JSONArray array) {
        List<VideoCategory> categoryList = null;
        try {
            categoryList = new ArrayList<VideoCategory>(array.length());
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);

                VideoCategory category = new VideoCategory();
                category.setSortIndex(parentId);
                category.setName(item.getString("sName"));
                category.setId(item.getInt("iType"));
                categoryList.add(category);
            }
        } catch (Exception e) {
            TLog.error("VideoProfile", e.getMessage(), e);
            return null;
        }

        return categoryList;
    }

    /**
     * Reads top-level categories from "typelist_0". Each one whose id is at most 6 then gets
     * children from "typelist_<id>", so id 4 reads "typelist_4" with parent id 4. A missing child
     * key throws and nulls the whole result. A child list that fails inside parseCategories is
     * stored as a null sub-category list.
     */
    private static List<VideoCategory> parseCategoryList(String result) {
        if (!TextUtils.isEmpty(result)) {
            try {
                String datas = result.replace("var typeObj=", "");
                JSONObject jb = new JSONObject(datas);
                if (jb != null) {
                    if (jb.getInt("status") == 0) {
                        JSONObject msg = jb.getJSONObject("msg");
                        if (msg != null) {
                            List<VideoCategory> list = parseCategories(0, msg.getJSONArray("typelist_0"));
                            if (list != null) {
                                for (VideoCategory typeItem : list) {
                                    // Categories with ids above 6 get no sub-category lookup, so
                                    // their sub-category list stays at VideoCategory's default.
                                    if (typeItem.getId() <= 6) {
                                        JSONArray array = msg.getJSONArray("typelist_" + typeItem.getId());
                                        typeItem.setSubCategories(parseCategories(typeItem.getId(), array));
                                    }
                                }

                                return list;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * Maps each album object through fixed keys. The "sImgUrl" value is passed through
     * CfUtil.normalizeHttpUrl before it is stored. Any missing key or non-object element makes the
     * whole list null.
     */
    private static List<VideoAlbum> parseAlbums(JSONArray array) {
        List<VideoAlbum> albumList = null;
        try {
            albumList = new ArrayList<VideoAlbum>(array.length());
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                VideoAlbum info = new VideoAlbum();
                info.title = obj.getString("iSpecialId");
                info.description = obj.getString("sName");
                info.coverUrl = obj.getString("sDesc");
                info.createTime = CfUtil.normalizeHttpUrl(obj.getString("sImgUrl"));
                albumList.add(info);
            }
        } catch (Exception e) {
            TLog.error("VideoProfile", e.getMessage(), e);
            return null;
        }

        return albumList;
    }

    /**
     * Expects "var SpecialInfo=". The "specialInfo" object and the "newSpecialList" array are
     * required, but every specialInfo field falls back to "" when absent.
     */
    private static VideoAlbumDetail parseAlbumDetail(String result) {
        if (!TextUtils.isEmpty(result)) {
            try {
                String datas = result.replace("var SpecialInfo=", "");
                JSONObject jb = new JSONObject(datas);
                if (jb != null) {
                    if (jb.getInt("status") == 0) {
                        JSONObject msg = jb.getJSONObject("msg");
                        if (msg != null) {

                            JSONObject specialInfo = msg.getJSONObject("specialInfo");
                            VideoAlbumDetail result2 = new VideoAlbumDetail();
                            // All detail fields are kept as strings, including the id and count
                            // fields, because they are read through optString.
                            result2.specialId = JsonUtil.optString(specialInfo, "iSpecialId", "");
                            result2.keywordId = JsonUtil.optString(specialInfo, "iKeywordId", "");
                            result2.name = JsonUtil.optString(specialInfo, "sName", "");
                            result2.desc = JsonUtil.optString(specialInfo, "sDesc", "");
                            result2.imageUrl = JsonUtil.optString(specialInfo, "sImgUrl", "");
                            result2.videoNum = JsonUtil.optString(specialInfo, "iVideoNum", "");
                            result2.playNum = JsonUtil.optString(specialInfo, "iPlayNum", "");

                            JSONArray array = msg.getJSONArray("newSpecialList");
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            // Videos that parseVideo rejects are skipped, so the list can be
                            // shorter than the array.
                            ArrayList<NewsVideo> videos = new ArrayList<NewsVideo>(array.length());
                            for (int i = 0; i < array.length(); i++) {
                                NewsVideo r = parseVideo(sdf, array.getJSONObject(i));
                                if (r != null) {
                                    videos.add(r);
                                }
                            }

                            result2.videos = videos;
                            return result2;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Expects "var specialObj=". The page records the caller's page and pageSize, and its total is
     * the server's "totalpage", a page count rather than an item count.
     */
    private static PageData<VideoAlbum> parseAlbumPage(String result, int page, int pageSize) {
        if (!TextUtils.isEmpty(result)) {
            try {
                String datas = result.replace("var specialObj=", "");
                JSONObject jb = new JSONObject(datas);
                if (jb != null) {
                    if (jb.getInt("status") == 0) {
                        JSONObject msg = jb.getJSONObject("msg");
                        if (msg != null) {

                            JSONArray array = msg.getJSONArray("result");
                            int totalPage = msg.getInt("totalpage");

                            // If parseAlbums fails it returns null, and the page is still returned
                            // with null items instead of the whole parse failing.
                            List<VideoAlbum> videos = parseAlbums(array);

                            PageData<VideoAlbum> pageData = new PageData<VideoAlbum>();
                            pageData.setItems(videos);
                            pageData.setPage(page);
                            pageData.setPageSize(pageSize);
                            pageData.setTotal(totalPage);
                            return pageData;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Expects "var userObj=" and builds the page like parseAlbumPage, except that each item goes
     * through parseVideo. A bad item is dropped rather than failing the page.
     */
    private static PageData<NewsVideo> parseVideoPage(String result, int page, int pageSize) {
        if (!TextUtils.isEmpty(result)) {
            try {
                String datas = result.replace("var userObj=", "");
                JSONObject jb = new JSONObject(datas);
                if (jb != null) {
                    if (jb.getInt("status") == 0) {
                        JSONObject msg = jb.getJSONObject("msg");
                        if (msg != null) {

                            JSONArray array = msg.getJSONArray("result");
                            // "totalpage" is required. Without it the catch returns null even when
                            // the result array parsed.
                            int totalPage = msg.getInt("totalpage");


                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            ArrayList<NewsVideo> videos = new ArrayList<NewsVideo>(array.length());
                            for (int i = 0; i < array.length(); i++) {
                                NewsVideo r = parseVideo(sdf, array.getJSONObject(i));
                                if (r != null) {
                                    videos.add(r);
                                }
                            }

                            PageData<NewsVideo> pageData = new PageData<NewsVideo>();
                            pageData.setItems(videos);
                            pageData.setPage(page);
                            pageData.setPageSize(pageSize);
                            pageData.setTotal(totalPage);
                            return pageData;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }
}
