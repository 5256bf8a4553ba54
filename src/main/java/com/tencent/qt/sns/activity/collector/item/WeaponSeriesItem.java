/*
 * Binds one series row showing a title, a colored "collected/total" text, a corner tag, an icon
 * and a progress bar, all read from SeriesItemData. Its range supplies collected as first and
 * total as second. The title text comes from getIconUrl and the icon URL from getSubtitle. Tapping
 * opens CollectorSeriesActivity with getTitle.
 */
package com.tencent.qt.sns.activity.collector.item;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.tencent.dslist.BaseItem;
import com.tencent.dslist.ItemMetaData;
import com.tencent.dslist.ViewHolder;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.collector.CollectorSeriesActivity;
import com.tencent.qt.sns.activity.collector.viewadapter.SeriesItemData;

public class WeaponSeriesItem extends BaseItem {

    public WeaponSeriesItem(Context context, Bundle viewParam, Object data, ItemMetaData metaData, int machineType, String machineTypeLabel) {
        super(context, viewParam, data, metaData, machineType, machineTypeLabel);
    }

    @Override
    public void onClick(Context context) {
        CollectorSeriesActivity.start(context, ((SeriesItemData) data).getTitle());
    }

    @Override
    protected void onBindView(ViewHolder holder, int position, int count, boolean isLastItem) {
        SeriesItemData data = (SeriesItemData) this.data;

        holder.setText(R.id.tv_title, data.getIconUrl());
        holder.setText(R.id.tv_collect_progress, buildProgressText(data));
        updateTagIcon((ImageView) holder.findView(R.id.iv_tag), data);

        int collected = data.getRange().first;
        int total = data.getRange().second;

        // The percentage stays 0 unless both counts are positive, which also avoids dividing by
        // zero. It is truncated, so 3 of 8 gives 37.5 and then 37. It is capped at 100 when
        // collected exceeds total.
        int collectPercent = 0;
        if (collected > 0 && total > 0)
            collectPercent = (int) (collected * 100f / total);
        if (collectPercent > 100)
            collectPercent = 100;

        ImageLoader.getInstance().displayImage(data.getSubtitle(), (ImageView) holder.findView(R.id.iv_icon));
        ((ProgressBar) holder.findView(R.id.progress)).setProgress(collectPercent);
        // The divider is hidden only on the last row.
        holder.setVisibility(R.id.divide, (position == count-1 ? View.GONE : View.VISIBLE));
    }

    /**
     * The complete flag needs a positive total that collected matches exactly and takes precedence
     * over the reward flag. A collected count above total does not count as complete. Without
     * either flag the tag is GONE.
     */
    private void updateTagIcon(ImageView view, SeriesItemData data) {
        boolean isFullCollected = false;
        int collected = data.getRange().first;
        int total = data.getRange().second;

        if (total > 0 && collected == total)
            isFullCollected = true;

        if (isFullCollected) {
            view.setVisibility(View.VISIBLE);
            view.setImageResource(R.drawable.collector_corner_flag_complete);
        } else {
            if (data.isHighlighted()) {
                view.setVisibility(View.VISIBLE);
                view.setImageResource(R.drawable.collector_corner_flag_reward);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Collected 5 of 12 gives the prefix followed by "5/12", with only "5" in common_color_4. The
     * span runs from start up to end, exclusive.
     */
    private CharSequence buildProgressText(SeriesItemData data) {
        int collected = data.getRange().first;
        int total = data.getRange().second;

        SpannableStringBuilder progressText = new SpannableStringBuilder();
        progressText.append("已收藏：");

        int start = progressText.length();
        progressText.append(String.valueOf(collected));
        int end = progressText.length();
        progressText.append(String.format("/%s", total));

        int highlightColor = context.getResources().getColor(R.color.common_color_4);
        progressText.setSpan(new ForegroundColorSpan(highlightColor), start, end, SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);

        return progressText;
    }
}
