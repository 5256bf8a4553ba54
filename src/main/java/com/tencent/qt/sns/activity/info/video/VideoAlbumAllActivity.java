/*
 * Hosts two VideoAlbumAllFragment pages of one topic in a ViewPager, the first sorted newest and
 * the second most played, with a tab label and indicator for each. start writes the special id and
 * word id into the intent, and initContentView reads them back before the superclass setup runs.
 * The screen finishes when no special id was given. Tapping a tab moves the ViewPager, and every
 * page change, from a tap or a swipe, recolors the tabs through updateTabs.
 */
package com.tencent.qt.sns.activity.info.video;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.tencent.qt.sns.R;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;

import java.util.ArrayList;
import java.util.List;

public class VideoAlbumAllActivity extends TitleBarActivity {
    /**
     * Intent extra keys: start writes them and initContentView reads them back, so both must use
     * the same constants.
     */
    private static final String IKEY_SPECAIL_ID = "IKEY_SPECAIL_ID";
    private static final String IKEY_WROD_ID = "IKEY_WROD_ID";

    @InjectView(id = R.id.viewpager)
    private ViewPager viewPager;

    @InjectView(id = R.id.option_rank_0)
    private TextView newestOption;              //最新
    @InjectView(id = R.id.icon_title_selected_0)
    private View newestIndicator;           //最新
    @InjectView(id = R.id.option_rank_1)
    private TextView mostPlayOption;        //最热
    @InjectView(id = R.id.icon_title_selected_1)
    private View mostPlayIndicator;         //最热

    private List<VideoAlbumAllFragment> fragments = null;
    private String specialId = null;        //专题的ID
    private String wordId = null;         //专题的词ID

    public static void start(Context context, String specialId, String wordId) {
        Intent intent = new Intent(context, VideoAlbumAllActivity.class);
        intent.putExtra(IKEY_SPECAIL_ID, specialId);
        intent.putExtra(IKEY_WROD_ID, wordId);
        context.startActivity(intent);
    }

    @Override
    public void initContentView() {
        Intent intent = getIntent();
        // The extras are read before super.initContentView so that the ids are already in place
        // for any setup it performs.
        specialId = intent.getStringExtra(IKEY_SPECAIL_ID);
        wordId = intent.getStringExtra(IKEY_WROD_ID);
        super.initContentView();

        // A missing special id closes the screen, since both fragments depend on it.
        if (specialId == null) {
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

    @Override
    protected void initLayout() {
        super.initLayout();
        InjectUtil.injectViews(this, this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cf_vdeio_album_all;
    }


    @Override
    protected void initTitle() {
        super.initTitle();
        setTitle("全部视频");
    }

    @Override
    protected void initData() {
        super.initData();

        this.newestOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tab 0 (newest) and tab 1 (most played) map directly to ViewPager positions.
                selectPage(0);
            }
        });

        this.mostPlayOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPage(1);
            }
        });

        //Fragment的初始化
        fragments = new ArrayList<VideoAlbumAllFragment>(2);
        VideoAlbumAllFragment fragment1 = new VideoAlbumAllFragment();
        fragment1.setSpecialId(specialId);
        fragment1.setWordId(wordId);
        fragment1.setOrder(VideoAlbumAllFragment.Order.Newest);
        fragments.add(fragment1);
        VideoAlbumAllFragment fragment2 = new VideoAlbumAllFragment();
        fragment2.setSpecialId(specialId);
        fragment2.setWordId(wordId);
        fragment2.setOrder(VideoAlbumAllFragment.Order.MostPlay);
        fragments.add(fragment2);

        FragmentManager manager = super.getSupportFragmentManager();
        // The adapter serves the prebuilt fragments from this list rather than creating them on
        // demand.
        MyFragmentAdapter adapter = new MyFragmentAdapter(manager, fragments);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        // Called directly because setCurrentItem(0) runs before the page listener is registered,
        // so no onPageSelected reaches updateTabs for the first page.
        updateTabs(0);

        // 页面切换后更新标签的选中状态
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) { }

            @Override
            public void onPageSelected(int i) {
                updateTabs(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) { }
        });
    }

    //选择页面
    private void selectPage(int index) {
        if (viewPager != null) {
            viewPager.setCurrentItem(index);
        }
    }

    private void updateTabs(int index) {
        // Resets both tabs to the normal color with hidden indicators, then highlights the tab
        // matching index. Any index other than 0 or 1 leaves both tabs unselected.
        int norColor = getResources().getColor(R.color.main_tab_text_color_normal);
        int selColor = getResources().getColor(R.color.main_tab_text_sel_color);

        this.newestOption.setTextColor(norColor);
        newestIndicator.setVisibility(View.GONE);
        this.mostPlayOption.setTextColor(norColor);
        this.mostPlayIndicator.setVisibility(View.GONE);

        switch (index) {
            case 0:
                this.newestOption.setTextColor(selColor);
                newestIndicator.setVisibility(View.VISIBLE);
                break;

            case 1:
                this.mostPlayOption.setTextColor(selColor);
                this.mostPlayIndicator.setVisibility(View.VISIBLE);
                break;
        }
    }

    //Fragment的适配器
    public static class MyFragmentAdapter extends FragmentPagerAdapter {
        private List<VideoAlbumAllFragment> fragments;

        public MyFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        public MyFragmentAdapter(FragmentManager fm, List<VideoAlbumAllFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int index) {
            return fragments.get(index);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

}
