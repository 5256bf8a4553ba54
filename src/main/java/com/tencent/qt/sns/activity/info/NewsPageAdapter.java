/*
 * Builds the fragment for each tab of the news pager from a list of PageInfo, falling back to five
 * built-in tabs.
 */
package com.tencent.qt.sns.activity.info;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;

import com.tencent.component.base.CFFragment;
import com.tencent.qt.sns.activity.info.event.NewsEventFragment;
import com.tencent.qt.sns.activity.info.video.NewsVideoFragment;

import java.util.ArrayList;
import java.util.List;

public class NewsPageAdapter extends FragmentPagerAdapter {

    /**
     * A private copy of the list passed in, so adding to the caller's list later does not change
     * the tabs.
     */
    private List<PageInfo> pageInfos = null;

    public NewsPageAdapter(FragmentManager fm, List<PageInfo> item) {
        super(fm);
        pageInfos = new ArrayList<PageInfo>();
        if (item != null) {
            pageInfos.addAll(item);
        }
        // 没有传入列表时,使用默认的列表配置
        else {
            addDefaultPages();
        }
    }


    private void addDefaultPages() {

        // value is both the tab title and the key that picks the fragment type; label becomes the
        // fragment's "id" argument.
        PageInfo page;
        page = new PageInfo();
        page.value = "资讯";
        page.label = "8";
        pageInfos.add(page);

        page = new PageInfo();
        page.value = "视频";
        page.label = "2";
        pageInfos.add(page);

        page = new PageInfo();
        page.value = "赛事";
        page.label = "23";
        pageInfos.add(page);

        page = new PageInfo();
        page.value = "活动";
        page.label = "15";
        pageInfos.add(page);

        page = new PageInfo();
        page.value = "图片";
        page.label = "7";
        pageInfos.add(page);

    }

    @Override
    public Fragment getItem(int i) {
        // Can return null when createPageFragment finds no usable entry or catches an exception.
        Fragment fragment = createPageFragment(i);
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pageInfos.get(position).value;
    }

    @Override
    public int getCount() {
        return pageInfos.size();
    }

    private Fragment createPageFragment(int position) {
        CFFragment fragment = null;
        Bundle args;
        try {
            PageInfo pageInfo = pageInfos.get(position);
            // A null entry, or one with an empty value, produces no fragment.
            if (pageInfo != null && !TextUtils.isEmpty(pageInfo.value)) {
                args = new Bundle();
                args.putInt("BaseFragment.BUNDLE_FRAGMENT_INDEX", position);
                // The value text picks the fragment. For example, a "赛事" entry with label "23"
                // gives a NewsGameFragment with id "23" and title "赛事".
                if (pageInfo.value.equals("视频")) {
                    fragment = new NewsVideoFragment();
                    fragment.setArguments(args);
                    args.putString("id", pageInfo.label);
                    // The video tab gets a fixed type of 999 and no title argument.
                    args.putInt("type", 999);
                } else if (pageInfo.value.equals("赛事")) {
                    fragment = new NewsGameFragment();
                    fragment.setArguments(args);
                    args.putString("id", pageInfo.label);
                    args.putString("title", pageInfo.value);
                } else if (pageInfo.value.equals("图片")) {
                    fragment = new ImageNewsFragment();
                    fragment.setArguments(args);
                    // The image tab always gets id "0", whatever its label holds.
                    args.putString("id", "0");
                    args.putString("title", pageInfo.value);
                } else if (pageInfo.value.equals("活动")) {
                    fragment = new NewsEventFragment();
                    fragment.setArguments(args);
                    args.putString("id", pageInfo.label);
                    args.putString("title", pageInfo.value);
                } else {
                    // Any value not matched above falls through to here; the default "资讯" tab,
                    // with label "8", becomes a NewsAdFragment with id "8".
                    fragment = new NewsAdFragment();
                    fragment.setArguments(args);
                    args.putString("id", pageInfo.label);
                    args.putString("title", pageInfo.value);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            fragment = null;
        }
        return fragment;
    }
}
