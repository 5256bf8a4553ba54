/*
 * Rank detail screen that shows five pages in a ViewPager, each an ArmyRankPageFragment, with five
 * tab buttons kept in sync with the pages both ways. initData builds the fragments and the adapter
 * and wires the tabs, and initContentView starts LoadRanksTask. That task reads all ranks off the
 * UI thread and groups them by ArmyRank.Type, placing a null header row first in each list. On the
 * UI thread it then hands each list to the fragment whose index equals the type's ordinal. The
 * shared pageFragments list must therefore hold one fragment per Type value when the task
 * finishes.
 */
package com.tencent.qt.sns.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.tencent.qt.base.net.NetworkHelper;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.db.card.ArmyRank;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qtcf.step.CFContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * 军衔详情页面
 */
public class ArmyRankActivity extends TitleBarActivity {
    /**
     * 列表分页
     */
    @InjectView(viewId = R.id.viewpager)
    private ViewPager viewPager;

    /**
     * Tab buttons 1 to 5 select pages 0 to 4.
     */
    @InjectView(viewId = R.id.btn_army_rank_1)
    private View rankButton1;
    @InjectView(viewId = R.id.btn_army_rank_2)
    private View rankButton2;
    @InjectView(viewId = R.id.btn_army_rank_3)
    private View rankButton3;
    @InjectView(viewId = R.id.btn_army_rank_4)
    private View rankButton4;
    @InjectView(viewId = R.id.btn_army_rank_5)
    private View rankButton5;

    /**
     * Replaced wholesale in initData; LoadRanksTask indexes it by Type ordinal.
     */
    private List<ArmyRankPageFragment> pageFragments = new ArrayList<ArmyRankPageFragment>();

    public static void start(Context context) {
        Intent intent = new Intent(context, ArmyRankActivity.class);
        context.startActivity(intent);
    }

    @ContentView(layoutId = R.layout.battle_mode_list_item)
    public static class ChatItemViewHolder extends BaseViewHolder {
    }


    @Override
    public void initContentView() {
        /**   加载数据    */
        new LoadRanksTask().execute();
        // The task is started before the base class builds the view; its result arrives later on
        // the UI thread through onPostExecute.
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
        // Fills the @InjectView fields; initData dereferences viewPager and the rank buttons, so
        // this must happen first.
        InjectUtil.injectViews(this, this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_army_rank;
    }

    @Override
    protected void initTitleViewHeight() {
        super.initTitleViewHeight();
        setTitle("军衔详情");
    }


    @Override
    protected void initData() {
        super.initData();

        // One fragment per tab button, in the same order as the buttons.
        List<ArmyRankPageFragment> ff = new ArrayList<ArmyRankPageFragment>();
        ff.add(new ArmyRankPageFragment());
        ff.add(new ArmyRankPageFragment());
        ff.add(new ArmyRankPageFragment());
        ff.add(new ArmyRankPageFragment());
        ff.add(new ArmyRankPageFragment());

        pageFragments = ff;

        FragmentManager fm = this.getSupportFragmentManager();
        MyFragmentAdapter pagerAdapter = new MyFragmentAdapter(fm, ff);

        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        // The page-change listener is only attached below, so the first tab is highlighted
        // explicitly here.
        selectTab(0);

        // Swiping highlights the matching button, and the button listeners below move the pager,
        // keeping tabs and pages in step in both directions.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });

        rankButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });
        rankButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });
        rankButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(2);
            }
        });
        rankButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(3);
            }
        });
        rankButton5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(4);
            }
        });


        onInvite();
    }

    private void onInvite() {
    }


    /**
     * Clears every button and then selects one, so exactly one is selected for indexes 0 to 4 and
     * none for any other index.
     */
    private void selectTab(int index) {
        rankButton1.setSelected(false);
        rankButton2.setSelected(false);
        rankButton3.setSelected(false);
        rankButton4.setSelected(false);
        rankButton5.setSelected(false);

        switch (index) {
            case 0:
                rankButton1.setSelected(true);
                break;
            case 1:
                rankButton2.setSelected(true);
                break;
            case 2:
                rankButton3.setSelected(true);
                break;
            case 3:
                rankButton4.setSelected(true);
                break;
            case 4:
                rankButton5.setSelected(true);
                break;
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * doInBackground runs loadRanks on a worker thread; onPostExecute delivers the map to
     * showRanks on the UI thread.
     */
    private class LoadRanksTask extends AsyncTask<Void, Void, Map<ArmyRank.Type, List<ArmyRank>>> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Map<ArmyRank.Type, List<ArmyRank>> doInBackground(Void... params) {
            return loadRanks(params);
        }

        @Override
        protected void onPostExecute(Map<ArmyRank.Type, List<ArmyRank>> cards) {
            showRanks(cards);
        }

        protected void showRanks(final Map<ArmyRank.Type, List<ArmyRank>> map) {

            for (ArmyRank.Type type : ArmyRank.Type.values()) {
                List<ArmyRank> list = map.get(type);

                // Relies on Type ordinals running 0 to 4 in the same order as the fragments and
                // tabs.
                ArmyRankPageFragment f = pageFragments.get(type.ordinal());
                f.setRankList(list);
            }

            // Ranks are already shown from the local load; the network error notice is added only
            // when the network is unreachable.
            if (NetworkHelper.sharedHelper().getNetworkStatus() == NetworkHelper.NetworkStatus.NetworkNotReachable)
                UIUtil.showNetworkError(ArmyRankActivity.this);
        }

        /**
         * 读取军衔列表。
         */
        protected Map<ArmyRank.Type, List<ArmyRank>> loadRanks(Void... params) {
            Context context = CFContext.getContext();
            // Reads the full list once with the application-wide context from CFContext, then
            // splits it by type below.
            List<ArmyRank> cards = ArmyRank.loadRanks(context);

            Map<ArmyRank.Type, List<ArmyRank>> map = new HashMap<ArmyRank.Type, List<ArmyRank>>();


            for (ArmyRank.Type type : ArmyRank.Type.values()) {

                // Every type gets a list even if no rank has it, so showRanks never receives null
                // for a type.
                List<ArmyRank> list = new Vector<ArmyRank>();

                // 每页首行为表头
                list.add(null);
                map.put(type, list);
            }


            // Ranks keep their loaded order after the header, for example ranks a and b of one
            // type give [null, a, b].
            for (ArmyRank rank : cards) {
                map.get(rank.getType()).add(rank);
            }

            return map;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * 适配器
     */
    public static class MyFragmentAdapter extends FragmentPagerAdapter {
        /**
         * Only the two-argument constructor sets this, so getItem and getCount need that
         * constructor; the other leaves it null.
         */
        private List<ArmyRankPageFragment> fragments;

        public MyFragmentAdapter(FragmentManager fm, List<ArmyRankPageFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        public MyFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instances built in initData rather than creating new ones, so
            // setRankList calls reach the fragments on screen.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
