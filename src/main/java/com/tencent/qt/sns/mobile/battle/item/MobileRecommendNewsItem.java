/*
 * Wraps one recommended-news entry whose fields are read from the inherited `params` JSON by key,
 * such as "comment", "id", "summary" and "url". `bindView` fills a title, summary and picture row
 * and hides empty text views. `bindSecondaryView` fills a cover and title layout and skips either
 * view when the holder lacks it. A click first logs an analytics event carrying the title, then
 * tries `openIntent` and falls back to the base class handler when that returns false.
 */
package com.tencent.qt.sns.mobile.battle.item;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.common.log.TLog;
import com.tencent.common.mta.MtaHelper;
import com.tencent.qt.base.share.utils.StringUtil;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ex.framework.Common;
import com.tencent.qt.sns.activity.info.ex.framework.JsonUtil;
import com.tencent.qt.sns.activity.info.ex.framework.ViewHolder;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qt.sns.activity.info.ex.pc_cf.CFBaseInfoItem;

import java.util.Properties;

public class MobileRecommendNewsItem extends CFBaseInfoItem {
    @Override
    public String getLabel() {
        // The label comes from the "comment" key, so a change to that JSON field changes what the
        // label shows.
        return JsonUtil.getString(params, "comment");
    }

    @Override
    public String getTitle() {
        // The title is the "title" JSON field, the same value `getTitleText` returns.
        return getTitleText();
    }

    @Override
    public void bindView(ViewHolder viewHolder, int position, int count, boolean isTypeChanged) {
        TextView titleView = (TextView) viewHolder.findView(R.id.title_view);
        final String title = getTitleText();
        titleView.setText(title);
        // GONE, not INVISIBLE, so an empty title takes no space and the summary moves up into its
        // place.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        TextView summaryView = (TextView) viewHolder.findView(R.id.summary_view);
        final String summary = getSummary();
        summaryView.setText(summary);
        // The summary follows the same rule: an empty or null "summary" value removes the view
        // from the layout.
        summaryView.setVisibility(TextUtils.isEmpty(summary) ? View.GONE : View.VISIBLE);
        ImageView picView = (ImageView) viewHolder.findView(R.id.pic_view);
        TGPImageLoader.displayImage(getImageUrl(), picView);
    }

    @Override
    public void bindSecondaryView(ViewHolder viewHolder, int position, int count, boolean isTypeChanged) {
        ImageView coverView = (ImageView) viewHolder.findView(R.id.cover_view);
        // The null checks let this method serve a holder that provides only one of the cover and
        // title views.
        if (null != coverView) {
            Common.displayImageWithPlaceholder(getImageUrl(), coverView, R.drawable.image_default_icon);
        }

        TextView titleView = (TextView) viewHolder.findView(R.id.title_view);
        if (null != titleView) {
            String title = getTitleText();
            // Unlike `bindView`, this path never changes the title's visibility, so an empty title
            // keeps its space.
            titleView.setText(title);
        }
    }

    @Override
    public void onClick(Context context) {
        // The report runs before navigation, so the click is counted whether or not an intent
        // opens.
        ClickReporter.reportClick(getTitleText());
        // `openIntent` returning false means nothing was opened, and only then does the base class
        // handle the click.
        if (!openIntent(context)) {
            super.onClick(context);
        }
    }

    @Override
    public String getId() {
        return JsonUtil.getString(params, "id");
    }

    public String getSummary() {
        return JsonUtil.getString(params, "summary");
    }

    @Override
    public String getUrl() {
        return JsonUtil.getString(params, "url");
    }

    @Override
    public String toString() {
        return String.format("%s{type=%s, id=%s, title=%s, summary=%s, picUrl=%s, url=%s}",
            getClass().getSimpleName(),
            getType(), getId(), getTitleText(), getSummary(), getImageUrl(), getUrl());
    }

    /**
     * Holds the analytics calls that `onClick` uses, writing each event to the local log before
     * sending it to MTA.
     */
    private static class ClickReporter {
        private static void trackEvent(String event, Properties properties) {
            TLog.log("MobileRecommendNewsItem", String.format("[MTA] %s = %s", event, properties));
            MtaHelper.traceEvent(event, properties);
        }

        /**
         * Any exception is caught and logged here, so a failing report never stops `onClick` from
         * going on to navigation.
         */
        public static void reportClick(String title) {
            try {
                Properties properties = new Properties();
                // `Properties` is a `Hashtable` and rejects null values, so the title passes
                // through `nullToEmpty` before it is stored.
                properties.setProperty("title", StringUtil.nullToEmpty(title));
                trackEvent("mobile_battle_recommend_news_click", properties);
            } catch (Exception e) {
                TLog.printStackTrace(e);
            }
        }
    }
}
