/*
 * Shows video rankings as three swipeable pages with a tab strip above them. The pager and tabs
 * stay hidden until the first rank data arrives, and loading starts 200 ms after the content view
 * is set up. loadRanks asks VideoProfile for an array of three video lists and hands list i to
 * fragment i through showRanks. The pager, the tab clicks and each fragment's pull-to-refresh all
 * feed the same loadRanks path, and updateTabs keeps the highlighted tab in step with the current
 * page.
 */
package com.tencent.qt.sns.activity.info.video;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.common.mta.MtaHelper;
import com.tencent.common.thread.MainLooper;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.NewsVideo;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.ui.common.util.CommonCallback;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class VideoRankActivity extends TitleBarActivity {

    /**
     * Index i of this array is the title reported when tab i is tapped, and page i of the pager;
     * the order must match the fragments list and the rank array.
     */
    private static final String [] TAB_TITLES = new String[] {"今日排行", "本周排行", "本月排行"};

    /**
     * Stays null until initData builds the three pages, so code that may run earlier must
     * null-check it.
     */
    private List<VideoRankFragment> fragments = null;
    /**
     * Source of rank data; loadRanks is its only caller here.
     */
    private VideoProfile profile = new VideoProfile();



    @InjectView(viewId = R.id.viewpager)
    private ViewPager viewPager;


    public static void start(Context context) {
        Intent intent = new Intent(context, VideoRankActivity.class);
        context.startActivity(intent);
    }


    @Override
    public void initContentView() {
        super.initContentView();

        // 初始化数据
        {
            // Both are hidden until showRanks has data, so an empty pager and tab strip are never
            // shown.
            viewPager.setVisibility(View.GONE);
            buttonGroup.setVisibility(View.GONE);
            // The first load is posted 200 ms later on the main looper instead of running inline
            // during content setup.
            MainLooper.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadRanks();
                }
            }, 200);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }



    @Override
    protected void initLayout() {
        super.initLayout();

        // Fills every @InjectView field of this activity, including the tab views declared further
        // down; initContentView and initData dereference them, so they must run after this.
        InjectUtil.injectViews(this, this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cf_vdeio_rank;
    }


    @InjectView(viewId = R.id.button_group)
    private ViewGroup buttonGroup;

    @InjectView(viewId = R.id.option_rank_0)
    private TextView rankTab0;
    @InjectView(viewId = R.id.icon_title_selected_0)
    private View rankSelected0;

    @InjectView(viewId = R.id.option_rank_1)
    private TextView rankTab1;
    @InjectView(viewId = R.id.icon_title_selected_1)
    private View rankSelected1;

    @InjectView(viewId = R.id.option_rank_2)
    private TextView rankTab2;
    @InjectView(viewId = R.id.icon_title_selected_2)
    private View rankSelected2;


    @Override
    protected void initTitleViewHeight() {
        super.initTitleViewHeight();

        setTitle("视频排行");
    }

    @Override
    protected void initData() {
        super.initData();

        rankTab0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(0);
            }
        });
        rankTab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1);
            }
        });
        rankTab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(2);
            }
        });

        // Three identical pages; position in this list, not fragment state, decides which rank
        // each one shows.
        fragments = new ArrayList<VideoRankFragment>(3);
        fragments.add(new VideoRankFragment());
        fragments.add(new VideoRankFragment());
        fragments.add(new VideoRankFragment());

        // One listener shared by all pages: a pull-down on any page reloads all three ranks.
        VideoRankFragment.OnRefreshListener refreshListener = new VideoRankFragment.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadRanks();
            }
        };

        // The empty view's refresh button hides itself before reloading, so a failing reload can
        // show it again through loadRanks.
        showEmptyAction("刷新", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideEmptyView();
                loadRanks();
            }
        });
        for (VideoRankFragment fragment : fragments) {
            fragment.setRefreshListener(refreshListener);
        }

        FragmentManager fm = super.getSupportFragmentManager();

        MyFragmentAdapter mAdapter = new MyFragmentAdapter(fm, fragments);
        viewPager.setAdapter(mAdapter);
        viewPager.setCurrentItem(0);

        // The page-change listener is attached only after the initial setCurrentItem, so the first
        // highlight is applied by hand here.
        updateTabs(0);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                updateTabs(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }


    /**
     * Moving the pager fires onPageSelected, which restyles the tabs; this method only adds the
     * analytics report, e.g. index 2 reports TAB_TITLES[2].
     */
    private void selectTab(int index) {
        if (viewPager != null) {
            viewPager.setCurrentItem(index);
            reportTab(TAB_TITLES[index]);
        }
    }


    /**
     * Analytics failures are swallowed so a tab tap still switches pages.
     */
    private void reportTab(String type) {
        try {
            Properties properties = new Properties();
            properties.put("type", type);
            MtaHelper.traceEvent("视频排行TAB点击", properties);
        } catch (Exception e) {
        }
    }

    /**
     * When fetchRankList returns a non-null array, it is shown at once without waiting for the
     * callback. The callback shows its own result later, or the empty view when it gets null, and
     * in both cases ends every page's pull-to-refresh spinner.
     */
    private void loadRanks() {
        showProgressDialog();

        ArrayList<NewsVideo>[] ranks = profile.fetchRankList(new CommonCallback<ArrayList<NewsVideo>[]>() {
            @Override
            public void onResult(boolean succ, ArrayList<NewsVideo>[] ranks) {
                dismissProgressDialog();
                if (ranks != null) {
                    showRanks(ranks);
                } else {
                    showEmptyView();
                }
                stopFragmentRefresh();
            }
        });

        // The spinner is dismissed here only for the direct result; the callback dismisses it for
        // the asynchronous one.
        if (ranks != null) {

            dismissProgressDialog();
            showRanks(ranks);
        }
    }

    /**
     * Expects an array of at least three lists, ordered like TAB_TITLES; a shorter array throws on
     * the missing index.
     */
    private void showRanks(ArrayList<NewsVideo>[] ranks) {
        viewPager.setVisibility(View.VISIBLE);
        buttonGroup.setVisibility(View.VISIBLE);
        fragments.get(0).setVideos(ranks[0]);
        fragments.get(1).setVideos(ranks[1]);
        fragments.get(2).setVideos(ranks[2]);
    }

    /**
     * fragments is null before initData, so a callback arriving that early does nothing.
     */
    protected void stopFragmentRefresh() {
        if (fragments != null) {
            for (VideoRankFragment fragment : fragments) {
                fragment.stopRefresh();
            }
        }
    }

    /**
     * Page i is simply fragments.get(i) and the page count is the list size, so the pager shows
     * exactly the instances the activity fills with setVideos.
     */
    public static class MyFragmentAdapter extends FragmentPagerAdapter {
        private List<VideoRankFragment> fragments;

        public MyFragmentAdapter(FragmentManager fm,
                                 List<VideoRankFragment> fragments) {
            super(fm);
            this.fragments = fragments;

        }

        public MyFragmentAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }


        @Override
        public int getCount() {
            return fragments.size();
        }


    }


    /**
     * Resets all three tabs to the normal color with no indicator, then marks only the given
     * index; e.g. index 1 colors rankTab1 and shows rankSelected1. An index outside 0 to 2 leaves
     * every tab unmarked.
     */
    private void updateTabs(int index) {
        int textColor = getResources().getColor(R.color.main_tab_text_color_normal);
        int textColorSel = getResources().getColor(R.color.main_tab_text_sel_color);

        rankTab0.setTextColor(textColor);
        rankSelected0.setVisibility(View.GONE);

        rankTab1.setTextColor(textColor);
        rankSelected1.setVisibility(View.GONE);

        rankTab2.setTextColor(textColor);
        rankSelected2.setVisibility(View.GONE);

        // 高亮当前选中的TAB
        switch (index) {
            case 0:
                rankTab0.setTextColor(textColorSel);
                rankSelected0.setVisibility(View.VISIBLE);
                break;
            case 1:
                rankTab1.setTextColor(textColorSel);
                rankSelected1.setVisibility(View.VISIBLE);
                break;
            case 2:
                rankTab2.setTextColor(textColorSel);
                rankSelected2.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }
}
