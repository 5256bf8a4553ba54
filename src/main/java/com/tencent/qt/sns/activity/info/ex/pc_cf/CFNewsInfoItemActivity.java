/*
 * Backs one activity-style entry in the news list, reading its fields from the params map and the
 * backup3 map and binding them into a list row. bindView derives an activity state from the begin
 * and end dates against server time, and that state drives the state label, its colour, the
 * join-type tag and whether the share button appears. Read status lives in a per-user NewsDao:
 * onClick records the id there before opening, and bindView shows the new-marker only while the
 * item is unread and within its activity window. The share button builds a share url carrying the
 * session id and hands it, with a cached cover bitmap if one exists, to a ShareBaseTool that is
 * created lazily.
 */
package com.tencent.qt.sns.activity.info.ex.pc_cf;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.common.log.TLog;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ActivityNewsItem;
import com.tencent.qt.sns.activity.info.ex.framework.Common;
import com.tencent.qt.sns.activity.info.ex.framework.JsonUtil;
import com.tencent.qt.sns.activity.info.ex.framework.ViewHolder;
import com.tencent.qt.sns.db.news.NewsDao;
import com.tencent.qt.sns.db.news.NewsInfo;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.share.ShareBaseTool;
import com.tencent.qtcf.step.CFContext;
import com.tencent.qtcf.system.CFApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class CFNewsInfoItemActivity extends CFBaseInfoItem {
    private final String tag = "CFNewsInfoItemActivity";
    /**
     * Short month.day form, used only for the date range shown after the gift text.
     */
    private SimpleDateFormat dayFormat = new SimpleDateFormat("MM.dd");
    /**
     * Shared by both date getters; act_begin_date and act_end_date must match this pattern or the
     * getters return null.
     */
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Bound to the current user's uin when the item is constructed, so read records are kept per
     * account.
     */
    private NewsDao newsDao = new NewsDao(CFContext.getContext(), AuthorizeSession.getInstance().getUin());

    /**
     * Created on the first share and reused afterwards, with shareListener attached once at
     * creation.
     */
    private ShareBaseTool shareTool;
    private ShareBaseTool.OnShareResultListener shareListener = new ShareBaseTool.OnShareResultListener() {
        @Override
        public void onShareResult(int result, boolean cancel) {
        }
    };

    @Override
    public String getId() {
        return JsonUtil.getString(params, "id");
    }

    public String getSummary() {
        return JsonUtil.getString(params, "summary");
    }

    public int getClickNum() {
        // Yields -1 when click_num is absent, and toString prints that value as is.
        return JsonUtil.getInteger(params, "click_num", -1);
    }

    public String getPublicationDate() {
        return JsonUtil.getString(params, "publication_date");
    }

    @Override
    public String getPlayCountText() {
        return null;
    }

    @Override
    public boolean isInvite() {
        // Invite requires backup3 to exist and its invite value to be exactly 1; any other value,
        // or a missing map, means no share button.
        Map<String, Object> backup3 = getBackup3();
        if (backup3 != null) {
            return JsonUtil.getInteger(backup3, "invite", 0) == 1;
        }
        return false;
    }

    public int getJoinType() {
        Map<String, Object> backup3 = getBackup3();
        if (backup3 != null) {
            // Returns 0 both when joinType is 0 and when backup3 is missing, so a missing map
            // shows the same tag as code 0 in updateStateViews.
            return JsonUtil.getInteger(backup3, "joinType", 0);
        }
        return 0;
    }

    @Override
    public int getStar() {
        Map<String, Object> backup3 = getBackup3();
        if (backup3 != null) {
            // The star count feeds updateStars, which lights that many of the five icons.
            return JsonUtil.getInteger(backup3, "star", 0);
        }
        return 0;
    }

    @Override
    public String getUrl() {
        return JsonUtil.getString(params, "url");
    }

    protected Date getActBeginDate() {
        // A missing or malformed string makes parse throw; the catch turns that into a null
        // return, which every caller checks.
        String beginDate = JsonUtil.getString(params, "act_begin_date");
        Date date = null;
        try {
            date =  dateTimeFormat.parse(beginDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    protected Date getActEndDate() {
        String endDate = JsonUtil.getString(params, "act_end_date");
        Date date = null;
        try {
            date =  dateTimeFormat.parse(endDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    public boolean isWithinActivityWindow() {
        // A server time of -1 is treated as unknown, and the item then never counts as within its
        // window.
        long now = ServerTimeUtil.getServerTime();
        if (now != -1) {
            try {
                // not yet ended and begins within three days of now
                if (getActBeginDate() != null && getActEndDate() != null && now < getActEndDate().getTime() && Math.abs(getActBeginDate().getTime() - now) < 1000 * 60 * 60 * 24 * 3) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public boolean isRead() {
        try {
            // Any stored record for this id counts as read; a DAO failure is logged and reported
            // as unread.
            if (newsDao.findByNewsId(getId()) != null) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    protected void saveNewsRecord() {
        // Only url and id are filled in; an existing record for the id is updated, otherwise a new
        // one is inserted.
        NewsInfo newsInfo = new NewsInfo();
        newsInfo.newsUrl = getUrl();
        newsInfo.newsId = getId();
        if (newsDao.findByNewsId(newsInfo.newsId) != null) {
            newsDao.updateNews(newsInfo);
        } else {
            newsDao.insert(newsInfo);
        }
    }

    @Override
    public void onClick(Context context) {
        // The record is written before the event fires, so listeners that re-bind rows see
        // isRead() return true and drop the marker.
        if (!isRead()) {
            saveNewsRecord();
            dispatchNotify("EVENTID_READ_STATUS_CHANGE", null);
        }
        // When openIntent handles the click, edit-mode toggling and the base behaviour are both
        // skipped.
        if (openIntent(context)) {
            return;
        }
        if (isEditMode()) {
            dispatchNotify("EVENTID_TRIGER_CHECK_BOX", null);
        } else {
            super.onClick(context);
        }
    }

    @Override
    public String toString() {
        return String.format("%s{type=%s, id=%s, title=%s, summary=%s, count=%s, timestamp=%s,  url=%s, coverImageUrl=%s}", getClass().getSimpleName(), getType(), getId(), getTitleText(), getSummary(), getClickNum(), getPublicationDate(), getUrl(), getImageUrl());
    }

    @Override
    public void bindView(ViewHolder holder, int position, int viewType, boolean isEditable) {
        ImageView headView = (ImageView)holder.findView(R.id.news_icon_iv);
        TextView headerTitle = (TextView)holder.findView(R.id.tv_title);
        TextView maker = (TextView)holder.findView(R.id.tv_prize);
        TextView timeState = (TextView)holder.findView(R.id.tv_state);
        ImageView joinType = (ImageView)holder.findView(R.id.iv_join_type);
        TextView date = (TextView)holder.findView(R.id.tv_time);
        ImageView isRead = (ImageView)holder.findView(R.id.iv_tag);
        TextView shareInvited = (TextView)holder.findView(R.id.btn_operate);
        ImageView[] stars = new ImageView[5];
        stars[0] = (ImageView)holder.findView(R.id.iv_star1);
        stars[1] = (ImageView)holder.findView(R.id.iv_star2);
        stars[2] = (ImageView)holder.findView(R.id.iv_star3);
        stars[3] = (ImageView)holder.findView(R.id.iv_star4);
        stars[4] = (ImageView)holder.findView(R.id.iv_star5);

        // Cleared first so that when the dates are missing, or a later step throws, these views
        // stay blank or hidden rather than keeping what they held before.
        headerTitle.setText("");
        date.setText("");
        timeState.setText("");
        joinType.setVisibility(View.INVISIBLE);
        isRead.setVisibility(View.GONE);

        Date actBeginDate = getActBeginDate();
        Date actEndDate = getActEndDate();
        try {
            maker.setText("相关礼品：" + getSummary());
            // State text, join tag and date range are filled only when both dates parse; otherwise
            // they stay as reset above.
            if (actBeginDate != null && actEndDate != null) {
                updateStateViews(timeState, joinType);
                date.setText("（" + dayFormat.format(actBeginDate) + "~" + dayFormat.format(actEndDate) + "）");
            }
            headerTitle.setText(getTitleText());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The default icon is set before loading, so a missing URL or a slow load shows the
        // placeholder.
        headView.setImageResource(R.drawable.image_default_icon);
        if (!TextUtils.isEmpty(getImageUrl())) {
            ImageLoader.getInstance().displayImage(getImageUrl(), headView);
        }

        // getActivityState returns STATE_PREPARE_NONE when dates are missing or server time is
        // unknown, so such invite items still show the button; only finished ones hide it.
        if (isInvite() && getActivityState(actBeginDate, actEndDate) != ActivityNewsItem.State.STATE_FINISH) {
            shareInvited.setVisibility(View.VISIBLE);
            shareInvited.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareNews();
                }
            });
        } else {
            shareInvited.setVisibility(View.GONE);
        }

        updateStars(stars);

        // The marker needs both the three-day window and no read record; once onClick stores the
        // record, the next bind hides it.
        if (isWithinActivityWindow() && !isRead()) {
            isRead.setVisibility(View.VISIBLE);
        } else {
            isRead.setVisibility(View.GONE);
        }

        bindSelectIcon(holder, position, viewType, isEditable);
    }

    private  ActivityNewsItem.State getActivityState(Date beginDate, Date endDate) {
        // Checks run in order: unknown time, before begin, before end, else finished. Missing
        // dates leave STATE_PREPARE_NONE.
        ActivityNewsItem.State state = ActivityNewsItem.State.STATE_PREPARE_NONE;
        try {
            if (beginDate != null && endDate != null) {
                long now = ServerTimeUtil.getServerTime();
                if (now == -1) {
                    state = ActivityNewsItem.State.STATE_PREPARE_NONE;
                } else if (now < beginDate.getTime()) {
                    state = ActivityNewsItem.State.STATE_PREPARE_START;
                } else if (now < endDate.getTime()) {
                    long delta = endDate.getTime() - now;
                    // The threshold is one day, 86,400,000 ms. Example: 20 hours left gives
                    // STATE_FINISH_SOON, 30 hours left gives STATE_IN_PROGRESS.
                    state = delta <= 1000 * 3600 * 24 ? ActivityNewsItem.State.STATE_FINISH_SOON : ActivityNewsItem.State.STATE_IN_PROGRESS;
                } else {
                    state = ActivityNewsItem.State.STATE_FINISH;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return state;
    }

    private void updateStars(ImageView[] views) {
        for (int i = 0; i < views.length; i++) {
            // Lights the indices below the star count. Example: 3 stars lights indices 0 to 2 and
            // greys 3 and 4; 0 or a negative count greys all five, and more than five lights all.
            if (i <= getStar() - 1) {
                views[i].setImageResource(R.drawable.star_yellow);
            } else {
                views[i].setImageResource(R.drawable.star_gray);
            }
        }
    }

    private void updateStateViews(TextView stateView, ImageView joinType) {
        // These defaults apply to STATE_PREPARE_NONE, which has no case: the label is empty and
        // the pre colour is used.
        String text = "";
        int colorId = R.color.activity_state_pre_color;
        ActivityNewsItem.State state = getActivityState(getActBeginDate(), getActEndDate());
        switch (state) {
            case STATE_PREPARE_START:
                text = "预热中";
                colorId = R.color.activity_state_pre_text_color;
                break;
            case STATE_IN_PROGRESS:
                text = "进行中";
                colorId = R.color.activity_state_in_progress_color;
                break;
            case STATE_FINISH_SOON:
                text = "即将结束";
                colorId = R.color.activity_state_finish_soon_color;
                break;
            case STATE_FINISH:
                text = "已结束";
                colorId = R.color.activity_state_finish_color;
                break;
        }
        // Colour resources come from the application context, so no row context is needed here.
        Resources resources = CFApplication.getInstance().getApplicationContext().getResources();
        stateView.setTextColor(resources.getColor(colorId));
        stateView.setText(text);
        joinType.setVisibility(View.VISIBLE);
        // Codes 0 to 6 each select their own tag drawable; any other code hides the tag again
        // after it was made visible above.
        if (getJoinType() == 0) {
            joinType.setImageResource(R.drawable.join_tag_pc);
        } else if (getJoinType() == 1) {
            joinType.setImageResource(R.drawable.join_tag_mobile);
        } else if (getJoinType() == 2) {
            joinType.setImageResource(R.drawable.join_tag_login);
        } else if (getJoinType() == 3) {
            joinType.setImageResource(R.drawable.join_tag_wechat);
        } else if (getJoinType() == 4) {
            joinType.setImageResource(R.drawable.join_tag_qq);
        } else if (getJoinType() == 5) {
            joinType.setImageResource(R.drawable.join_tag_cfapp);
        } else if (getJoinType() == 6) {
            joinType.setImageResource(R.drawable.join_tag_other);
        } else {
            joinType.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public String getLabel() {
        return JsonUtil.getString(params, "comment");
    }

    @Override
    public String getTitle() {
        return getTitleText();
    }

    @Override
    public void bindSecondaryView(final ViewHolder holder, final int position, int viewType, boolean isEditable) {
        ImageView coverView = (ImageView) holder.findView(R.id.cover_view);
        if (coverView != null) {
            Common.displayImageWithPlaceholder(getImageUrl(), coverView, R.drawable.image_default_icon);
        }

        TextView titleView = (TextView) holder.findView(R.id.title_view);
        if (titleView != null) {
            titleView.setText(getTitleText());
        }
    }

    private void shareNews() {
        // Sharing needs a live activity; without one the click does nothing.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // try the memory cache first, then the disk cache
        Bitmap icon = null;
        // A missing cover URL or a miss in both caches leaves icon null, and the share still goes
        // ahead without a bitmap.
        if (!TextUtils.isEmpty(getImageUrl())) {
            String url = getImageUrl();
            try{
                ImageLoader imageLoader = ImageLoader.getInstance();
                icon = imageLoader.getMemoryCache().get(url);
                if (icon == null) {
                    File file = imageLoader.getDiskCache().get(url);
                    if (file != null && file.exists()) {
                        icon = BitmapFactory.decodeFile(file.getAbsolutePath());
                    }
                }
            } catch (Exception e) {
                TLog.printStackTrace(e);
            }
        }
        String url = getUrl();
        // Picks the separator so the share parameters join any existing query string: a url with
        // '?' gets '&share=1&uuid=' and one without gets '?share=1&uuid=', each followed by the
        // session id.
        if (url.contains("?")) {
            url = url + "&share=1&uuid=" + AuthorizeSession.getInstance().getSessionId();
        } else {
            url = url + "?share=1&uuid=" + AuthorizeSession.getInstance().getSessionId();
        }
        if (shareTool == null) {
            shareTool = new ShareBaseTool(activity);
            shareTool.setResultListener(shareListener);
        }
        // The description repeats the related-gifts line shown in the row, and the image URL is
        // passed alongside the possibly null bitmap.
        shareTool.share(18, icon, null, getShareTitle(), getImageUrl(), url, "相关礼品：" + getSummary());
    }
}
