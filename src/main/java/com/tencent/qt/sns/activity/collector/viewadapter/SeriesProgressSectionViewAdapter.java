/*
 * Shows a series' collection-progress section: a point count, a progress bar, a completion tag,
 * and two HTML-formatted lines for progress and collected amount. setData replaces the Data,
 * falling back to DefaultData, which reports zero everywhere, and then refreshes. bindHolder reads
 * the four getters again on every bind.
 */
package com.tencent.qt.sns.activity.collector.viewadapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.ProgressBar;

import com.tencent.dslist.ViewAdapter;
import com.tencent.dslist.ViewHolder;
import com.tencent.qt.sns.R;

/**
 * 收藏进度
 */

public class SeriesProgressSectionViewAdapter extends ViewAdapter {

    /**
     * Defaults to all-zero data so the section can bind before setData is called.
     */
    private Data data = new DefaultData();


    public SeriesProgressSectionViewAdapter(Context context) {
        super(context, R.layout.layout_collector_series_progress_section);
    }

    public void setData(Data data) {
        this.data = (data != null) ? data : new DefaultData();
        refresh();
    }

    @Override
    protected void bindHolder(ViewHolder holder, boolean firstBind) {

        holder.setText(R.id.collection_point_count_view, String.valueOf(data.getCollectionPointCount()));

        // The percent stays 0 unless both progress and total are positive, which avoids dividing
        // by zero. For example, 7 of 20 gives 35, and 25 of 20 computes 125, which is clamped to
        // 100 below.
        int percent = 0;
        if (data.getProgress() > 0 && data.getTotal() > 0) {
            percent = (int) (data.getProgress() * 100.0f / data.getTotal());
        }
        if (percent > 100) {
            percent = 100;
        }
        // The tag only shows at exactly 100, which includes over-full progress that was clamped.
        holder.setVisibility(R.id.iv_tag, percent == 100 ? View.VISIBLE : View.GONE);
        ((ProgressBar)holder.findView(R.id.progress)).setProgress(percent);

        // Prints the raw progress and total, not the clamped percent, so 25 of 20 still displays
        // as 25/20.
        holder.setText(R.id.v_collect_progress,
                Html.fromHtml(String.format("收藏进度：<font color=\"#D95A32\">%d</font>/%d", data.getProgress(), data.getTotal())));

        holder.setText(R.id.tv_collect_count,
                Html.fromHtml(String.format("收藏量：<font color=\"#D95A32\">%d</font>", data.getCollectCount())));
    }

    /**
     * Supplies the numbers for bindHolder; getTotal is the divisor for the bar percent.
     */
    public interface Data {
        /**
         * @return 获取收藏的积分值
         */
        int getCollectionPointCount();

        /**
         * @return 收藏的枪械数目
         */
        int getProgress();

        int getTotal();

        int getCollectCount();
    }

    public static class DefaultData implements Data {

        @Override
        public int getCollectionPointCount() {
            return 0;
        }

        @Override
        public int getProgress() {
            return 0;
        }

        @Override
        public int getTotal() {
            return 0;
        }

        @Override
        public int getCollectCount() {
            return 0;
        }
    }
}
