/*
 * Shows a two-page guess ranking, month first and all second, whose header tabs follow the page in
 * the ViewPager. setupContent hides both tip labels and attaches an adapter that builds each page
 * as a RankPageFragment with argument "type" 1 or 2. It routes both swipes and tab taps into
 * updateTabs. setClearTips uses the same numbering, 1 for the month header and 2 for the all
 * header. setupContent relies on the view fields that InjectUtil.injectViews fills in
 * onContentViewCreated.
 */
package com.tencent.qt.sns.activity.info.competitions.topic.guess;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.common.mta.MtaHelper;
import com.tencent.component.base.CFFragment;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;

import java.util.Properties;

/**
 * 竞猜排行榜：月榜与总榜两页
 */
public class GuessRankFragment extends CFFragment {

    /**
     * The injected view fields stay null until InjectUtil.injectViews runs in
     * onContentViewCreated.
     */
    @InjectView(viewId = R.id.tab_month)
    TextView monthTab;

    @InjectView(viewId = R.id.tab_all)
    TextView allTab;

    @InjectView(viewId = R.id.viewpager)
    ViewPager viewPager;

    @InjectView(viewId = R.id.tab_select_0)
    ImageView monthTabIcon;

    @InjectView(viewId = R.id.tab_select_1)
    ImageView allTabIcon;

    @InjectView(viewId = R.id.tv_clear_tips)
    TextView monthClearTips;

    @InjectView(viewId = R.id.tv_clear_tips_all)
    TextView allClearTips;

    @InjectView(viewId = R.id.ll_month)
    LinearLayout monthLayout;

    @InjectView(viewId = R.id.ll_all)
    LinearLayout allLayout;

    /**
     * Created in setupContent; it holds the two page fragments under the child FragmentManager.
     */
    RankPagerAdapter pagerAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_guess_rank;
    }

    @Override
    protected void onContentViewCreated(View contentView) {
        InjectUtil.injectViews(this, contentView);

    }

    @Override
    protected void setupContent() {
        super.setupContent();

        // Both tips start hidden; only a later setClearTips call with non-empty text shows one.
        monthClearTips.setVisibility(View.GONE);
        allClearTips.setVisibility(View.GONE);

        pagerAdapter = new RankPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Fires for swipes and for setCurrentItem calls that change the page, so the tab
            // colors and the trace event follow every page change.
            @Override
            public void onPageSelected(int position) {
                updateTabs(position);
            }
        });
        // 默认月榜
        viewPager.setCurrentItem(0);

        monthLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the month page is already shown, setCurrentItem would not change the page and
                // onPageSelected would not fire, so updateTabs is called directly and the tap is
                // still traced; otherwise the page change reaches updateTabs through the listener.
                if (viewPager.getCurrentItem() == 0) {
                    updateTabs(0);
                } else {
                    viewPager.setCurrentItem(0);
                }
            }
        });

        // Same logic as the month tab, for page index 1.
        allLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewPager.getCurrentItem() == 1) {
                    updateTabs(1);
                } else {
                    viewPager.setCurrentItem(1);
                }
            }
        });

    }

    /**
     * 设置title上的说明
     */
    protected void setClearTips(int type, String tips) {
        // Type 1 targets the month label and type 2 the all label; other types change nothing.
        // Null or empty tips hide the label, and any other text is wrapped in parentheses, so
        // "abc" shows as "(abc)".
        if (TextUtils.isEmpty(tips)) {
            if (type == 1) {
                monthClearTips.setVisibility(View.GONE);
            } else if (type == 2) {
                allClearTips.setVisibility(View.GONE);
            }
        } else {
            if (type == 1) {
                monthClearTips.setText(String.format("(%s)", tips));
                monthClearTips.setVisibility(View.VISIBLE);
            } else if (type == 2) {
                allClearTips.setText(String.format("(%s)", tips));
                allClearTips.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Index 0 puts the month text and tips in dark orange with the selected icon and grays the all
     * tab; index 1 does the reverse; any other index does nothing. Each call also sends one MTA
     * trace event, so repeated taps on the current tab are counted too.
     */
    private void updateTabs(int index) {
        if (index == 0) {
            allTab.setTextColor(getResources().getColor(R.color.lottery_text_gray));
            monthTab.setTextColor(getResources().getColor(R.color.lottery_text_dark_orange));
            monthClearTips.setTextColor(getResources().getColor(R.color.lottery_text_dark_orange));
            allClearTips.setTextColor(getResources().getColor(R.color.lottery_text_gray));
            monthTabIcon.setBackgroundResource(R.drawable.tab_sel_gray);
            allTabIcon.setBackgroundResource(R.drawable.tab_unsel_gray);
            MtaHelper.traceEvent("竞猜大厅-月榜点击次数", (Properties) null);
        } else if (index == 1) {
            allTab.setTextColor(getResources().getColor(R.color.lottery_text_dark_orange));
            monthTab.setTextColor(getResources().getColor(R.color.lottery_text_gray));
            allTabIcon.setBackgroundResource(R.drawable.tab_sel_gray);
            monthTabIcon.setBackgroundResource(R.drawable.tab_unsel_gray);
            monthClearTips.setTextColor(getResources().getColor(R.color.lottery_text_gray));
            allClearTips.setTextColor(getResources().getColor(R.color.lottery_text_dark_orange));
            MtaHelper.traceEvent("竞猜大厅-总榜点击次数", (Properties) null);
        }
    }

    /**
     * Static, so it holds no reference to the enclosing fragment; getCount fixes the pager at two
     * pages.
     */
    static class RankPagerAdapter extends FragmentPagerAdapter {

        public RankPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            return createPage(position);
        }

        @Override
        public int getCount() {
            return 2;
        }

        /**
         * Position 0 gives a page with type 1 (month) and position 1 gives type 2 (all), the same
         * numbers setClearTips uses. Any other position, or an exception while building the page,
         * returns null; getCount keeps the pager to positions 0 and 1.
         */
        private Fragment createPage(int pos) {
            try {
                if (pos == 0) {
                    Fragment fragment = new RankPageFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 1);
                    fragment.setArguments(bundle);
                    return fragment;
                } else if (pos == 1) {
                    Fragment fragment = new RankPageFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 2);
                    fragment.setArguments(bundle);
                    return fragment;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

    }

}
