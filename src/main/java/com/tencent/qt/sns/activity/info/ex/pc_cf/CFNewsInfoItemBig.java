/*
 * Backs a large-cover news entry in the list, reading id, title, date, url and cover fields from
 * the params map and binding them into a row. bindView shows a tagged title, a relative
 * publication date, a play count when there is a non-zero one, and a cover whose height is
 * recomputed from the screen width on every bind. onClick lets openIntent take the click first,
 * then fires the checkbox event in edit mode or falls back to the base behaviour.
 */
package com.tencent.qt.sns.activity.info.ex.pc_cf;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.common.log.TLog;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ex.framework.Common;
import com.tencent.qt.sns.activity.info.ex.framework.JsonUtil;
import com.tencent.qt.sns.activity.info.ex.framework.ViewHolder;
import com.tencent.qt.sns.utils.TimeUtils;
import com.tencent.qtcf.step.CFContext;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CFNewsInfoItemBig extends CFBaseInfoItem {
    private final String tag = "CFNewsInfoItemBig";
    /**
     * Publication dates must match this pattern; anything else hides the date view.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    public String getId() {
        return JsonUtil.getString(params, "id");
    }

    public String getSummary() {
        return JsonUtil.getString(params, "summary");
    }

    public int getClickNum() {
        return JsonUtil.getInteger(params, "click_num", -1);
    }

    public String getPublicationDate() {
        return JsonUtil.getString(params, "publication_date");
    }

    @Override
    public String getUrl() {
        return JsonUtil.getString(params, "url");
    }

    // cover keeps a 341:102 aspect ratio across the screen width minus margins
    private int getCoverHeight() {
        float maxWidth = DeviceManager.getScreenWidth(CFContext.getContext());
        maxWidth -= DeviceManager.dpToPx(CFContext.getContext(), 26.0F);
        // Example: a 1080 px wide screen where 26 dp is 78 px leaves 1002 px, and 1002 × 102 / 341
        // = 299.7, truncated to 299 px.
        return (int) (maxWidth * 102f / 341f);
    }

    @Override
    public void onClick(Context context) {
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
        ImageView coverView = (ImageView)holder.findView(R.id.news_icon_iv);
        TextView newsTitle = (TextView)holder.findView(R.id.news_title_tv);
        TextView pubDateView = (TextView)holder.findView(R.id.news_pub_date_tv);
        TextView playView = (TextView)holder.findView(R.id.news_play_cnt_tv);

        newsTitle.setText(getTitleText());
        // The tagged title built from getNewTag is what ends up displayed.
        newsTitle.setText(buildTaggedTitle(getNewTag(), getTitleText()));
        try {
            // A missing or malformed date makes parse throw, which hides the date view and logs
            // the message instead of failing the bind.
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

        if (playView != null) {
            playView.setVisibility(View.INVISIBLE);
            // A count of "0" is treated the same as none; INVISIBLE rather than GONE keeps the
            // view's space reserved.
            if (!TextUtils.isEmpty(getPlayCountText()) && !getPlayCountText().equals("0")) {
                playView.setVisibility(View.VISIBLE);
                playView.setText(getPlayCountText());
            }
        }

        // The cover must sit in a FrameLayout, since the params are cast to that type; the height
        // is assigned only when it differs from the computed one.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) coverView.getLayoutParams();
        int height = getCoverHeight();
        if (params.height != height) {
            params.height = height;
        }
        String imageUrl = getImageUrl();
        // An empty image URL hides the cover entirely rather than showing the placeholder.
        if (TextUtils.isEmpty(imageUrl)) {
            coverView.setVisibility(View.GONE);
        } else {
            coverView.setVisibility(View.VISIBLE);
            Common.displayImageWithPlaceholder(imageUrl, coverView, R.drawable.image_default_icon);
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
        // it; the cover gets the default icon as placeholder.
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
