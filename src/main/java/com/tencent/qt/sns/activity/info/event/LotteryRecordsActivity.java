/*
 * Shows two swipeable pages of lottery history under a pair of tab labels: results from
 * LotteryRecordsFragment at position 0 and chances from AchievementFragment at position 1. Tab
 * clicks move the ViewPager, and page changes call updateTabs. This way the tab marker, the text
 * colors and the analytics event follow both swipes and taps. initData depends on the views that
 * initLayout binds through the annotations.
 */
package com.tencent.qt.sns.activity.info.event;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.common.mta.MtaHelper;
import com.tencent.component.base.CFFragment;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class LotteryRecordsActivity extends TitleBarActivity {

    private LotteryPagerAdapter pagerAdapter;

    @InjectView(viewId = R.id.tab_results)
    private TextView resultsTab;
    @InjectView(viewId = R.id.tab_chances)
    private TextView chancesTab;
    @InjectView(viewId = R.id.icon_title_selected_0)
    private ImageView resultsIcon;
    @InjectView(viewId = R.id.icon_title_selected_1)
    private ImageView chancesIcon;
    @InjectView(viewId = R.id.viewpager)
    private ViewPager viewPager;

    /**
     * Launches with no extras; the pages take no arguments from the intent.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, LotteryRecordsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        // Fills the @InjectView fields from the inflated layout; initData dereferences them, so
        // they must be bound before it runs.
        InjectUtil.injectViews(this, this);
    }

    @Override
    protected void initData() {
        super.initData();
        setTitle("记录");

        pagerAdapter = new LotteryPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // The page listener is attached after the adapter, so the first page's tab state and event
        // are applied by hand here.
        updateTabs(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                updateTabs(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        resultsTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tab indexes match the adapter: 0 is results, 1 is chances.
                viewPager.setCurrentItem(0);
            }
        });

        chancesTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lottery_records;
    }

    /**
     * Shows the marker under the selected tab, colors that tab with the coin color and the other
     * gray, then sends a page-visit event whose "tab" property names the page. Any index other
     * than 0 or 1 changes no views and sends an empty tab name.
     */
    private void updateTabs(int currentItem) {
        String page = "";
        if (currentItem == 0) {
            // 抽奖结果
            resultsIcon.setVisibility(View.VISIBLE);
            chancesIcon.setVisibility(View.GONE);
            resultsTab.setTextColor(getResources().getColor(R.color.text_normal_coin));
            chancesTab.setTextColor(getResources().getColor(R.color.text_normal_gray));
            page = "抽奖记录";
        } else if (currentItem == 1) {
            // 抽奖机会
            resultsIcon.setVisibility(View.GONE);
            chancesIcon.setVisibility(View.VISIBLE);
            resultsTab.setTextColor(getResources().getColor(R.color.text_normal_gray));
            chancesTab.setTextColor(getResources().getColor(R.color.text_normal_coin));
            page = "抽奖机会";
        }

        Properties p = new Properties();
        p.put("tab", page);
        MtaHelper.traceEvent("记录页面访问", p);
    }

    /**
     * Fixed two-page adapter; FragmentPagerAdapter keeps the fragments it creates in the
     * FragmentManager and only asks getItem for a position that has none yet.
     */
    static class LotteryPagerAdapter extends FragmentPagerAdapter {
        /**
         * Maps each position to the tag of the fragment last instantiated there, overwritten when
         * that position is instantiated again.
         */
        private Map<Integer, String> fragmentTags = new HashMap<Integer, String>();

        public LotteryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return createFragment(i);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass either reattaches an existing fragment found by its tag or builds one
            // through getItem.
            Object obj = super.instantiateItem(container, position);
            if (obj instanceof Fragment) {
                Fragment f = (Fragment) obj;
                String tag = f.getTag();
                fragmentTags.put(position, tag);
            }

            return obj;
        }

        /**
         * Each page gets an empty argument bundle; any position besides 0 or 1, or an exception
         * while constructing, yields null.
         */
        private Fragment createFragment(int position) {
            try {
                if (position == 0) {
                    CFFragment fragment = new LotteryRecordsFragment();
                    Bundle args = new Bundle();
                    fragment.setArguments(args);
                    return fragment;
                } else if (position == 1) {
                    CFFragment fragment = new AchievementFragment();
                    Bundle args = new Bundle();
                    fragment.setArguments(args);
                    return fragment;
                }
            } catch (Exception exc) {
                exc.printStackTrace();
            }

            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions outside 0 and 1 get an empty title.
            String title = "";
            switch (position) {
                case 0:
                    title = "抽奖结果";
                    break;
                case 1:
                    title = "抽奖机会";
                    break;
            }

            return title;
        }
    }

}
