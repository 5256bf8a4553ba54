/*
 * Builds a paging carousel of competitions with a page indicator and an auto-scroll helper.
 * createView inflates the layout and wires everything once; setCompetitions later feeds the
 * adapter up to five items and reapplies visibility. The pager and indicator are shown only while
 * the adapter has items, and the "more" text view is hidden on every visibility update. Tapping
 * "more" opens the competition topic page only when a positive topic id was set, and each page
 * change logs the selected item's real index.
 */
package com.tencent.qt.sns.activity.info.ex;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.common.log.TLog;
import com.tencent.common.mta.MtaHelper;
import com.tencent.common.util.NumberUtils;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.competitions.topic.Competition;
import com.tencent.qt.sns.activity.info.competitions.topic.CompetitionTopicActivity;
import com.tencent.qt.sns.activity.info.ex.framework.CompetitionSlideAdapter;
import com.tencent.qt.sns.activity.info.ex.framework.util.AutoScrollPager;
import com.tencent.qt.sns.activity.info.ex.framework.util.BaseViewpager;
import com.tencent.qt.sns.activity.info.ex.framework.util.PageControlView;

import java.util.List;
import java.util.Properties;

public class CFCompetitionSlideViewHolder{
    private Context context;
    private View rootView;
    private CompetitionSlideAdapter adapter;
    private BaseViewpager viewPager;
    private PageControlView pageIndicator;
    private AutoScrollPager autoScrollPager;
    /**
     * Starts at 0, so the "more" click does nothing until setTopicId stores a positive id.
     */
    private int topicId;
    private TextView moreView;

    protected int getLayoutId() {
        return R.layout.layout_info_ads_slide_competition;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    /**
     * Must be called before setCompetitions; until then adapter is null and setCompetitions does
     * nothing. The root is used only for layout parameters because attachToRoot is false, so the
     * caller adds the returned view itself.
     */
    public View createView(Context context, ViewGroup root) {
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(getLayoutId(), root, false);
        initViews(rootView);
        return rootView;
    }

    protected void initViews(View v) {
        viewPager = (BaseViewpager) v.findViewById(R.id.viewpager);
        moreView = (TextView) v.findViewById(R.id.tv_more);
        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ids of zero or below are ignored: no navigation and no event.
                if(topicId > 0) {
                    CompetitionTopicActivity.start(context, NumberUtils.integerToString(topicId), "资讯赛事推广");
                    MtaHelper.traceEvent("资讯_赛程外露_查看专题按钮点击", (Properties) null);
                }
            }
        });
        adapter = new CompetitionSlideAdapter(context);
        pageIndicator = (PageControlView)v.findViewById(R.id.pager_indicator);
        // The helper drives the pager and keeps the indicator in step; the adapter is handed to it
        // rather than set on the pager directly.
        autoScrollPager = new AutoScrollPager(viewPager, pageIndicator);
        autoScrollPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Pager positions can run past the item count, so the modulo maps them back to an
                // item; for example, position 7 with 5 real items gives index 2.
                int index = position % adapter.getRealCount();
                TLog.debug("robin", "index:" + index);
                Properties p = new Properties();
                p.put("index", index);
                MtaHelper.traceEvent("资讯_赛程外露_赛程切换次数", p);
            }
        });
        // Applies visibility for whatever the freshly created adapter holds before any
        // competitions arrive.
        updateVisibility();
    }

    /**
     * The pager and indicator are always shown or hidden together, based on hasNoItems, while
     * moreView is set to GONE every time. Does nothing before initViews has created the adapter.
     */
    protected void updateVisibility() {
        if(adapter != null) {
            pageIndicator.setVisibility(adapter.hasNoItems() ? View.GONE : View.VISIBLE);
            viewPager.setVisibility(adapter.hasNoItems() ? View.GONE : View.VISIBLE);
            moreView.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps at most the first five competitions through a subList view of the caller's list. For
     * example, 8 items pass indices 0 to 4, and 3 items pass all three. A null list is handed to
     * the adapter as null.
     */
    public void setCompetitions(final List<Competition> competitions) {
        try {
            if (adapter != null) {
                if(competitions != null) {
                    adapter.setCompetitions(competitions.subList(0, Math.min(competitions.size(), 5)));
                } else {
                    adapter.setCompetitions(null);
                }
                updateVisibility();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
