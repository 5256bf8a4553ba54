/*
 * Backs a small-thumbnail news entry that can also be a video, reading its fields from the params
 * map and binding them into a list row. bindView shows a tagged title, a relative publication
 * date, a thumbnail only for http URLs, a play count when it is non-zero, and a video mask when
 * the item counts as a video. Click handling runs openIntent first, then the checkbox event in
 * edit mode, otherwise the base behaviour.
 */
package com.tencent.qt.sns.activity.info.ex.pc_cf;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.common.log.TLog;
import com.tencent.common.util.NumberUtils;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.WebUtils;
import com.tencent.qt.sns.activity.info.ex.framework.Common;
import com.tencent.qt.sns.activity.info.ex.framework.JsonUtil;
import com.tencent.qt.sns.activity.info.ex.framework.ViewHolder;
import com.tencent.qt.sns.utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CFNewsInfoItemOld extends CFBaseInfoItem {
    private final String tag = "CFNewsInfoItemOld";
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public String getSummary() {
        return JsonUtil.getString(params, "summary");
    }

    public int getClickNum() {
        return JsonUtil.getInteger(params, "click_num", -1);
    }

    public String getPublicationDate() {
        return JsonUtil.getString(params, "publication_date");
    }

    public boolean hasVideoUrl() {
        // Counts as having a video whenever getTotalPlay returns a non-empty string.
        return !TextUtils.isEmpty(getTotalPlay());
    }

    public boolean isVideoType() {
        // The type field is read as a string and parsed to an int; only the value 3 counts as
        // video here.
        return NumberUtils.parseIntSafe(JsonUtil.getString(params, "type")) == 3;
    }

    @Override
    public String getUrl() {
        return JsonUtil.getString(params, "url");
    }

    @Override
    public void onClick(Context context) {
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
        // Besides the fields the other items print, this dump includes the new tag under the name
        // bannerType.
        return String.format("%s{type=%s, id=%s, title=%s, summary=%s, count=%s, timestamp=%s, bannerType=%s, url=%s, coverImageUrl=%s}", getClass().getSimpleName(), getType(), getId(), getTitleText(), getSummary(), getClickNum(), getPublicationDate(), getNewTag(), getUrl(), getImageUrl());
    }

    @Override
    public void bindView(ViewHolder holder, int position, int viewType, boolean isEditable) {
        ImageView coverView = (ImageView)holder.findView(R.id.news_icon_iv);
        ViewGroup coverContainer = (ViewGroup) holder.findView(R.id.rl_icon);
        TextView newsTitle = (TextView)holder.findView(R.id.news_title_tv);
        TextView pubDateView = (TextView)holder.findView(R.id.news_pub_date_tv);
        ImageView videoMask = (ImageView)holder.findView(R.id.iv_video_mask);
        TextView playView = (TextView)holder.findView(R.id.news_play_cnt_tv);

        newsTitle.setText(buildTaggedTitle(getNewTag(), getTitleText()));
        try {
            // A missing or malformed date makes parse throw, so the date view is hidden and the
            // message logged instead of failing the bind.
            Date date = dateFormat.parse(getPublicationDate());
            if (date != null) {
                pubDateView.setVisibility(View.VISIBLE);
                pubDateView.setText(TimeUtils.formatRelativeDate(date));
            } else {
                pubDateView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            pubDateView.setVisibility(View.GONE);
            TLog.e(tag, e.getMessage());
        }

        String imageUrl = getImageUrl();
        // The whole container is hidden, not just the image, when the URL fails
        // WebUtils.isHttpUrl, so empty or non-http values show no placeholder.
        if (!WebUtils.isHttpUrl(imageUrl)) {
            coverContainer.setVisibility(View.GONE);
        } else {
            coverContainer.setVisibility(View.VISIBLE);
            Common.displayImageWithPlaceholder(imageUrl, coverView, R.drawable.image_default_icon);
        }

        if (playView != null) {
            playView.setVisibility(View.INVISIBLE);
            // A count of "0" is treated as no count; INVISIBLE keeps the view's space in the
            // layout.
            if (!TextUtils.isEmpty(getPlayCountText()) && !getPlayCountText().equals("0")) {
                playView.setVisibility(View.VISIBLE);
                playView.setText(getPlayCountText());
            }
        }

        videoMask.setVisibility(View.VISIBLE);
        // Either signal is enough: a type of 3 or a non-empty total-play value shows the mask.
        if (isVideoType() || hasVideoUrl()) {
            videoMask.setVisibility(View.VISIBLE);
        } else {
            videoMask.setVisibility(View.GONE);
        }

        bindSelectIcon(holder, position, viewType, isEditable);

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
        // Each view is null-checked, so a secondary layout without a cover or title simply skips
        // it.
        ImageView coverView = (ImageView) holder.findView(R.id.cover_view);
        if (coverView != null) {
            Common.displayImageWithPlaceholder(getImageUrl(), coverView, R.drawable.image_default_icon);
        }
        TextView titleView = (TextView) holder.findView(R.id.title_view);
        if (titleView != null) {
            titleView.setText(getTitleText());
        }
    }
}
