/*
 * Wraps one news-list entry held in the inherited params map and turns it into display pieces and
 * click behaviour. Simple getters read top-level keys or keys inside the nested backup3 map,
 * falling back to the default they pass when a key or backup3 is absent. onClick switches on the
 * type value to pick a detail screen, video player, chat room, cartoon, topic, image gallery,
 * album or guess screen, then reports the sub id and dispatches a click event whatever the type.
 * getNewTag and buildTaggedTitle together prefix a title with a badge bitmap drawn by
 * createTagBitmap. The static sharedFlag is shared by every instance, so one confirmation of the
 * non-Wi-Fi gallery dialog also covers later items.
 */
package com.tencent.qt.sns.activity.info.ex.pc_cf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.tencent.common.log.TLog;
import com.tencent.common.mta.MtaHelper;
import com.tencent.common.util.NumberUtils;
import com.tencent.qt.base.share.utils.NetUtil;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.DescribeImgGallaryActivity;
import com.tencent.qt.sns.activity.info.NewsEntry;
import com.tencent.qt.sns.activity.info.cartoon.CartoonDetailActivity;
import com.tencent.qt.sns.activity.info.competitions.topic.CompetitionTopicActivity;
import com.tencent.qt.sns.activity.info.competitions.topic.guess.GuessActivity;
import com.tencent.qt.sns.activity.info.competitions.topic.guess.SeasonGuessActivity;
import com.tencent.qt.sns.activity.info.data.NewsUtils;
import com.tencent.qt.sns.activity.info.ex.NewsConst;
import com.tencent.qt.sns.activity.info.ex.framework.BaseInfoItem;
import com.tencent.qt.sns.activity.info.ex.framework.Common;
import com.tencent.qt.sns.activity.info.ex.framework.JsonHelper;
import com.tencent.qt.sns.activity.info.ex.framework.JsonUtil;
import com.tencent.qt.sns.activity.info.ex.framework.ViewHolder;
import com.tencent.qt.sns.activity.info.video.MediaPlayerActivity;
import com.tencent.qt.sns.activity.info.video.VideoAlbumDetailActivity;
import com.tencent.qt.sns.activity.info.video.VideoDetailPlayActivity;
import com.tencent.qt.sns.chatroom.ChatRoomActivity;
import com.tencent.qt.sns.ui.CenterAlignmentImageSpan;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qt.sns.utils.SafeDecodeUtils;
import com.tencent.qt.sns.utils.UrlUtil;
import com.tencent.qt.sns.zone.ZoneManager;
import com.tencent.sns.player.PlayerManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

public abstract class CFBaseInfoItem extends BaseInfoItem {
    /**
     * Set once the user confirms the mobile-data dialog for the image gallery; being static, it
     * lasts for the process and skips the dialog for every later gallery item. Nothing in this
     * class resets it.
     */
    static boolean sharedFlag = false;

    /**
     * Whitelist for getNewTag: a tag not equal to one of these six entries is dropped. Entry
     * length also chooses the badge background in buildTaggedTitle (2 characters, 3 characters,
     * otherwise the fallback, as for the last entry with 4).
     */
    private static final String[] tagNames = {"公告", "活动", "置顶", "专题", "投票", "话题PK"};

    protected int getContentType() {
        return JsonUtil.getValue(params, "type", 0);
    }

    public String getId() {
        return JsonUtil.getString(params, "id");
    }

    protected String getSubId() {
        return JsonUtil.getValue(params, "sub_id", (String) null);
    }

    protected String getUrl() {
        return JsonUtil.getValue(params, "url", (String) null);
    }

    /**
     * Prefers click_num; if formatCount gives empty text for it, falls back to total_play parsed
     * safely, and to "0" if that is empty too. Which counts format as empty is decided by
     * Common.formatCount.
     */
    protected String getPlayCountText() {
        String text = Common.formatCount(NumberUtils.toInt(getClickNum()));
        if (TextUtils.isEmpty(text)) {
            text = Common.formatCount(NumberUtils.parseIntSafe(getTotalPlay()));
        }
        return TextUtils.isEmpty(text) ? "0" : text;
    }

    /**
     * A non-empty websiteVid takes priority over all videoType handling in onClick type 3.
     */
    protected String getWebsiteVid() {
        String vid = null;
        Map<String, Object> backup3 = getBackup3();
        if (backup3 != null) {
            vid = JsonUtil.getValue(backup3, "websiteVid", (String) null);
        }
        return vid;
    }


    protected int getStar() {
        int star = 0;
        Map<String, Object> backup3 = getBackup3();
        if (backup3 != null) {
            star = JsonUtil.getValue(backup3, "star", 0);
        }
        return star;
    }

    /**
     * True only when backup3 exists and its invite value equals 1; any other number, a missing key
     * or missing backup3 gives false.
     */
    protected boolean isInvite() {
        Map<String, Object> backup3 = getBackup3();
        return backup3 != null ? (JsonUtil.getValue(backup3, "invite", 0) == 1) : false;
    }

    protected String getShareTitle() {
        String shareTitle = null;
        Map<String, Object> backup3 = getBackup3();
        if (backup3 != null) {
            shareTitle = JsonUtil.getValue(backup3, "share_title", (String) null);
        }
        return shareTitle;
    }

    /**
     * Drives onClick type 3: "chatroom" opens a chat room, any other non-empty value leads to
     * playVideo, and inside playVideo "live" selects live playback.
     */
    protected String getVideoType() {
        String videoType = null;
        Map<String, Object> backup3 = getBackup3();
        if (backup3 != null) {
            videoType = JsonUtil.getValue(backup3, "videoType", (String) null);
        }
        return videoType;
    }

    /**
     * Preferred over videoUrl when playVideo picks what to start.
     */
    protected String getVid() {
        String vid = null;
        Map<String, Object> backup3 = getBackup3();
        if (backup3 != null) {
            vid = JsonUtil.getValue(backup3, "vid", (String) null);
        }
        return vid;
    }

    protected String getVideoUrl() {
        String videoUrl = null;
        Map<String, Object> backup3 = getBackup3();
        if (backup3 != null) {
            videoUrl = JsonUtil.getValue(backup3, "videoUrl", (String) null);
        }
        return videoUrl;
    }

    protected String getChatroom() {
        String chatroom = null;
        Map<String, Object> backup3 = getBackup3();
        if (backup3 != null) {
            chatroom = JsonUtil.getValue(backup3, "chatroom", (String) null);
        }
        return chatroom;
    }

    protected String getComicId() {
        String comicId = null;
        Map<String, Object> backup3 = getBackup3();
        if (backup3 != null) {
            comicId = JsonUtil.getValue(backup3, "comicId", (String) null);
        }
        return comicId;
    }

    protected String getTopicId() {
        String topicId = null;
        Map<String, Object> backup3 = getBackup3();
        if (backup3 != null) {
            topicId = JsonUtil.getValue(backup3, "topicId", (String) null);
        }
        return topicId;
    }

    protected String getPicId() {
        String picId = null;
        Map<String, Object> backup3 = getBackup3();
        if (backup3 != null) {
            picId = JsonUtil.getValue(backup3, "picId", (String) null);
        }
        return picId;
    }

    protected String getChannelId() {
        String channelId = null;
        Map<String, Object> backup3 = getBackup3();
        if (backup3 != null) {
            channelId = JsonUtil.getValue(backup3, "channelId", (String) null);
        }
        return channelId;
    }

    /**
     * This key uses an underscore, unlike the camelCase keys read from backup3 above.
     */
    protected String getQuarterId() {
        String quarterId = null;
        Map<String, Object> backup3 = getBackup3();
        if (backup3 != null) {
            quarterId = JsonUtil.getValue(backup3, "quarter_id", (String) null);
        }
        return quarterId;
    }

    public String getTitleText() {
        return JsonUtil.getString(params, "title");
    }

    public String getImageUrl() {
        return JsonUtil.getString(params, "image_url");
    }

    public String getComment() {
        return JsonUtil.getString(params, "comment");
    }

    public String getTotalPlay() {
        return JsonUtil.getValue(params, "total_play", "");
    }

    public int getClickNum() {
        return JsonUtil.getValue(params, "click_num", 0);
    }

    /**
     * Defaults to 1 when the key is missing; passed to the image gallery as its zone.
     */
    public int getZoneKey() {
        return JsonUtil.getValue(params, "NEWS_CONST_APP_ZONE_KEY", 1);
    }

    /**
     * Nested map read by the backup3 getters above; it may be null, which each of them checks
     * before reading.
     */
    protected Map<String, Object> getBackup3() {
        return JsonUtil.getMap(params, "backup3");
    }

    @Override
    public String getReportUrl() {
        return buildDetailUrl(getUrl(), getId());
    }

    @Override
    public String getDescription() {
        return JsonUtil.getValue(params, "subscript", "");
    }

    /**
     * Chooses the article CGI prefix from the current zone: 2 and 3 have their own paths, any
     * other zone uses the default. If url already contains that prefix it is returned unchanged;
     * otherwise prefix plus newsId is resolved by UrlUtil, so a null url or one pointing elsewhere
     * is replaced. Example: zone 3, url null, id 42 gives the resolved cfw_news path ending in
     * id=42.
     */
    public static String buildDetailUrl(String url, String newsId) {
        String prefix = ZoneManager.getInstance().getCurrentZone() == 2 ? "/php_cgi/cfmobile_news/php/varcache_article.php?id="
                : (ZoneManager.getInstance().getCurrentZone() == 3 ? "/php_cgi/cfw_news/php/varcache_article.php?id="
                : "/php_cgi/cf_news/php/varcache_article.php?id=");
        // True means url already contains the prefix and is kept as is.
        boolean isUrlMalform = url == null ? false : url.contains(prefix);
        return !isUrlMalform ? UrlUtil.resolveUrl(String.format("%s%s", prefix, newsId)) : url;
    }

    @Override
    public void onViewAttached(Context context, int position) {
        super.onViewAttached(context, position);
        // Only outside edit mode; sends the item position under key pos with the long-press event
        // id.
        if (!isEditMode()) {
            Map<String, Object> param = new HashMap<String, Object>();
            param.put("pos", position);
            dispatchNotify("EVENTID_LONG_PRESSED", param);
        }
    }

    @Override
    public void onClick(final Context context) {
        // Types with no case, including the default 0 when type is absent, open nothing and go
        // straight to the reporting below.
        switch (getContentType()) {
            case 3: {
                // Type 3: a websiteVid, when set, is parsed to a long for the detail player;
                // otherwise nothing opens without a videoType.
                if (TextUtils.isEmpty(getWebsiteVid())) {
                    if (TextUtils.isEmpty(getVideoType())) {
                        break;
                    }
                    if (getVideoType().equals("chatroom")) {
                        openChatRoom(context);
                    } else {
                        // Playback needs a vid or a videoUrl; playVideo itself tries vid first.
                        if (!TextUtils.isEmpty(getVid()) || !TextUtils.isEmpty(getVideoUrl())) {
                            playVideo(context);
                        }
                    }
                } else {
                    VideoDetailPlayActivity.start(context, SafeDecodeUtils.parseLong(getWebsiteVid()));
                }
                break;
            }
            case 1:
            case 2: {
                NewsEntry newsEntry = null;
                // Conversion of params to a NewsEntry is best effort; on failure it is logged and
                // the detail screen still opens with just the url.
                try {
                    newsEntry = NewsUtils.parseNewsEntry((JSONObject) JsonHelper.toJson(params));
                } catch (Exception e) {
                    TLog.warn("CFBaseInfoItem", e.getMessage());
                    newsEntry = null;
                }
                openNewsDetail(context, getUrl(), newsEntry);
                break;
            }
            case 5: {
                if (!TextUtils.isEmpty(getComicId())) {
                    CartoonDetailActivity.start(context, getComicId());
                }
                break;
            }
            case 6: {
                if (!TextUtils.isEmpty(getTopicId())) {
                    CompetitionTopicActivity.start(context, getTopicId(), "资讯列表");
                }
                break;
            }
            case 7: {
                // The gallery opens at once if confirmed before or on Wi-Fi; otherwise a dialog
                // asks first, and only the positive button sets sharedFlag and opens it. The
                // dialog does not block, so the report and click event below run before the user
                // answers, even if they cancel.
                if (sharedFlag) {
                    openImageGallery(context, getZoneKey());
                } else {
                    if (NetUtil.isWifi()) {
                        openImageGallery(context, getZoneKey());
                    } else {
                        UIUtil.showNoticeDialog(context, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    sharedFlag = true;
                                    openImageGallery(context, getZoneKey());
                                }
                            }
                        }, "", "图片浏览消耗流量较多，是否继续浏览？", "取消", "确定");
                    }
                }
                break;
            }
            case 8: {
                if (!TextUtils.isEmpty(getChannelId())) {
                    VideoAlbumDetailActivity.start(context, getChannelId(), null, VideoAlbumDetailActivity.Source.NEWS);
                }
                break;
            }
            // With a quarter id the season guess screen opens; without one, the general guess
            // screen.
            case 9: {
                if (!TextUtils.isEmpty(getQuarterId())) {
                    SeasonGuessActivity.start(context, getQuarterId());
                } else {
                    GuessActivity.startWithTag(context, "资讯列表");
                }
                break;
            }
        }
        // Runs for every type, even when no screen was opened.
        reportSubId();
        dispatchNotify("EVENTID_CLICKED", null);
    }

    protected void reportSubId() {
        NewsConst.reportClick(getSubId());
    }

    /**
     * Does nothing, not even tracing, when videoType is empty. Any value other than "live" means
     * on-demand playback. vid is used first, else videoUrl; the trace event is sent even if
     * neither was set and no player started.
     */
    public void playVideo(Context context) {
        PlayerManager.VideoType videoType = PlayerManager.VideoType.VIDEO_TYPE_VOD;
        final String vtype = getVideoType();
        if (!TextUtils.isEmpty(vtype)) {
            if (vtype.equals("live")) {
                videoType = PlayerManager.VideoType.VIDEO_TYPE_LIVE;
            }
            final String vid = getVid();
            final String title = getTitleText();
            if (!TextUtils.isEmpty(vid)) {
                MediaPlayerActivity.startVideoWithInfo(context, vid, videoType, title, "", "");
            } else {
                if (!TextUtils.isEmpty(getVideoUrl())) {
                    MediaPlayerActivity.startUrlVideo(context, getVideoUrl(), title, "");
                }
            }

            Properties prop = new Properties();
            prop.put("from", "资讯列表");
            prop.put("type", "视频");
            if (!TextUtils.isEmpty(title)) {
                prop.setProperty("title", title);
            }
            if (!TextUtils.isEmpty(vid)) {
                prop.setProperty("vid", vid);
            }
            MtaHelper.traceEvent("视频模块_调用播放器次数", prop);
        }
    }

    private void openChatRoom(Context context) {
        if (!TextUtils.isEmpty(getChatroom())) {
            ChatRoomActivity.start(context, getChatroom(), "资讯列表");
        }
    }

    /**
     * Starts the news detail screen through an implicit intent action; a failure to start, such as
     * no matching activity, is logged rather than thrown.
     */
    public static void openNewsDetail(Context context, String url, NewsEntry newsEntry) {
        Intent intent = new Intent("com.tencent.qt.sns.intent.news_detail");
        intent.putExtra("url", url);
        intent.putExtra("customTitle", "资讯详情");
        if (newsEntry != null) {
            intent.putExtra("news", newsEntry);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            TLog.e("CFBaseInfoItem", e.getMessage());
        }
    }

    private void openImageGallery(Context context, int zoneKey) {
        DescribeImgGallaryActivity.startFromId(context, "", getPicId(), getComment(), zoneKey);
    }

    /**
     * Null when the inherited context is missing or is not an Activity.
     */
    protected Activity getActivity() {
        return context != null && context instanceof Activity ? (Activity) context : null;
    }

    /**
     * Hides the selection icon outside edit mode; in edit mode shows it with the checked or
     * unchecked drawable according to is_selected. Does nothing if the layout has no iv_select.
     */
    protected void bindSelectIcon(ViewHolder holder, int position, int type, boolean first) {
        ImageView selectIcon = (ImageView) holder.findView(R.id.iv_select);
        if (selectIcon != null) {
            if (!isEditMode()) {
                selectIcon.setVisibility(View.GONE);
            } else {
                selectIcon.setVisibility(View.VISIBLE);
                if (!isSelected()) {
                    selectIcon.setBackgroundResource(R.drawable.chat_checkbox_unchecked);
                } else {
                    selectIcon.setBackgroundResource(R.drawable.select_icon_red);
                }
            }
        }
    }

    protected boolean isEditMode() {
        return JsonUtil.getValue(params, "edit_mode", false);
    }

    protected boolean isSelected() {
        return JsonUtil.getValue(params, "is_selected", false);
    }

    /**
     * An item with is_top 1 gets the pinned tag; otherwise subscript is used, with "topic" mapped
     * to its display name. Example: is_top 0 and subscript "topic" yields the fourth tagNames
     * entry, while an unlisted subscript yields null, so no badge is drawn.
     */
    public String getNewTag() {
        String newTag = getTopFlag() == 1 ? "置顶" : null;
        if (newTag == null) {
            newTag = JsonUtil.getString(params, "subscript");
        }
        if ("topic".equals(newTag)) {
            newTag = "专题";
        }

        // only known tag names are shown
        boolean known = false;
        for (int i = 0; i < tagNames.length; ++i) {
            if (tagNames[i].equals(newTag)) {
                known = true;
                break;
            }
        }
        if (!known) {
            newTag = null;
        }
        TLog.debug("CFBaseInfoItem", "getNewTag:" + newTag);
        return newTag;
    }

    /**
     * Returns the plain title when context is null or the tag is empty. Otherwise builds tag,
     * space, title, and covers the tag characters with an image span of the rendered badge; if no
     * bitmap is made, the plain text is returned.
     */
    public CharSequence buildTaggedTitle(String newTag, String titleText) {
        CharSequence title = titleText;
        if (context != null && !TextUtils.isEmpty(newTag)) {
            SpannableString newTitle = new SpannableString(newTag + " " + title);
            int textSize = context.getResources().getDimensionPixelSize(R.dimen.info_summary_txt_sz);
            final int bgRes;
            // Example: a 2-character tag uses the _2 background, 3 characters the _3ch one, and
            // any other length, such as 4, the _pk one.
            switch (newTag.length()) {
                case 2:
                    bgRes = R.drawable.cf_news_tag_bg_2;
                    break;
                case 3:
                    bgRes = R.drawable.cf_news_tag_bg_3ch;
                    break;
                default:
                    bgRes = R.drawable.cf_news_tag_bg_pk;
                    break;
            }

            Bitmap bmp = createTagBitmap(context, newTag, textSize, bgRes);
            if (bmp != null) {
                newTitle.setSpan(new CenterAlignmentImageSpan(context, bmp, 2), 0, newTag.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                title = newTitle;
            }
        }
        return title;
    }

    /**
     * Copies the background drawable into a new ARGB bitmap of the same size, draws the tag
     * centred in white on it, and recycles the decoded source, so the caller owns only the
     * returned copy. Empty text returns null before any decoding.
     */
    public Bitmap createTagBitmap(Context context, String tagText, int textSize, int bgRes) {
        if (TextUtils.isEmpty(tagText)) {
            return null;
        }

        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), bgRes);
        int width = bmp.getWidth();
        int height = bmp.getHeight();

        Paint textPaint = new Paint();
        textPaint.setDither(true);
        textPaint.setFilterBitmap(true);
        textPaint.setFlags(Paint.DEV_KERN_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.DEFAULT);

        Bitmap tmpBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas cacheCanvas = new Canvas(tmpBmp);
        cacheCanvas.drawBitmap(bmp, new Rect(0, 0, width, height), new Rect(0, 0, width, height), textPaint);

        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // The baseline sits below the vertical centre by a quarter of the font height (bottom
        // minus top) so the glyphs look centred; e.g. height 40 and font height 20 put the
        // baseline at 25.
        cacheCanvas.drawText(tagText, width / 2, height / 2 + (fontMetrics.bottom - fontMetrics.top) / 4.0f, textPaint);
        cacheCanvas.save(Canvas.ALL_SAVE_FLAG);
        cacheCanvas.restore();
        bmp.recycle();
        return tmpBmp;
    }

    /**
     * 0 when missing; only the value 1 marks a pinned item in getNewTag.
     */
    private int getTopFlag() {
        return JsonUtil.getValue(params, "is_top", 0);
    }
}
