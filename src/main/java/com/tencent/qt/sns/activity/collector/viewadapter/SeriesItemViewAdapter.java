/*
 * Binds one weapon-series tile in the collector home list from a SeriesItemData. When no data is
 * given it falls back to SeriesItemDefaultData, so binding never reads a null. setData swaps the
 * data and calls refresh. bindHolder then fills the corner flag, the text views and the
 * collected-count line, and applies the picture and quality colours.
 */
package com.tencent.qt.sns.activity.collector.viewadapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;

import com.tencent.dslist.ViewAdapter;
import com.tencent.dslist.ViewHolder;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.collector.CollectorCommon;

public class SeriesItemViewAdapter extends ViewAdapter {
    /**
     * Starts with the default data so that a bind before setData still has a range and flags to
     * read.
     */
    private SeriesItemData data = new SeriesItemDefaultData();

    public SeriesItemViewAdapter(Context context) {
        super(context, R.layout.layout_collector_home_series_list_item);
    }


    public void setData(SeriesItemData data) {
        this.data = (data != null) ? data : new SeriesItemDefaultData();
        refresh();
    }

    @Override
    protected void bindHolder(ViewHolder holder, boolean firstBind) {
        bindCornerFlag((ImageView)holder.findView(R.id.corner_flag_view));
        holder.setText(R.id.title_view, data.getIconUrl());
        holder.setText(R.id.count_view, buildCollectedText());
        holder.setVisibility(R.id.hero_flag_view, View.GONE);
        bindQualityLevel(holder, firstBind);
    }

    /**
     * The complete flag wins over the reward flag. A range of (5, 5) shows complete even when
     * highlighted. A range of (3, 5) falls through to the highlight check. A range of (0, 0) shows
     * no flag unless highlighted, because max must be positive.
     */
    private void bindCornerFlag(ImageView view) {
        int min = data.getRange().first;
        int max = data.getRange().second;
        if (max > 0 && min == max) {
            view.setVisibility(View.VISIBLE);
            view.setImageResource(R.drawable.collector_corner_flag_complete);
        } else if (data.isHighlighted()) {
            view.setVisibility(View.VISIBLE);
            view.setImageResource(R.drawable.collector_corner_flag_reward);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * @return 枪械系列已收藏
     */
    private CharSequence buildCollectedText() {
        // Reads the range's first as the collected count and its second as the total. For (3, 12)
        // the text reads 已收藏：3/12, with only the 3 coloured.
        int collectCount = data.getRange().first;
        int totalCount = data.getRange().second;
        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append("已收藏：");
        int start = sb.length();
        sb.append(String.valueOf(collectCount));
        int end = sb.length();
        sb.append(String.format("/%s", totalCount));
        final int data_color = context.getResources().getColor(R.color.common_color_4);

        // start and end bracket just the collected digits, so the colour span covers the count but
        // not the slash or the total.
        sb.setSpan(new ForegroundColorSpan(data_color), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        return sb;
    }

    private void bindQualityLevel(ViewHolder holder, boolean firstBind) {
        // Every tile bound here uses the same quality-level show data. It supplies the logo, both
        // container colours, and the warehouse logo resource from which the image display options
        // are built.
        CollectorCommon.QualityLevelShowData showData = CollectorCommon.getQualityLevelShowData(0);
        ImageLoader.getInstance().displayImage(data.getSubtitle(), (ImageView) holder.findView(R.id.pic_view),
                CollectorCommon.displayOptionsFor(showData.warehouseLogoRes)
        );
        holder.setImageResource(R.id.bottom_cf_logo_view, showData.logoRes);
        holder.setBackgroundColor(R.id.top_container_view,showData.getTopBgColor(context));
        holder.setBackgroundColor(R.id.bottom_container_view,showData.getBgColor(context));
    }
}
