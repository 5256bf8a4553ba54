/*
 * Supplies the four lottery tabs to a ViewPager, builds each fragment from its tab label and
 * remembers the FragmentManager tag of each instantiated position. The label list fixes the
 * positions: treasure, rank, exchange, records. LotteryActivity's casts rely on that order.
 * getFragmentAt turns a remembered tag back into the fragment the manager holds, so callers reach
 * the live instance and not a fresh one from getItem.
 */
package com.tencent.qt.sns.lottery;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.tencent.qt.sns.activity.info.PageInfo;
import com.tencent.qt.sns.lottery.rank.LotteryRankFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LotteryAdapter extends FragmentPagerAdapter {

    private List<PageInfo> pages = null;
    private FragmentManager fragmentManager;
    /**
     * Maps a position to its fragment's tag. instantiateItem fills it, and positions the pager has
     * not yet created have no entry.
     */
    private Map<Integer, String> fragmentTags = new HashMap<>();

    public LotteryAdapter(FragmentManager fm) {
        super(fm);
        fragmentManager = fm;
        initPages();
    }

    /**
     * Each label is both the tab title returned by getPageTitle and the key createFragment
     * matches. Reordering this list moves the tabs and breaks the host's position-based casts.
     */
    private void initPages() {

        pages = new ArrayList<>();

        PageInfo pageInfo = new PageInfo();
        pageInfo.value = "宝藏";
        pages.add(pageInfo);

        pageInfo = new PageInfo();
        pageInfo.value = "排行";
        pages.add(pageInfo);

        pageInfo = new PageInfo();
        pageInfo.value = "兑换";
        pages.add(pageInfo);

        pageInfo = new PageInfo();
        pageInfo.value = "记录";
        pages.add(pageInfo);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = createFragment(position);
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super may hand back a fragment the manager already holds, not one from getItem.
        // Recording its tag in either case keeps getFragmentAt pointing at the live instance.
        Object object = super.instantiateItem(container, position);
        if (object instanceof Fragment) {
            String tag = ((Fragment) object).getTag();
            fragmentTags.put(position, tag);
        }
        return object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pages.get(position).value;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    /**
     * Picks the fragment class by exact label match. An empty or unknown label returns null, and
     * so does any exception, such as an out-of-range position, because it is caught and logged.
     */
    private Fragment createFragment(int position) {
        try {
            PageInfo page = pages.get(position);
            if (page == null)
                return null;
            if (TextUtils.isEmpty(page.value))
                return null;

            if (page.value.equals("宝藏")) {
                LotteryFragment fragment = new LotteryFragment();
                Bundle args = new Bundle();
                fragment.setArguments(args);
                // Each page gets its label under the "title" key.
                args.putString("title", page.value.toString());
                return fragment;
            }

            if (page.value.equals("排行")) {
                LotteryRankFragment fragment = new LotteryRankFragment();
                Bundle args = new Bundle();
                fragment.setArguments(args);
                args.putString("title", page.value.toString());
                return fragment;
            }

            if (page.value.equals("兑换")) {
                LotteryExchangeFragment fragment = new LotteryExchangeFragment();
                Bundle args = new Bundle();
                fragment.setArguments(args);
                args.putString("title", page.value.toString());
                return fragment;
            }

            if(page.value.equals("记录")){
                RecordsEntryFragment fragment = new RecordsEntryFragment();
                Bundle args = new Bundle();
                fragment.setArguments(args);
                args.putString("title", page.value.toString());
                return fragment;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public Fragment getFragmentAt(int position) {
        // Null means the page has not been instantiated yet, so callers must check before casting
        // or using it.
        String tag = fragmentTags.get(position);
        if (tag == null)
            return null;
        Fragment fragment =  fragmentManager.findFragmentByTag(tag);
        return fragment;
    }

}
