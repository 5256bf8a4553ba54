/*
 * Parses several JSON feed formats into news, ad, image and string-list objects, and opens the
 * screen that matches a parsed entry's type. The list parsers build each item with parseNewsEntry
 * or parseImageNewsEntry, and both of those finish by calling applyBackupParams, which copies
 * type-specific fields out of the "backup3" JSON text. Because of that, entry.type must already be
 * set before the backup fields are applied. openNews then switches on the same type values (1–3
 * and 5–9) to pick a detail page, video player, comic, topic, gallery, album or guess screen. The
 * only mutable state is a static flag that remembers the user has already agreed to browse images
 * off Wi-Fi.
 */
package com.tencent.qt.sns.activity.info.data;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.tencent.common.mta.MtaHelper;
import com.tencent.common.util.TimeUtil;
import com.tencent.qt.base.share.utils.NetUtil;
import com.tencent.qt.sns.activity.info.DescribeImgGallaryActivity;
import com.tencent.qt.sns.activity.info.NewsEntry;
import com.tencent.qt.sns.activity.info.cartoon.CartoonDetailActivity;
import com.tencent.qt.sns.activity.info.competitions.topic.CompetitionTopicActivity;
import com.tencent.qt.sns.activity.info.competitions.topic.guess.GuessActivity;
import com.tencent.qt.sns.activity.info.competitions.topic.guess.SeasonGuessActivity;
import com.tencent.qt.sns.activity.info.ex.NewsConst;
import com.tencent.qt.sns.activity.info.ex.framework.JsonHelper;
import com.tencent.qt.sns.activity.info.ex.framework.JsonUtil;
import com.tencent.qt.sns.activity.info.ex.pc_cf.CFBaseInfoItem;
import com.tencent.qt.sns.activity.info.video.MediaPlayerActivity;
import com.tencent.qt.sns.activity.info.video.VideoAlbumDetailActivity;
import com.tencent.qt.sns.activity.info.video.VideoDetailPlayActivity;
import com.tencent.qt.sns.chatroom.ChatRoomActivity;
import com.tencent.qt.sns.db.news.NewsDao;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.taskRecord.TaskDoneManager;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qt.sns.utils.SafeDecodeUtils;
import com.tencent.qt.sns.zone.ZoneManager;
import com.tencent.sns.player.PlayerManager;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsUtils {
    /**
     * Shared by every caller in the process: once the user confirms the data-usage dialog for an
     * image gallery (type 7), later galleries open without asking again. Nothing in this class
     * sets it back to false.
     */
    static boolean imageBrowseConfirmed = false;

    /**
     * Abbreviates large counts with a suffix character after at most two decimals. Above
     * 99,999,999 the count is divided by 10^8, e.g. 150000000 becomes 1.5 and prints as "1.5" plus
     * the first suffix. Above 9,999 it is divided by 10^4, e.g. 25000 prints as "2.5" plus the
     * second suffix. Counts of 9,999 or less, including negative ones, are returned as plain
     * digits.
     */
    public static String formatCount(long count) {
        try {
            if (count > 99999999) {
                // The suffix character is not a DecimalFormat pattern symbol, so it is emitted
                // literally after the formatted number.
                DecimalFormat decimalFormat = new DecimalFormat("#.##亿");
                return decimalFormat.format(count / Math.pow(10, 8));
            } else if (count > 9999) {
                DecimalFormat decimalFormat = new DecimalFormat("#.##万");
                return decimalFormat.format(count / Math.pow(10, 4));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return Long.toString(count);
    }

    /**
     * Returns null for empty input, a missing prefix, a nonzero "errcode", a null "data" or an
     * absent "props". Any missing required string field throws, and the catch turns that into null
     * too, so one bad prop discards the whole list rather than just skipping that prop.
     */
    public static List<NewsAdsInfo> parseAdsList(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {

                // The response is script text rather than bare JSON, so everything up to and
                // including the assignment prefix is cut off and only the remainder is parsed as
                // an object.
                int dataIndex = json.indexOf("var RES_OBJ=");
                if (dataIndex >= 0) {
                    json = json.substring(dataIndex + "var RES_OBJ=".length());
                    if (!TextUtils.isEmpty(json)) {
                        JSONObject object = new JSONObject(json);
                        if (object != null && object.getInt("errcode") == 0
                                && !object.isNull("data")) {
                            JSONObject data = object.getJSONObject("data");
                            if (data != null) {
                                List<NewsAdsInfo> list = new ArrayList<>();
                                // These two values come from "data", not from each prop, and are
                                // copied onto every ad built below so each item can report them on
                                // its own.
                                String algoType = data.getString("algo_type");
                                String recommendId = data.getString("recommend_id");
                                if (!data.isNull("props")) {
                                    JSONArray array = data.getJSONArray("props");
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject props = array.getJSONObject(i);
                                        if (props != null) {
                                            NewsAdsInfo ads = new NewsAdsInfo();
                                            ads.algoType = algoType;
                                            ads.recommendId = recommendId;
                                            ads.url = props.getString("adUrl");
                                            ads.imageUrl = props.getString("imgUrl");
                                            ads.title = props.getString("title");
                                            ads.actionId = props.getString("actionId");
                                            ads.posId = props.getString("pos_id");
                                            ads.items = props.getString("items");
                                            // Marks the item as coming from this ad feed.
                                            ads.type = 1;
                                            list.add(ads);
                                        }
                                    }
                                    return list;
                                }
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Each array element wraps its real fields in a "params" string that holds nested JSON, while
     * "key", "url" and "timestamp" sit on the outer object and override or complete what params
     * supplied. A failure on one element is caught inside the loop, so that element is dropped and
     * the rest are kept. The result can therefore be an empty list, and null is returned only when
     * the outer text is empty or is not a JSON array.
     */
    public static List<NewsEntry> parseNewsList(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray array = new JSONArray(json);
                if (array != null) {
                    List<NewsEntry> news = new ArrayList<NewsEntry>();
                    for (int i = 0; i < array.length(); i++) {
                        try {
                            JSONObject object = array.getJSONObject(i);
                            if (object != null) {
                                NewsEntry entry = null;
                                String params = object.optString("params");
                                // An empty params value, or one that is the empty array "[]",
                                // leaves no nested fields, so a blank entry is created below
                                // instead.
                                if (!TextUtils.isEmpty(params) && !params.equals("[]")) {
                                    entry = parseNewsEntry(new JSONObject(params));
                                }
                                if (entry == null) {
                                    entry = new NewsEntry();
                                }
                                String key = object.optString("key");
                                entry.key = key;
                                // The first character of the key is skipped and the rest is read
                                // as the numeric id, e.g. key "n12345" gives id 12345. A
                                // non-numeric remainder throws, which drops this element in the
                                // catch below.
                                if (!TextUtils.isEmpty(key) && key.length() > 1) {
                                    entry.id = Long.valueOf(key.substring(1));
                                }

                                if (!object.isNull("url"))
                                    entry.url = object.optString("url");

                                entry.timestamp = object.optLong("timestamp");
                                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                // The timestamp is in seconds, so it is multiplied to
                                // milliseconds. Formatting and reparsing with the same pattern
                                // yields a Date at whole-second precision in the default time
                                // zone.
                                entry.publicationDate = formatter.parse(formatter.format(entry.timestamp * 1000L));
                                news.add(entry);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                    return news;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Reads an object holding optional "ads" and "news" arrays plus a "next_page" flag. Each item
     * gets its read state from the NewsDao. The lists stay unset when their key is absent, empty
     * or "[]", and hasMore defaults to false. Only a parse failure of the outer object, or of an
     * array, makes the whole result null.
     */
    public static NewsResult parseNewsResult(NewsDao dao, String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject object = new JSONObject(json);
                if (object != null) {
                    NewsResult result = new NewsResult();
                    // optString on an array value returns the array's JSON text, which is why it
                    // is parsed again with new JSONArray.
                    String adsJson = object.optString("ads");
                    if (!TextUtils.isEmpty(adsJson) && !adsJson.equals("[]")) {
                        List<NewsAdsInfo> ads = new ArrayList<>();
                        JSONArray array = new JSONArray(adsJson);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject adsObj = array.getJSONObject(i);
                            NewsEntry news = parseNewsEntry(adsObj);
                            if (news != null) {
                                news.isRead = NewsManager.getInstance().isNewsSaved(dao, news);
                                // The cast holds because parseNewsEntry always constructs a
                                // NewsAdsInfo, even for plain news.
                                ads.add((NewsAdsInfo) news);
                            }
                        }
                        result.adsList = ads;
                    }

                    String newsJson = object.optString("news");
                    if (!TextUtils.isEmpty(newsJson) && !newsJson.equals("[]")) {
                        List<NewsEntry> news = new ArrayList<>();
                        JSONArray array = new JSONArray(newsJson);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject adsObj = array.getJSONObject(i);
                            NewsEntry item = parseNewsEntry(adsObj);
                            if (item != null) {
                                item.isRead = NewsManager.getInstance().isNewsSaved(dao, item);
                                // Cache validity is looked up only for unread type 2 entries. Read
                                // entries and other types keep the field's default.
                                if (!item.isRead) {
                                    if (item.type == 2) {
                                        item.cacheValid = NewsManager.getInstance().isCacheValid(item);
                                    }
                                }
                                news.add(item);
                            }
                        }
                        result.newsList = news;
                    }
                    result.hasMore = object.optBoolean("next_page");
                    return result;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Requires a "pic" object with a "list" array. A missing "pic" or "list" throws and the method
     * returns null. Items that parseImageNewsEntry rejects are simply skipped. The "channel" array
     * is optional.
     */
    public static ImageNewsResult parseImageNewsResult(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject object = new JSONObject(json);
                if (object != null) {
                    ImageNewsResult result = new ImageNewsResult();
                    String picJson = object.getString("pic");
                    if (!TextUtils.isEmpty(picJson)) {
                        JSONObject picObj = new JSONObject(picJson);
                        List<NewsEntry> newsList = new ArrayList<>();
                        JSONArray picArray = picObj.getJSONArray("list");
                        for (int i = 0; i < picArray.length(); i++) {
                            JSONObject subObj = picArray.getJSONObject(i);
                            NewsEntry NewsEntry = parseImageNewsEntry(subObj);
                            if (NewsEntry != null) {
                                newsList.add(NewsEntry);
                            }
                        }
                        result.newsList = newsList;
                        // hasMore is only set when "pic" is present, and otherwise keeps its
                        // default.
                        result.hasMore = picObj.optBoolean("next_page");
                    }
                    String channelJson = object.optString("channel");
                    // A channel value of "[]" leaves channels unset.
                    if (!TextUtils.isEmpty(channelJson) && !channelJson.equals("[]")) {
                        List<ImageChannelInfo> adsList = new ArrayList<>();
                        JSONArray channelArray = new JSONArray(channelJson);
                        for (int i = 0; i < channelArray.length(); i++) {
                            JSONObject channelObj = channelArray.getJSONObject(i);
                            if (channelObj != null) {
                                ImageChannelInfo channelInfo = new ImageChannelInfo();
                                channelInfo.title = channelObj.optString("id");
                                channelInfo.coverUrl = channelObj.optString("img_url");
                                channelInfo.channelUrl = channelObj.optString("name");
                                channelInfo.newsCount = channelObj.optInt("type", 0);
                                adsList.add(channelInfo);
                            }
                        }
                        result.channels = adsList;
                    }
                    return result;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Opens the detail screen through an implicit intent action, passing the whole entry as an
     * extra. The sub-id click is reported only after startActivity returns without throwing.
     */
    public static void startNewsDetail(Context context, NewsEntry entry) {
        Intent intent = new Intent("com.tencent.qt.sns.intent.news_detail");
        intent.putExtra("news", entry);
        context.startActivity(intent);
        NewsConst.reportClick(entry.subId);
    }

    /**
     * Like startNewsDetail but identified only by URL, with a fixed custom title, so the detail
     * screen has no entry object to read.
     */
    public static void startNewsDetailByUrl(Context context, String url, String subId) {
        Intent intent = new Intent("com.tencent.qt.sns.intent.news_detail");
        intent.putExtra("url", url);
        intent.putExtra("customTitle", "资讯详情");
        context.startActivity(intent);
        NewsConst.reportClick(subId);
    }

    /**
     * Passes the web type along with the URL and sends no click report, unlike the two methods
     * above.
     */
    public static void startWebNewsDetail(Context context, String url, final int webType) {
        Intent intent = new Intent("com.tencent.qt.sns.intent.news_detail");
        intent.putExtra("url", url);
        intent.putExtra("webType", webType);
        intent.putExtra("customTitle", "资讯详情");
        context.startActivity(intent);
    }

    /**
     * Does nothing at all when videoType is empty. A "live" type selects the live stream mode and
     * anything else stays on-demand. A vid is preferred over a direct videoUrl. The analytics
     * event is traced whenever videoType is set, even if neither a vid nor a URL was present and
     * no player was started. For example, videoType "live" with vid "abc" starts a live player by
     * vid, then traces with title and vid.
     */
    public static void playVideo(Context context, NewsEntry entry) {
        PlayerManager.VideoType videoType = PlayerManager.VideoType.VIDEO_TYPE_VOD;
        if (!TextUtils.isEmpty(entry.videoType)) {
            if (entry.videoType.equals("live")) {
                videoType = PlayerManager.VideoType.VIDEO_TYPE_LIVE;
            }
            if (!TextUtils.isEmpty(entry.vid)) {
                MediaPlayerActivity.startVideoWithInfo(context, entry.vid, videoType, entry.title, entry.imageUrl, "");
            } else if (!TextUtils.isEmpty(entry.videoUrl)) {
                MediaPlayerActivity.startUrlVideo(context, entry.videoUrl, entry.title, "");
            }
            Properties properties = new Properties();
            properties.put("from", "资讯列表");
            properties.put("type", "视频");
            if (!TextUtils.isEmpty(entry.title)) {
                properties.setProperty("title", entry.title);
            }
            if (!TextUtils.isEmpty(entry.vid)) {
                properties.setProperty("vid", entry.vid);
            }
            MtaHelper.traceEvent("视频模块_调用播放器次数", properties);
        }
    }

    /**
     * Builds an entry from one list item, returning a NewsAdsInfo so callers can treat ads and
     * news alike. Missing "id" or "type" gives an empty string, which Long.valueOf or
     * Integer.valueOf rejects, and the catch then returns null for the whole entry. An unparseable
     * date behaves the same way. Optional fields are guarded with isNull so a JSON null does not
     * become the literal text "null".
     */
    public static NewsEntry parseNewsEntry(JSONObject object) {
        try {
            if (object != null) {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                NewsEntry entry = new NewsAdsInfo();
                entry.id = Long.valueOf(object.optString("id"));
                entry.title = object.optString("title");
                if (!object.isNull("sub_id"))
                    entry.subId = object.optString("sub_id");

                entry.type = Integer.valueOf(object.optString("type"));
                // is_top defaults to "0" and is replaced only by a non-empty value.
                entry.isTop = "0";
                if (!object.isNull("is_top") && !TextUtils.isEmpty(object.optString("is_top")))
                    entry.isTop = object.optString("is_top");
                if (!object.isNull("summary"))
                    entry.summary = object.optString("summary");
                if (!object.isNull("subscript"))
                    entry.typeName = object.optString("subscript");
                if (!object.isNull("comment"))
                    entry.comment = object.optString("comment");
                entry.imageUrl = object.optString("image_url");
                if (!object.isNull("url"))
                    entry.url = object.optString("url");
                if (!object.isNull("publication_date"))
                    entry.publicationDate = formatter.parse(object.optString("publication_date"));
                if (!object.isNull("act_begin_date")
                        && !TextUtils.isEmpty(object.optString("act_begin_date")))
                    entry.beginDate = formatter.parse(object.optString("act_begin_date"));
                if (!object.isNull("act_end_date")
                        && !TextUtils.isEmpty(object.optString("act_end_date")))
                    entry.endDate = formatter.parse(object.optString("act_end_date"));
                if (!object.isNull("article_type"))
                    entry.articleType = object.optInt("article_type");
                if (!object.isNull("time")) {
                    // "time" is given as a string, so it is converted to an integer before
                    // formatting. A non-numeric value aborts the entry.
                    entry.duration = TimeUtil.formatDuration(Integer.valueOf(object.optString("time")));
                }
                if (!object.isNull("total_play"))
                    entry.totalPlay = object.optString("total_play");

                // Article type 3 carries several image URLs, e.g. a "list_image_url" of
                // ["a.jpg","b.jpg"] fills imageUrls with both, in order.
                if (entry.articleType == 3) {
                    // A missing or bad image list is caught here so the entry is still returned,
                    // with imageUrls left unset.
                    try {
                        JSONArray array = object.getJSONArray("list_image_url");
                        entry.imageUrls = new String[array.length()];
                        for (int i = 0; i < array.length(); i++) {
                            entry.imageUrls[i] = array.getString(i);
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
                // A missing or null third_type defaults to 1.
                if (!object.isNull("third_type"))
                    entry.thirdType = object.optInt("third_type");
                else
                    entry.thirdType = 1;
                //入口类型
                String jsonStr = object.optString("backup3");
                // Must run after type is set, because applyBackupParams switches on entry.type.
                applyBackupParams(entry, jsonStr);
                return entry;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Parses a gallery item, where every field except sub_id and comment is required. Any missing
     * required field raises JSONException, which returns null so the caller skips the item. The
     * type name is always set to the fixed image label, whatever the JSON says.
     */
    public static NewsEntry parseImageNewsEntry(JSONObject object) {
        if (object != null) {
            try {
                NewsEntry entry = new NewsEntry();
                entry.id = object.getInt("id");
                entry.title = object.getString("title");
                if (!object.isNull("sub_id"))
                    entry.subId = object.getString("sub_id");
                entry.imageUrl = object.getString("img_url");
                entry.summary = object.getString("img_desc");
                entry.imgHeight = object.getInt("img_height");
                entry.url = object.getString("direct_url");
                entry.imgWidth = object.getInt("img_width");
                entry.type = Integer.valueOf(object.getString("type"));
                String jsonStr = object.getString("backup3");
                entry.comment = object.optString("comment");
                entry.typeName = "图片";
                // Runs last so the switch in applyBackupParams sees the type read above.
                applyBackupParams(entry, jsonStr);
                return entry;
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    //每种类型的入口解释方式不同
    public static void applyBackupParams(NewsEntry entry, String jsonStr) {
        try {
            if (!TextUtils.isEmpty(jsonStr)) {
                JSONObject obj = new JSONObject(jsonStr);
                if (obj != null) {
                    switch (entry.type) {
                        case 2: {
                            //解释参数
                            if (!obj.isNull("joinType"))
                                entry.joinType = obj.getInt("joinType");
                            if (!obj.isNull("star"))
                                entry.starLevel = obj.getInt("star");
                            if (!obj.isNull("invite"))
                                entry.invite = obj.getString("invite").equals("1");
                            if (!obj.isNull("share_title"))
                                entry.shareTitle = obj.getString("share_title");
                        }
                        break;
                        case 3: {
                            // These video fields drive openNews: websiteVid wins, then a
                            // "chatroom" videoType opens the chat room, otherwise vid or videoUrl
                            // is played.
                            if (!obj.isNull("videoType"))
                                entry.videoType = obj.getString("videoType");
                            if (!obj.isNull("vid"))
                                entry.vid = obj.getString("vid");
                            if (!obj.isNull("videoUrl"))
                                entry.videoUrl = obj.getString("videoUrl");
                            if (!obj.isNull("websiteVid")) {
                                entry.websiteVid = obj.getString("websiteVid");
                            }
                            if (!obj.isNull("chatroom")) {
                                entry.chatroom = obj.getString("chatroom");
                            }
                        }
                        break;
                        case 5: {
                            if (!obj.isNull("comicId"))
                                entry.comicId = obj.getString("comicId");
                        }
                        break;
                        case 6: {
                            if (!obj.isNull("topicId"))
                                entry.topicId = obj.getString("topicId");
                        }
                        break;
                        case 7: {
                            if (!obj.isNull("picId"))
                                entry.picId = obj.getString("picId");
                        }
                        break;
                        case 8: {
                            if (!obj.isNull("channelId"))
                                entry.channelId = obj.getString("channelId");
                        }
                        break;
                        case 9: {
                            // A quarter id is kept only when quarter_type is 2. Otherwise
                            // quarterId stays unset and openNews falls back to the general guess
                            // screen.
                            if (!obj.isNull("quarter_type")) {
                                int quarterType = obj.getInt("quarter_type");
                                if (quarterType == 2) {
                                    if (!obj.isNull("quarter_id")) {
                                        entry.quarterId = obj.getString("quarter_id");
                                    }
                                }
                            }
                        }
                        break;
                    }
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Header fields are read from a map copy of the object, while the image list is read directly
     * from the JSON. A missing "list", or an item without img_desc or img_url, throws and the
     * whole detail is returned as null.
     */
    public static ImageNewsDetail parseImageNewsDetail(String json) {

        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject object = new JSONObject(json);
                Map<String, Object> item = null;
                item = JsonHelper.toMap(object);
                ImageNewsDetail entry = new ImageNewsDetail();
                entry.title = JsonUtil.getString(item, "title");
                entry.imageUrl = JsonUtil.getString(item, "image_url");
                entry.shareUrl = JsonUtil.getString(item, "share_url");

                List<ImageNewsInfo> infos = new ArrayList<>();
                JSONArray array = object.getJSONArray("list");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject subObj = array.getJSONObject(i);
                    if (subObj != null) {
                        ImageNewsInfo info = new ImageNewsInfo();
                        info.caption = subObj.getString("img_desc");
                        info.imageUrl = subObj.getString("img_url");
                        infos.add(info);
                    }
                }
                entry.images = infos;
                return entry;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Sends one analytics event per click and, when isClickTask is true, marks a task done
     * according to the channel name. Properties is a Hashtable, so a null title or channel makes
     * setProperty throw. The catch then swallows it, and neither the event nor the task is sent.
     */
    public static void reportNewsClick(NewsEntry newsEntry, String channel, boolean isClickTask) {
        try {
            if (newsEntry != null) {
                Properties properties = new Properties();
                properties.setProperty("uin", "" + AuthorizeSession.getInstance().getUin());
                properties.setProperty("id", "" + newsEntry.id);
                if (!TextUtils.isEmpty(newsEntry.typeName))
                    properties.setProperty("typeName", "" + newsEntry.typeName);
                // Records the zone that is current at click time, not the zone the entry was
                // loaded in.
                properties.setProperty("zoneId",
                        String.format("%d", com.tencent.qt.sns.zone.ZoneManager.getInstance().getCurrentZone()));
                // The key is always "channel1"; the format call just appends the number.
                properties.setProperty(String.format("channel%s", 1), channel);
                properties.setProperty("title", newsEntry.title);
                // For image-set entries (type 7) the detail URL is replaced below by a label plus
                // id, since those entries are not opened as web pages.
                properties.setProperty("url", CFBaseInfoItem.buildDetailUrl(newsEntry.url,
                        String.format("%d", newsEntry.id)));
                if (newsEntry.type == 7) {
                    properties.setProperty("url", "图集_" + newsEntry.id);
                }
                MtaHelper.traceEvent("情报站列表项点击", properties);

                //上报任务完成
                if (!TextUtils.isEmpty(channel) && isClickTask) {
                    if (channel.equals("赛事")) {
                        TaskDoneManager.sendTaskDone(10);
                    } else if (channel.equals("攻略")) {
                        TaskDoneManager.sendTaskDone(12);
                    } else if (channel.equals("动漫")) {
                        TaskDoneManager.sendTaskDone(11);
                    } else if (channel.equals("活动")) {
                        TaskDoneManager.sendTaskDone(3);
                    } else if (channel.equals("图片")) {
                        TaskDoneManager.sendTaskDone(14);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //根据类型打开资讯页面
    public static void openNews(final Context context, final NewsEntry entry, final String from, int index) {
        switch (entry.type) {
            case 1:
            case 2: {
                startNewsDetail(context, entry);
            }
            break;
            case 3: {
                // A website video id takes priority, and it is parsed leniently by SafeDecodeUtils
                // rather than with Long.parseLong.
                if (!TextUtils.isEmpty(entry.websiteVid)) {
                    VideoDetailPlayActivity.start(context, SafeDecodeUtils.parseLong(entry.websiteVid));
                } else {
                    if (!TextUtils.isEmpty(entry.videoType)) {
                        if (entry.videoType.equals("chatroom")) {
                            openChatRoom(context, entry);
                        } else {
                            // This check is repeated so playVideo is never called with nothing to
                            // play, which would still trace an analytics event.
                            if (!TextUtils.isEmpty(entry.vid) ||
                                    !TextUtils.isEmpty(entry.videoUrl)) {
                                playVideo(context, entry);
                            }
                        }
                    }
                }
            }
            break;
            case 5: {
                if (!TextUtils.isEmpty(entry.comicId)) {
                    CartoonDetailActivity.start(context, entry.comicId);
                }
            }
            break;
            case 6: {
                if (!TextUtils.isEmpty(entry.topicId)) {
                    CompetitionTopicActivity.start(context, entry.topicId, "资讯列表");
                }
            }
            break;
            case 7: {
                //判断流量
                if (imageBrowseConfirmed) {
                    openImageGallery(context, entry, from);
                } else {
                    if (!NetUtil.isWifi()) {
                        UIUtil.showNoticeDialog(context, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Only the positive button sets the flag and opens the gallery.
                                // Cancelling or dismissing leaves the flag false, so the dialog
                                // shows again next time.
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        imageBrowseConfirmed = true;
                                        openImageGallery(context, entry, from);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }, "", "图片浏览消耗流量较多，是否继续浏览？", "取消", "确定");
                    } else {
                        openImageGallery(context, entry, from);
                    }
                }
            }
            break;
            case 8: {
                if (!TextUtils.isEmpty(entry.channelId)) {
                    VideoAlbumDetailActivity.start(context, entry.channelId, null, com.tencent.qt.sns.activity.info.video.VideoAlbumDetailActivity.Source.NEWS);
                }
            }
            break;
            case 9:
                // A season id set by applyBackupParams (quarter_type 2) opens that season's guess
                // page. Without it, the general guess list opens.
                if (!TextUtils.isEmpty(entry.quarterId)) {
                    SeasonGuessActivity.start(context, entry.quarterId);
                } else {
                    GuessActivity.startWithTag(context, "资讯列表");
                }
                break;
            default:
                break;
        }
    }

    /**
     * An empty chat room id opens nothing.
     */
    private static void openChatRoom(Context context, NewsEntry entry) {
        if (!TextUtils.isEmpty(entry.chatroom)) {
            ChatRoomActivity.start(context, entry.chatroom, "资讯列表");
        }
    }

    /**
     * Nothing opens when from is empty or the entry is null. The "redirect_from_images" source
     * opens the gallery by picId with the comment as description. Every other source hands over
     * the whole entry. Both paths pass the current zone as the game id.
     */
    private static void openImageGallery(Context context, NewsEntry entry, String from) {
        if (!TextUtils.isEmpty(from) && entry != null) {
            if (from.equals("redirect_from_images")) {
                String title = entry.title;
                String id = entry.picId;
                String desc = entry.comment;
                int gameId = com.tencent.qt.sns.zone.ZoneManager.getInstance().getCurrentZone();
                DescribeImgGallaryActivity.startFromId(context, title, id, desc, gameId);
            } else {
                DescribeImgGallaryActivity.startFromEntry(context, entry, com.tencent.qt.sns.zone.ZoneManager.getInstance().getCurrentZone());
            }
        }
    }

    /**
     * Returns the string items of "list" only when "errno" is 0. A nonzero errno, empty input or a
     * JSON error gives null, and an empty "list" gives an empty list.
     */
    public static List<String> parseStringList(String json) {
        try {
            if (!TextUtils.isEmpty(json)) {
                JSONObject object = new JSONObject(json);
                if (object != null && object.getInt("errno") == 0) {
                    List<String> list = new ArrayList<String>();
                    JSONArray array = object.getJSONArray("list");
                    for (int i = 0; i < array.length(); i++) {
                        String item = array.getString(i);
                        list.add(item);
                    }
                    return list;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same per-item handling as parseNewsResult, but for the errno/list format: "errno" must be 0,
     * and "list" and "next_page" are required here. A missing "list" or "next_page" throws and
     * returns null instead of defaulting.
     */
    public static NewsResult parseListResult(NewsDao dao, String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject object = new JSONObject(json);
                if (object != null && object.getInt("errno") == 0) {
                    NewsResult result = new NewsResult();
                    String newsJson = object.getString("list");
                    if (!TextUtils.isEmpty(newsJson) && !newsJson.equals("[]")) {
                        List<NewsEntry> news = new ArrayList<>();
                        JSONArray array = new JSONArray(newsJson);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject newsObj = array.getJSONObject(i);
                            NewsEntry item = parseNewsEntry(newsObj);
                            if (item != null) {
                                item.isRead = NewsManager.getInstance().isNewsSaved(dao, item);
                                if (!item.isRead) {
                                    if (item.type == 2) {
                                        item.cacheValid = NewsManager.getInstance().isCacheValid(item);
                                    }
                                }
                                news.add(item);
                            }
                        }

                        result.newsList = news;
                    }
                    result.hasMore = object.getBoolean("next_page");
                    return result;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Makes a bitmap background tile horizontally; other drawable kinds and a missing background
     * are left alone.
     */
    public static void setBackgroundTileRepeat(View view) {
        Drawable drawable = view.getBackground();
        if (drawable != null && drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            // mutate gives this view its own drawable state, so changing the tile mode does not
            // alter other views that load the same resource.
            bitmapDrawable.mutate();
            bitmapDrawable.setTileModeX(Shader.TileMode.REPEAT);
        }
    }
}
