/*
 * Hosts the map list screen: a title bar, a pager of map list fragments, and a row of four
 * category buttons with selection markers. initLayout injects the annotated views. initData hides
 * the button row, fills the pager from createFragments and keeps the markers in step with the
 * selected page. The static category names and tag icon map are shared with the list fragments,
 * which use the names as request categories and card tags.
 */
package com.tencent.qt.sns.activity.map;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.qt.sns.R;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MapListActivity extends TitleBarActivity {
    /**
     * These four names are the categories MapListAllFragment requests, and also the keys of
     * categoryTagIcons.
     */
    public static final String[] categoryNames = {"团队", "爆破", "个竞", "生化"};
    public static final HashMap<String, Integer> categoryTagIcons = new HashMap<String, Integer>();

    static {
        categoryTagIcons.put("爆破", R.drawable.cf_map_location_tag_1);
        categoryTagIcons.put("个竞", R.drawable.cf_map_location_tag_2);
        categoryTagIcons.put("生化", R.drawable.cf_map_location_tag_3);
        categoryTagIcons.put("团队", R.drawable.cf_map_location_tag_4);
    }

    /**
     * Unknown or null tags fall back to the first tag icon. For example, 生化 maps to
     * cf_map_location_tag_3, and any string not in the map gives cf_map_location_tag_1.
     */
    public static int getTagIconRes(String tag) {
        Integer resId = categoryTagIcons.get(tag);
        return resId != null ? resId : R.drawable.cf_map_location_tag_1;
    }

    @InjectView(R.id.btnMapOption1)
    private TextView optionButton1;
    @InjectView(R.id.btnMapOption2)
    private TextView optionButton2;
    @InjectView(R.id.btnMapOption3)
    private TextView optionButton3;
    @InjectView(R.id.btnMapOption4)
    private TextView optionButton4;
    @InjectView(R.id.iconSelected1)
    private View selectedIcon1;
    @InjectView(R.id.iconSelected2)
    private View selectedIcon2;
    @InjectView(R.id.iconSelected3)
    private View selectedIcon3;
    @InjectView(R.id.iconSelected4)
    private View selectedIcon4;
    @InjectView(R.id.button_group)
    private ViewGroup buttonGroup;
    @InjectView(R.id.viewpager)
    private ViewPager viewPager;
    /**
     * Replaced in initData by the result of createFragments; the adapter keeps the list it is
     * given.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();

    public static void start(Context context) {
        context.startActivity(new Intent(context, MapListActivity.class));
    }

    @Override
    public void initContentView() {
        super.initContentView();
        onInvite();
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
        // Fills the @InjectView fields from this activity's layout. initData dereferences them, so
        // injection has to happen before it runs.
        InjectUtil.injectViews(this, this);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_map_location_list;
    }

    /**
     * Creates a single page, the merged list of all categories; subclasses can return more.
     */
    protected List<Fragment> createFragments() {
        List<Fragment> result = new ArrayList<Fragment>();
        result.add(new MapListAllFragment());
        return result;
    }

    @Override
    protected void initData() {
        super.initData();
        // The category buttons are hidden, because the one page already holds every category.
        buttonGroup.setVisibility(View.GONE);
        fragments = createFragments();
        FragmentManager fragmentManager = super.getSupportFragmentManager();
        MyFragmentAdapter adapter = new MyFragmentAdapter(fragmentManager, fragments);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        // The page listener is attached only after setCurrentItem, so the first marker is set by
        // hand here.
        updateSelectedOption(0);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                updateSelectedOption(i);
            }

        });
        // Buttons one to four request pages 0 to 3, and the resulting page change moves the
        // marker.
        optionButton1.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });
        optionButton2.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });
        optionButton3.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(2);
            }
        });
        optionButton4.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(3);
            }
        });
    }


    @Override
    protected void initTitleViewHeight() {
        super.initTitleViewHeight();
        setTitle("地图点位");
    }

    private void onInvite() {

    }

    /**
     * Clears all four markers and then shows the one for position; a position outside 0 to 3
     * leaves none shown.
     */
    private void updateSelectedOption(int position) {
        selectedIcon1.setVisibility(View.GONE);
        selectedIcon2.setVisibility(View.GONE);
        selectedIcon3.setVisibility(View.GONE);
        selectedIcon4.setVisibility(View.GONE);
        switch (position){
            case 0:
                selectedIcon1.setVisibility(View.VISIBLE);
                break;
            case 1:
                selectedIcon2.setVisibility(View.VISIBLE);
                break;
            case 2:
                selectedIcon3.setVisibility(View.VISIBLE);
                break;
            case 3:
                selectedIcon4.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Serves pages from a fixed fragment list, so the page count and order follow the list
     * exactly.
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
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
