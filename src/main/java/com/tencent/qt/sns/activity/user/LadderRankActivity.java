/*
 * Shows ladder rank tiers on a titled screen whose ViewPager holds one page fragment. Before the
 * base content setup runs, an AsyncTask reads all ranks and groups them by type, with a null
 * header first in each list. On the main thread it then hands each type's list to the page at that
 * type's ordinal. After delivery it shows a network error notice if the network is unreachable.
 */
package com.tencent.qt.sns.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.tencent.qt.base.net.NetworkHelper;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.db.card.LadderRank;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qtcf.step.CFContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class LadderRankActivity extends TitleBarActivity {
    /**
     * showRanks indexes this list by each LadderRank.Type ordinal, so page order follows the enum
     * order.
     */
    private List<LadderRankPageFragment> pageFragments = new ArrayList<LadderRankPageFragment>();
    @InjectView(viewId = R.id.viewpager)
    private ViewPager viewPager;

    public static void launch(Context context) {
        Intent intent = new Intent(context, LadderRankActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void initContentView() {
        // Loading starts before the base content setup; pages receive the data only later, in
        // onPostExecute on the main thread.
        new LadderRankLoadTask().execute();
        super.initContentView();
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
        // Fills @InjectView fields such as viewPager from the inflated layout; initData
        // dereferences viewPager.
        InjectUtil.injectViews(this, this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ladder_rank;
    }

    @Override
    protected void initTitleViewHeight() {
        super.initTitleViewHeight();
        setTitle("段位详情");
    }

    @Override
    protected void initData() {
        super.initData();
        // Cleared first so that a repeated initData does not append duplicate pages.
        pageFragments.clear();
        pageFragments.add(new LadderRankPageFragment());

        FragmentManager fm = super.getSupportFragmentManager();
        MyFragmentAdapter adapter = new MyFragmentAdapter(fm, pageFragments);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        // The listener is attached after setCurrentItem, so page 0 is selected by hand here.
        selectPage(0);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                selectPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        onInvite();
    }

    private void onInvite() {
    }

    private void selectPage(int page) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Hands out fragments by position from the list given to the two-argument constructor, keeping
     * that list by reference.
     */
    public static class MyFragmentAdapter extends FragmentPagerAdapter {
        private List<LadderRankPageFragment> fragments;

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

        public MyFragmentAdapter(FragmentManager fm, List<LadderRankPageFragment> list) {
            super(fm);
            fragments = list;
        }
    }

    /**
     * Builds the grouped map on a background thread and passes it to showRanks on the main thread;
     * as an inner class it reaches pageFragments directly.
     */
    private class LadderRankLoadTask extends AsyncTask<Void, Void, Map<LadderRank.Type, List<LadderRank>>> {
        @Override
        protected Map<LadderRank.Type, List<LadderRank>> doInBackground(Void... params) {
            return loadRanks(params);
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(Map<LadderRank.Type, List<LadderRank>> types) {
            showRanks(types);
        }

        protected Map<LadderRank.Type, List<LadderRank>> loadRanks(Void... params) {
            List<LadderRank> ranks = LadderRank.loadRanks(CFContext.getContext());
            Map<LadderRank.Type, List<LadderRank>> result = new HashMap<LadderRank.Type, List<LadderRank>>();
            // 每种类型的列表首项为null，作为表头
            for (LadderRank.Type t : LadderRank.Type.values()) {
                List<LadderRank> value = new Vector<LadderRank>();
                value.add(null);
                result.put(t, value);
            }

            // Each rank is appended after its type's null header in load order; e.g. ranks A then
            // B of one type give [null, A, B].
            for (LadderRank rank : ranks) {
                List<LadderRank> value = result.get(rank.getType());
                value.add(rank);
            }
            return result;
        }

        protected void showRanks(Map<LadderRank.Type, List<LadderRank>> result) {
            for (LadderRank.Type t : LadderRank.Type.values()) {
                List<LadderRank> value = result.get(t);
                LadderRankPageFragment pageFragment = pageFragments.get(t.ordinal());
                pageFragment.setRanks(value);
            }
            // The network check runs after the pages are filled, so ranks loaded from the context
            // still show while offline.
            if (NetworkHelper.sharedHelper().getNetworkStatus() == NetworkHelper.NetworkStatus.NetworkNotReachable) {
                UIUtil.showNetworkError(LadderRankActivity.this);
            }
        }

    }
}
