/*
 * Draws the home-page badge strip by filling a fixed set of ImageView children with badge icon
 * URLs, showing non-highlighted badges at half opacity. The title, divider lines, container and
 * bottom bar are hidden together when there are no badges. Tapping anywhere in the section reports
 * the click and opens the badge group list.
 */
package com.tencent.qt.sns.activity.collector.viewadapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tencent.common.ui.SafeClickListener;
import com.tencent.dslist.ViewAdapter;
import com.tencent.dslist.ViewHolder;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.collector.CollectorBadgeGroupListActivity;
import com.tencent.qt.sns.activity.collector.CollectorCommon;
import com.tencent.qt.sns.activity.collector.CollectorReportHelper;

import java.util.ArrayList;
import java.util.List;

public class HomeBadgeSectionViewAdapter extends ViewAdapter {
    /**
     * Starts with DefaultData so the first bind sees an empty list rather than null.
     */
    private Data data = new DefaultData();

	public HomeBadgeSectionViewAdapter(Context ctx) {
		super(ctx, R.layout.layout_collector_home_badge_section);
	}

    /**
     * A null argument is replaced by DefaultData, which hides the whole section.
     */
    public void setData(Data data) {
        if (data == null) {
            data = new DefaultData();
        }
        this.data = data;
        refresh();
    }

    /**
     * Calls getBadges on each check, and DefaultData builds a fresh empty list every time.
     */
    public boolean hasBadges() {
        return !data.getBadges().isEmpty();
    }

	@Override
	protected void bindHolder(ViewHolder holder, boolean firstCreate) {
        holder.findView(R.id.title_container_view).setVisibility(hasBadges() ? View.VISIBLE : View.GONE);
        holder.findView(R.id.split_line_view).setVisibility(hasBadges() ? View.VISIBLE : View.GONE);

        ViewGroup badgeContainer = (ViewGroup) holder.findView(R.id.badge_container_view);
        badgeContainer.setVisibility(hasBadges() ? View.VISIBLE : View.GONE);

        holder.findView(R.id.split_bar_view).setVisibility(hasBadges() ? View.VISIBLE : View.GONE);

        List<Pair<String, Boolean>> badges = data.getBadges();
        int i = 0;
        // Fills min(childCount, badges.size()) slots. For example, 5 child views and 3 badges show
        // children 0 to 2, and the second loop hides 3 and 4; with 7 badges, only the first 5 are
        // shown.
        for (; i < badgeContainer.getChildCount() && i < badges.size(); i++) {
            ImageView childView = (ImageView) badgeContainer.getChildAt(i);
            childView.setVisibility(View.VISIBLE);
            String url = badges.get(i).first;
            // Pair.second is auto-unboxed here, so each pair must carry a non-null Boolean.
            boolean highlight = badges.get(i).second;
            ImageLoader.getInstance().displayImage(url, childView,
                    CollectorCommon.displayOptionsFor(R.drawable.collector_badge_icon_default));
            childView.setAlpha(highlight ? 1.0f : 0.5f);
        }
        // Continues from where the first loop stopped and hides the unused slots.
        for (; i < badgeContainer.getChildCount(); i++) {
            ((ImageView) badgeContainer.getChildAt(i)).setVisibility(View.GONE);
        }

        // Replaces the root's listener on every bind, so only one click handler is ever attached.
        holder.getRootView().setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClicked(View view) {
                CollectorReportHelper.reportBadgeListClick(CollectorReportHelper.ClickSource.CS_HOME);
                CollectorBadgeGroupListActivity.start(context);
            }
        });
	}

    /**
     * Returns a new empty list on each call, so callers may not rely on getting the same instance
     * back.
     */
    public static class DefaultData implements Data {
        @Override
        @NonNull
        public List<Pair<String, Boolean>> getBadges() {
            return new ArrayList<>();
        }
    }

    public interface Data {
        @NonNull
        List<Pair<String, Boolean>> getBadges();
    }
}
