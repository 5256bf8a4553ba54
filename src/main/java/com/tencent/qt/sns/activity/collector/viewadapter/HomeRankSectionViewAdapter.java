/*
 * Renders the home rank section: a formatted collection-point count, a styled sentence giving the
 * surpass percentage and the friend rank, and up to as many friend head icons as the layout has
 * slots. setData replaces the source and refreshes the view. DefaultData yields zeros and no
 * heads.
 */
package com.tencent.qt.sns.activity.collector.viewadapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tencent.dslist.ViewAdapter;
import com.tencent.dslist.ViewHolder;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.collector.CollectorCommon;

import java.util.ArrayList;
import java.util.List;

public class HomeRankSectionViewAdapter extends ViewAdapter {
    private Data data = new DefaultData();

	public HomeRankSectionViewAdapter(Context ctx) {
		super(ctx, R.layout.layout_collector_home_rank_section);
	}

    /**
     * A null argument falls back to DefaultData, which gives zero points, 0 %, rank 0 and no head
     * icons.
     */
    public void setData(Data data) {
        if (data == null) {
            data = new DefaultData();
        }
        this.data = data;
        refresh();
    }

	@Override
	protected void bindHolder(ViewHolder holder, boolean firstCreate) {
		holder.setText(R.id.collection_point_count_view,
                CollectorCommon.formatCount(data.getCollectionPoints()));
        holder.setText(R.id.rank_desc_view, buildRankDesc());
        showHeadIcons((ViewGroup) holder.findView(R.id.head_container_view));
	}

    /**
     * Builds the sentence as two fixed text runs, each followed by a number, and records each
     * run's [start, end) so that only the fixed text gets styled. With percent 42 and rank 3, the
     * ranges are (0,2) and (5,13), "42%" fills (2,5) and "3" starts at 13.
     */
    private CharSequence buildRankDesc() {
        List<Pair<Integer, Integer>> colorRanges = new ArrayList<>();
        SpannableStringBuilder builder = new SpannableStringBuilder();

        int start = builder.length();
        builder.append("超越");
        int end = builder.length();
        colorRanges.add(Pair.create(start, end));

        // The doubled %% yields a literal percent sign, so 42 becomes "42%".
        builder.append(String.format("%s%%", data.getSurpassPercent()));

        start = builder.length();
        builder.append("玩家，好友排名第");
        end = builder.length();
        colorRanges.add(Pair.create(start, end));

        builder.append(String.valueOf(data.getRank()));

        int color = context.getResources().getColor(R.color.common_color_1);
        for (Pair<Integer, Integer> range : colorRanges) {
            int s = range.first;
            int e = range.second;
            // Both spans cover only the recorded fixed runs, giving that text the theme colour and
            // a fixed smaller relative size while the numbers keep the default style.
            builder.setSpan(new ForegroundColorSpan(color), s, e, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            builder.setSpan(new RelativeSizeSpan(0.85714287f), s, e, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        return builder;
    }

    /**
     * Fills min(childCount, urls.size()) image slots with head URLs and hides the rest. For
     * example, 4 slots and 2 URLs show slots 0 and 1 and hide slots 2 and 3.
     */
    private void showHeadIcons(ViewGroup parent) {
        List<String> urls = data.getHeadUrls();
        int i = 0;
        for (; i < parent.getChildCount() && i < urls.size(); i++) {
            ImageView childView = (ImageView) parent.getChildAt(i);
            childView.setVisibility(View.VISIBLE);
            String url = urls.get(i);
            ImageLoader.getInstance().displayImage(url, childView,
                    CollectorCommon.displayOptionsFor(R.drawable.collector_head_icon_default));
        }
        for (; i < parent.getChildCount(); i++) {
            ((ImageView) parent.getChildAt(i)).setVisibility(View.GONE);
        }
    }

    /**
     * All counts are zero and the head list is a fresh empty list on each call.
     */
    public static class DefaultData implements Data {
        @Override
        public int getCollectionPoints() {
            return 0;
        }

        @Override
        public int getSurpassPercent() {
            return 0;
        }

        @Override
        public int getRank() {
            return 0;
        }

        @Override
        @NonNull
        public List<String> getHeadUrls() {
            return new ArrayList<>();
        }
    }

    public interface Data {
        int getCollectionPoints();

        int getSurpassPercent();

        int getRank();

        @NonNull
        List<String> getHeadUrls();
    }
}
