/*
 * Shows a tabbed video list for one category. The launch extras pick a type and an optional
 * sub-type, and the category list is fetched through VideoProfile: a cached copy is used at once,
 * then the callback result. showCategories finds the category whose id equals type and hands it to
 * selectCategory. selectCategory turns that category's sub-categories, with an added leading "全部"
 * tab, into pager tabs, and it builds them only once because it stores the tab list in the
 * categories field. Page changes go through selectPage, which keeps subType in step with the
 * visible tab and reports a tab-click event.
 */
package com.tencent.qt.sns.activity.info.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.tencent.common.mta.MtaHelper;
import com.tencent.component.base.ui.indicator.TabPageIndicator;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.CommonCallback;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.views.QTProgressDialog;

import java.util.List;
import java.util.Properties;

public class VideoListActivity extends TitleBarActivity {

    private int type = -1;
    private int subType = -1;

    private List<VideoCategory> categories = null;

    private VideoProfile profile = new VideoProfile();

    /**
     * A positive sort index marks a sub-category: the sort index becomes the type and the id
     * becomes the sub-type. Otherwise the id is the type and -1 means no sub-type; for example
     * sortIndex 3 with id 12 starts the list with type 3 and sub-type 12.
     */
    public static void startWithCategory(Context context, VideoCategory category) {
        int type, subType;
        if (category.getSortIndex() > 0) {
            type = category.getSortIndex();
            subType = category.getId();
        } else {
            type = category.getId();
            subType = -1;
        }
        VideoListActivity.start(context, type, subType);
    }

    public static void start(Context context, int type, int subType) {
        Intent intent = new Intent(context, VideoListActivity.class);
        intent.putExtra("type", type);
        // The sub-type travels under the key "p2", which onPrepare reads back under the same key.
        intent.putExtra("p2", subType);
        context.startActivity(intent);
    }

    String title;

    @Override
    protected void onPrepare(Bundle savedInstanceState) {
        super.onPrepare(savedInstanceState);
        // -1 is the default when the extra is absent, and initContentView treats it as no type.
        type = getIntent().getIntExtra("type", -1);
        subType = getIntent().getIntExtra("p2", -1);
        // The title extra is not set by start, so it is often empty and the category name is used
        // instead.
        title = getIntent().getStringExtra("title");
    }

    @Override
    public void initContentView() {
        super.initContentView();

        // Without a type no category can be matched, so the activity closes.
        if (type == -1) {
            finish();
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

    @InjectView(viewId = R.id.viewpager)
    private ViewPager viewPager;
    @InjectView(viewId = R.id.news_tab_top)
    private TabPageIndicator tabIndicator;
    @InjectView(viewId = R.id.divider)
    private View divider;

    @Override
    protected void initLayout() {
        super.initLayout();
        // Fills the @InjectView fields viewPager, tabIndicator and divider; they stay null until
        // this runs, and initData dereferences them.
        InjectUtil.injectViews(this, this);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_cf_vdeio_list;
    }

    @Override
    protected void initData() {
        super.initData();
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }

        tabIndicator.setTabMargin(null, 0, null, 0);
        loadCategories();
    }

    private void loadCategories() {
        showProgressDialog();
        hideEmptyView();
        divider.setVisibility(View.GONE);
        // fetchCategories may return a cached list right away and later call back with fresh data,
        // so both paths below can show categories.
        List<VideoCategory> cache = profile.fetchCategories(new CommonCallback<List<VideoCategory>>() {
            @Override
            public void onResult(boolean userCenter, List<VideoCategory> result) {
                dismissProgressDialog();
                // A null result empties the screen only when nothing was shown before, so a failed
                // refresh keeps tabs already built from the cache.
                if (result != null) {
                    showCategories(result);
                } else if (categories == null || categories.size() == 0) {
                    // 显示空
                    showEmptyView();
                    divider.setVisibility(View.GONE);
                }
            }
        });

        // The cache is used only while no tabs exist yet; because selectCategory ignores calls
        // once categories is set, a later callback result does not rebuild the pager.
        if (cache != null && cache.size() > 0 && (categories == null || categories.size() == 0)) {
            dismissProgressDialog();
            showCategories(cache);
        }
    }


    /**
     * The parameter shadows the categories field, which is only assigned in selectCategory. With
     * no category whose id equals type, the divider is shown but no tabs are built.
     */
    private void showCategories(List<VideoCategory> categories) {
        if (categories == null || categories.size() == 0) {
            showEmptyView();
            divider.setVisibility(View.GONE);
        } else {
            hideEmptyView();
            divider.setVisibility(View.VISIBLE);
        }
        if (categories != null) {
            for (VideoCategory cat: categories) {
                if (cat.getId() == type) {
                    selectCategory(cat);
                    return;
                }
            }
        }
    }


    private QTProgressDialog progressDialog = null;

    private FragmentManager fragmentManager;
    private String typeName;

    private VideoListPageAdapter pageAdapter = null;
    private void selectCategory(VideoCategory v) {
        // The categories field acts as a built-once flag: after the first call it holds the tab
        // list and later calls do nothing.
        if (categories == null && v != null) {
            if (!TextUtils.isEmpty(v.getName())) {
                typeName = v.getName();
            }
            // The synthetic first tab carries the parent id as its sort index and -1 as its id, so
            // selecting it sets subType to -1, the same value start uses for no sub-type.
            VideoCategory all = new VideoCategory();
            all.setName("全部");
            all.setSortIndex(v.getId());
            all.setId(-1);
            // This inserts into the category's own sub-category list, and the tab list is that
            // same list object.
            v.getSubCategories().add(0, all);
            categories = v.getSubCategories();
            if (TextUtils.isEmpty(title)) {
                setTitle(v.getName());
            }
            categoryTitle = v.getName();
            int defaultIndex = 0;
            // Picks the tab whose id equals the requested sub-type; with no match index 0 stays.
            // subType -1 matches the "全部" tab at index 0. For example sub-type 12 among ids [-1,
            // 5, 12] gives index 2.
            for (int i=0; i<categories.size(); ++i) {
                VideoCategory sv = categories.get(i);
                if (subType == sv.getId()) {
                    defaultIndex = i;
                }
            }
            fragmentManager = super.getSupportFragmentManager();
            pageAdapter = new VideoListPageAdapter(fragmentManager, type, categories);
            pageAdapter.setTypeName(typeName);
            viewPager.setAdapter(pageAdapter);
            tabIndicator.setViewPager(viewPager);
            // Both swipes and tab taps reach selectPage through this listener.
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i2) {
                }

                @Override
                public void onPageSelected(int i) {
                    selectPage(i);
                }

                @Override
                public void onPageScrollStateChanged(int i) {
                }
            });
            // selectPage is also called directly, so the starting tab is selected and reported
            // even if the pager raises no page-change event for it.
            viewPager.setCurrentItem(defaultIndex);
            selectPage(defaultIndex);
        }
    }

    private void selectPage(int index) {
        // Needs categories set by selectCategory; subType always follows the visible tab.
        subType = categories.get(index).getId();
        if (tabIndicator != null && pageAdapter != null) {
            // Any error while moving the indicator or reporting is swallowed, so the tab switch
            // goes on without the report.
            try {
                tabIndicator.setCurrentItem(index);
                CharSequence cs = pageAdapter.getPageTitle(index);
                String tabTitle = cs.toString();
                reportTabClick(categoryTitle, tabTitle);
            } catch (Throwable e) {

            }
        }
    }

    /**
     * selectCategory replaces this with the parent category's name before the first report.
     */
    private String categoryTitle = "unkonw";
    private void reportTabClick(String categroy, String tabTitle) {
        Properties attributes = new Properties();
        // The event property joins category and tab name with a hyphen, such as the parent name
        // followed by "-全部".
        attributes.put("type", categroy + "-" + tabTitle);
        MtaHelper.traceEvent("视频分类页TAB点击", attributes);
    }


    @ContentView(layoutId = R.layout.listitem_category_tab)
    public static class DataViewHolder extends BaseViewHolder {
    }

    /**
     * Pages over a fixed fragment list. The one-argument constructor leaves the list null, so
     * getItem and getCount need the two-argument one.
     */
    public static class MyFragmentAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        public MyFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        public MyFragmentAdapter(FragmentManager fm) {
            super(fm);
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
}
