/*
 * Pager adapter that shows a list of Competition entries as a looping banner, using the same
 * scheme as BaseSlideAdapter: two or more entries report Integer.MAX_VALUE pages and each page
 * index is taken modulo the real count. Each page gets a new CompetitionItemViewHolder whose view
 * is tagged with the holder, added to the container and then filled by
 * CompetitionListItemAdapter.bindCompetition. destroyItem finds the page's view again through that
 * tag.
 */
package com.tencent.qt.sns.activity.info.ex.framework;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.common.log.TLog;
import com.tencent.qt.alg.util.CollectionUtils;
import com.tencent.qt.sns.activity.info.competitions.topic.Competition;
import com.tencent.qt.sns.activity.info.competitions.topic.CompetitionItemViewHolder;
import com.tencent.qt.sns.activity.info.competitions.topic.CompetitionListItemAdapter;
import com.tencent.qt.sns.activity.info.ex.framework.util.AutoScrollPagerAdapter;
import com.tencent.qt.sns.ui.common.util.TimeAnalysisTool;

import java.util.ArrayList;
import java.util.List;

public class CompetitionSlideAdapter extends AutoScrollPagerAdapter {

    /**
     * Uses the same tag text as BaseSlideAdapter, so both adapters log under one tag.
     */
    private static final String logTag = String.format("%s|BaseSlideAdapter", "info");

    private Context context;
    private List<Competition> competitions;

    public CompetitionSlideAdapter(Context context) {
        this.context = context;
        competitions = new ArrayList<Competition>();
    }

    @Override
    public int getRealCount() {
        return competitions.size();
    }

    public Competition getCompetitionAt(int index) {
        if (index < 0 || index >= competitions.size()) {
            return null;
        }

        return competitions.get(index);
    }

    public boolean hasNoItems() {
        return competitions.isEmpty();
    }

    public void setCompetitions(List<Competition> items) {
        this.competitions.clear();
        if (!CollectionUtils.isEmpty(items)) {
            this.competitions.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return object != null && view != null && object.equals(view.getTag());
    }

    @Override
    public int getCount() {
        int count = getRealCount();
        return count > 1 ? Integer.MAX_VALUE : count;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        CompetitionItemViewHolder holder = null;
        // Unlike BaseSlideAdapter, position is overwritten with the real index: page 4 with 3
        // competitions becomes 1.
        position = position % getRealCount();
        Competition competition = getCompetitionAt(position);
        if (competition == null) {
            // A missing competition adds no view and gives the pager null as the page object.
            return null;
        }
        // Measures holder creation under the "reflection" label of TimeAnalysisTool.
        TimeAnalysisTool.begin("reflection");
        holder = new CompetitionItemViewHolder();
        holder.fromSource = "赛程banner";
        TimeAnalysisTool.end("reflection");
        View view = holder.takeView();
        // Tagging the view with the holder is what lets isViewFromObject and destroyItem match
        // this page later.
        view.setTag(holder);

        container.addView(view);
        CompetitionListItemAdapter.bindCompetition(holder, context, competition);
        // 不显示查看人数
        holder.joinNumText.setVisibility(View.GONE);
        return holder;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object child) {
        int count = container.getChildCount();
        // Removes only the first child matching the page's holder, then stops.
        for (int i = 0; i < count; ++i) {
            View view = container.getChildAt(i);
            if (isViewFromObject(view, child)) {
                TLog.log(logTag, String.format("[destroyItem] position=%s, view=%s", position, view));
                container.removeView(view);
                break;
            }
        }
    }
}
