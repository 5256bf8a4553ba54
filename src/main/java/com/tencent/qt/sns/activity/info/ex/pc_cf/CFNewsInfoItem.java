/*
 * A news-list entry that shows a cover image, badge-prefixed title, summary, click count and
 * relative publication time, all read from the inherited params map. Clicks first try openIntent
 * and fall back to the base class routing only when it returns false. bindSecondaryView is a
 * lighter binding that sets only cover and title and tolerates views missing from the layout,
 * unlike bindView.
 */
package com.tencent.qt.sns.activity.info.ex.pc_cf;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.common.log.TLog;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ex.framework.Common;
import com.tencent.qt.sns.activity.info.ex.framework.JsonUtil;
import com.tencent.qt.sns.activity.info.ex.framework.ViewHolder;
import com.tencent.qt.sns.utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("ParcelCreator")
public class CFNewsInfoItem extends CFBaseInfoItem {
    private final String logTag = "CFNewsInfoItem";
    /**
     * Expected form of publication_date; a value in any other form fails to parse and hides the
     * timestamp.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    public String getId() {
        return JsonUtil.getString(params, "id");
    }

    public String getCoverImageUrl() {
        return JsonUtil.getString(params, "image_url");
    }

    public String getSummary() {
        return JsonUtil.getString(params, "summary");
    }

    /**
     * Defaults to -1, unlike the base getClickNum default of 0; any value of 0 or less hides the
     * count view.
     */
    public int getClickCount() {
        return JsonUtil.getValue(params, "click_num", -1);
    }

    public String getPublicationDate() {
        return JsonUtil.getString(params, "publication_date");
    }

    @Override
    public String getUrl() {
        return JsonUtil.getString(params, "url");
    }

    @Override
    public void onClick(final Context context) {
        // openIntent is inherited; a true result means it handled the click, so the base routing,
        // with its sub id report and click event, does not run.
        if (!openIntent(context)) {
            super.onClick(context);
        }
    }

    @Override
    public String toString() {
        // bannerType shows getNewTag, which also writes a debug log on each call.
        return String.format(
                "%s{type=%s, id=%s, title=%s, summary=%s, " + "count=%s, timestamp=%s, bannerType=%s, "
                        + "url=%s, coverImageUrl=%s}", getClass().getSimpleName(), getType(), getId(), getTitleText(),
                getSummary(), getClickCount(), getPublicationDate(), getNewTag(), getUrl(), getCoverImageUrl());
    }

    @Override
    public void bindView(ViewHolder holder, int position, int type, boolean first) {
        // Every view here is assumed to exist in the layout; none is null-checked, unlike in
        // bindSecondaryView.
        final ImageView coverView = (ImageView) holder.findView(R.id.cover_view);
        Common.displayImageWithPlaceholder(getCoverImageUrl(), coverView, R.drawable.image_default_icon);

        final TextView titleView = (TextView) holder.findView(R.id.title_view);
        titleView.setText(buildTaggedTitle(getNewTag(), getTitleText()));

        final TextView summaryView = (TextView) holder.findView(R.id.summary_view);
        summaryView.setText(getSummary());

        final TextView countView = (TextView) holder.findView(R.id.count_view);
        int clickCount = getClickCount();
        if (clickCount <= 0) {
            // INVISIBLE rather than GONE, so the count keeps its space in the row.
            countView.setVisibility(View.INVISIBLE);
        } else {
            countView.setVisibility(View.VISIBLE);
            countView.setText(String.format("%s", Common.formatCount(clickCount)));
        }

        final TextView timestampView = (TextView) holder.findView(R.id.timestamp_view);
        // A parse failure, including a missing date, is logged and the view is then hidden.
        try {
            Date postTime = dateFormat.parse(getPublicationDate());
            if (postTime != null) {
                timestampView.setVisibility(View.VISIBLE);
                timestampView.setText(TimeUtils.formatRelativeDate(postTime));
            } else {
                timestampView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            timestampView.setVisibility(View.GONE);
            TLog.e(logTag, e.getMessage());
        }
    }

    @Override
    public String getLabel() {
        // The comment field, the same value the base class passes to the image gallery.
        return JsonUtil.getString(params, "comment");
    }

    @Override
    public String getTitle() {
        return this.getTitleText();
    }

    @Override
    public void bindSecondaryView(ViewHolder holder, int position, int type, boolean first) {
        final ImageView coverView = (ImageView) holder.findView(R.id.cover_view);
        if (coverView != null) {
            Common.displayImageWithPlaceholder(getCoverImageUrl(), coverView, R.drawable.image_default_icon);
        }

        final TextView titleView = (TextView) holder.findView(R.id.title_view);
        if (titleView != null) {
            titleView.setText(getTitleText());
        }
    }
}
