/*
 * Shows one player's ranked-match record. A header holds a two-page pager, with team and baopo
 * pages that are each a GunKingFragment, and sits above a list holding the current season row. The
 * GunRank to show is handed over through the static pendingRank set by start, while uuid, areaId
 * and the share flag travel in the Intent. onPrepare takes both, and initContentView builds the
 * header, pager and list and renders that rank right away. New data is fetched only on
 * pull-to-refresh through GunRankDataLoader, and each result goes through showRank, which feeds
 * the fragments, picks the starting tab and rebuilds the list.
 */
package com.tencent.qt.sns.activity.user.gun;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.common.mta.MtaHelper;
import com.tencent.common.util.NumberUtils;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.qt.base.share.utils.StringUtil;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.datacenter.ex.DataLoader;
import com.tencent.qt.sns.datacenter.ex.loader.GunRankDataLoader;
import com.tencent.qt.sns.db.card.GunRank;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.ui.common.listview.QTListView;
import com.tencent.qt.sns.ui.common.listview.QTListViewHeader;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.ListAdapter;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qt.sns.views.QTProgressDialog;
import com.tencent.qtcf.step.CFContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * 枪王排位展示页
 *
 */
public class GunKingActivity extends TitleBarActivity {

    /**
     * Holds the rank between start and onPrepare, because the object itself is not put into the
     * Intent; onPrepare clears it, and a second start before that overwrites it.
     */
    private static GunRank pendingRank = null;

    /**
     * Target player and area from the Intent; areaId stays -1 when the extra is absent.
     */
    private String uuid = null;
    private int areaId = -1;

    /**
     * The rank last passed to showRank, and also the row that updateRankList puts at the top of
     * the list.
     */
    private GunRank currentRank = null;

    /**
     * 适配器
     */
    private RankAdapter rankAdapter = new RankAdapter();

    /**
     * 展示列表内容
     */
    @InjectView(viewId = R.id.listView)
    private QTListView listView;

    /**
     * header
     */
    QTListViewHeader refreshHeader;

    /**
     * 刷新监听器
     */
    private QTListView.IXListViewListener refreshListener = new QTListView.IXListViewListener() {
        @Override
        public void onRefresh() {
            loadRankData();
        }

        @Override
        public void onLoadMore() {
        }
    };

    /**
     * Share flag from the Intent, forwarded unchanged to both fragments.
     */
    boolean showShare;

    /**
     * When rank is null nothing happens: no activity starts and no event is traced.
     */
    public static void start(Context context, GunRank rank, boolean showShare) {
        pendingRank = rank;
        if (pendingRank != null) {
            String uuid = pendingRank.uuid;
            int areaId = pendingRank.areaId;
            Intent intent = new Intent(context, GunKingActivity.class);
            intent.putExtra("uuid", uuid);
            intent.putExtra("areaId", areaId);
            intent.putExtra("show_share", showShare);
            context.startActivity(intent);

            // The trace labels the view as the user's own or someone else's by comparing the
            // rank's uuid with the signed-in session id.
            boolean self = AuthorizeSession.getInstance().getSessionId().equals(uuid);
            Properties properties = new Properties();
            properties.put("type", self ? "主态" : "客态");
            MtaHelper.traceEvent("用户查看枪王排位战绩", properties);
        }
    }

    @Override
    protected void onPrepare(Bundle savedInstanceState) {
        super.onPrepare(savedInstanceState);
        // The static is cleared once taken, so a later launch that skips start does not reuse an
        // old rank.
        currentRank = pendingRank;
        pendingRank = null;
        Intent intent = getIntent();
        uuid = intent.getStringExtra("uuid");
        areaId = intent.getIntExtra("areaId", -1);
        showShare = intent.getBooleanExtra("show_share", false);
        // Without a uuid there is nothing to load for, so the activity finishes.
        if (uuid == null) // 参数错误
            finish();
    }

    @Override
    protected void initContentView() {
        super.initContentView();

        // initHeaderView must run first because it inflates the header and looks up the pager and
        // tab views that the rest of this method uses.
        initHeaderView();
        listView.addHeaderView(headerView);

        listView.setAdapter(rankAdapter);

        // Only pull-to-refresh is enabled; load-more stays off and its listener method is empty.
        refreshHeader = listView.getRefreshHeader();
        refreshHeader.setHint("释放刷新", "向下拉刷新", "加载中...");
        refreshHeader.reset();
        refreshHeader.setTime(System.currentTimeMillis());

        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setFooterDividersEnabled(false);
        listView.setHeaderDividersEnabled(false);
        listView.setXListViewListener(refreshListener);

        FragmentManager fragmentManager = super.getSupportFragmentManager();
        List<GunKingFragment> list = new ArrayList<GunKingFragment>();
        // Both pages get identical arguments. What separates them is the rank item that showRank
        // later sets on each: type 1 on page 0 and type 2 on page 1.
        GunKingFragment gunKingTeamDefenseFragment = new GunKingFragment();
        gunKingTeamDefenseFragment.setArguments(GunKingFragment.newArguments(uuid, areaId, showShare));
        list.add(gunKingTeamDefenseFragment);

        GunKingFragment gunKingBaopoFragment = new GunKingFragment();
        gunKingBaopoFragment.setArguments(GunKingFragment.newArguments(uuid, areaId, showShare));
        list.add(gunKingBaopoFragment);

        pagerAdapter = new MyFragmentAdapter(fragmentManager, list);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int position) {
                updateTabs(position);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // The tab buttons only move the pager; the selection look is then updated through
        // onPageSelected and updateTabs.
        teamModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(0);
            }
        });
        baopoModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(1);
            }
        });

        // Runs last because showRank needs pagerAdapter and viewPager to exist. With a null
        // pending rank it only records null and draws nothing until a refresh succeeds.
        showRank(currentRank);
    }

    /**
     * Header views, all found in gun_rank_header by initHeaderView; they stay null until
     * initContentView runs.
     */
    private ViewPager viewPager;
    private View headerView;
    private TextView teamModeButton;
    private TextView baopoModeButton;
    private View baopoSelectedIcon;
    private View teamSelectedIcon;

    private void initHeaderView() {
        headerView = LayoutInflater.from(this).inflate(R.layout.gun_rank_header, null);
        viewPager = (ViewPager) headerView.findViewById(R.id.viewpager);
        teamModeButton = (TextView) headerView.findViewById(R.id.btn_mode_team);
        baopoModeButton = (TextView) headerView.findViewById(R.id.btn_mode_baopo);
        baopoSelectedIcon = headerView.findViewById(R.id.icon_title_selected_2);
        teamSelectedIcon = headerView.findViewById(R.id.icon_title_selected_1);
    }


    private QTProgressDialog progressDialog = null;

    /**
     * 加载数据
     */
    private void loadRankData() {
        // A new loader is made for each refresh, and every call asks for remote data for this uuid
        // and area.
        GunRankDataLoader gunRankDataLoader = new GunRankDataLoader(CFContext.getContext(),
                uuid, areaId);
        // Every ending path stops the refresh spinner, each time guarded against a null listView:
        // loading finished, network error, timeout and result.
        gunRankDataLoader.setLoadingListener(new DataLoader.LoadingListener() {
            @Override
            public void onLoadingChanged(boolean loading) {

                if (loading == false) {
                    if (listView != null) {
                        listView.stopRefresh();
                    }
                }
            }
        });
        gunRankDataLoader.setNetworkExceptionListener(new DataLoader.NetworkExceptionListener() {
                                                        @Override
                                                        public void onNetworkError() {
                                                            UIUtil.showToast(GunKingActivity.this,
                                                                    "当前网络不可用，请检查您的网络设置", false);
                                                            if (listView != null) {
                                                                listView.stopRefresh();
                                                            }
                                                        }
                                                    }
        );
        gunRankDataLoader.setTimeoutListener(new DataLoader.DataTimeoutListner() {
                                                 @Override
                                                 public void onTimeout() {
                                                     UIUtil.showToast(GunKingActivity.this,
                                                             "您的网络不太给力，换个地方试试吧", false);
                                                     if (listView != null) {
                                                         listView.stopRefresh();
                                                     }
                                                 }
                                             }
        );
        gunRankDataLoader.load(DataLoader.LoadType.REMOTE, new DataLoader.DataListner<GunRank>() {
            @Override
            public void onResult(DataLoader.ResultType resultType, GunRank result) {
                // A null result keeps the rank already on screen instead of clearing it.
                if (result != null) {
                    showRank(result);
                }
                if (listView != null) {
                    listView.stopRefresh();
                }
            }
        });
    }

    private void showRank(GunRank rank) {

        // currentRank is updated even when rank is null, but the screen changes only when there is
        // a rank and the pager adapter has been built.
        currentRank = rank;
        if (currentRank != null
                && pagerAdapter != null) {
            GunRank gunRank = currentRank;
            // Hands each live fragment its item, so the fragment at position 0 gets the type-1
            // item and the one at position 1 gets the type-2 item.
            pagerAdapter.getFragmentAt(0).setRankItem(gunRank.findItemByType(1));
            pagerAdapter.getFragmentAt(1).setRankItem(gunRank.findItemByType(2));
            // Picks the opening page from the best item: ranktype 2 selects page 1, and any other
            // type, or no best item, stays on page 0. For example, a best item with ranktype 2
            // opens the baopo page.
            GunRank.GunRankItem bestRank = currentRank.getBestItem();
            int index = 0;
            if (bestRank != null)
                switch (bestRank.ranktype) {
                    case 2:
                        index = 1;
                        break;
                }
            viewPager.setCurrentItem(index);
            // Synced directly as well, so the tab highlight matches index whether or not the pager
            // reports a page change; each call also traces one tab-switch event.
            updateTabs(index);
            // Passing null rebuilds the list with the current rank alone.
            updateRankList((List<GunRank>) null);
        }
    }

    // 更新排位历史
    private void updateRankList(List<GunRank> history) {
        if (rankAdapter != null) {
            // The current rank, when set, goes first and is flagged as not history, which makes
            // the adapter use current-season defaults; any history rows follow in the given order.
            List<GunRank> list = new ArrayList<GunRank>(1);
            if (currentRank != null) {
                currentRank.isHistory = false;
                list.add(currentRank);
            }
            if (history != null)
                list.addAll(history);
            rankAdapter.setData(list);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_gun_king;
    }

    @Override
    protected void initTitleViewHeight() {
        super.initTitleViewHeight();
        setTitle("枪王排位");
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        InjectUtil.injectViews(this, this);
    }

    private MyFragmentAdapter pagerAdapter;

    /**
     * 更新标签列表
     */
    private void updateTabs(int index) {

        // Both tabs are reset before one is selected, so an index other than 0 or 1 leaves neither
        // tab selected and traces the default label.
        baopoSelectedIcon.setVisibility(View.INVISIBLE);
        teamSelectedIcon.setVisibility(View.INVISIBLE);
        teamModeButton.setSelected(false);
        baopoModeButton.setSelected(false);

        String className = "unkonw";
        switch (index) {
            case 0:
                teamModeButton.setSelected(true);
                teamSelectedIcon.setVisibility(View.VISIBLE);
                className = "团队竞技";
                break;

            case 1:
                className = "爆破模式";
                baopoSelectedIcon.setVisibility(View.VISIBLE);
                baopoModeButton.setSelected(true);
                break;
        }
        Properties properties = new Properties();
        properties.put("type", className);

        // Fires on every call, whether it comes from a page change or from showRank.
        MtaHelper.traceEvent("枪王排位TAB切换次数", properties);
    }

    /**
     * holder
     */
    @ContentView(layoutId = R.layout.listitem_gun_rank_history)
    public static class DataViewHolder extends BaseViewHolder {
        @InjectView(viewId = R.id.imageIconLevel)
        private ImageView levelIcon;
        @InjectView(viewId = R.id.gunGrogressView)
        private GunProgressView gunProgressView;
        @InjectView(viewId = R.id.battle_exp_progressBar)
        private ProgressBar battleExpProgressBar;
        @InjectView(viewId = R.id.tv_gun_rank_level_name)
        private TextView levelNameText;
        @InjectView(viewId = R.id.tv_match_session_name)
        private TextView matchSessionNameText;
        @InjectView(viewId = R.id.tv_win_rate)
        private TextView winRateText;
        @InjectView(viewId = R.id.tv_kd)
        private TextView kdText;
        @InjectView(viewId = R.id.tv_total_count)
        private TextView totalCountText;
        @InjectView(viewId = R.id.tv_total_kill_count)
        private TextView totalKillCountText;
    }

    /**
     * 历史数据适配器
     */
    static class RankAdapter extends ListAdapter<DataViewHolder, GunRank> {

        @Override
        public void bindView(DataViewHolder holder, GunRank gunRank, int position) {
            GunRank.GunRankItem item = gunRank.getBestItem();

            // Defaults depend on the row. A history row falls back to the large level-1 icon and a
            // medal level of 1, and the current row falls back to the no-level icon and medal 0. A
            // best item, when present, overrides the icon url, color and medal.
            int levelDefault = gunRank.isHistory ? R.drawable.ic_cf_gun_rank_level_1_big :
                    R.drawable.ic_cf_gun_rank_no_level;

            String url = "";
            // Opaque gray, used for the medal view when there is no best item.
            int levelColor = 0xff888888;
            int medalLevel = gunRank.isHistory ? 1 : 0;

            if (item != null) {
                url = item.getBigRankIconResouces();
                levelColor = item.getLevelColor();
                medalLevel = item.medal;
            }

            // An empty url, including the case with no best item, shows the local default drawable
            // instead of loading an image.
            if (!StringUtil.isEmpty(url)) {
                ImageLoader.getInstance().displayImage(url, holder.levelIcon);
            } else {
                holder.levelIcon.setImageResource(levelDefault);
            }

            // The medal progress view is hidden for a medal level of 0 or less.
            if (medalLevel > 0) {
                holder.gunProgressView.setVisibility(View.VISIBLE);
                holder.gunProgressView.setLevelColor(levelColor);
                holder.gunProgressView.setLevel(medalLevel);
            } else {
                holder.gunProgressView.setVisibility(View.GONE);
            }

            // Win rate is wins over matches, or 0 when there are no matches. For example, 30 wins
            // in 40 matches gives 0.75, which sets the progress bar to 75 and the text to
            // "75.00%".
            double winRate = gunRank.getTotalMatchCount() > 0
                    ? gunRank.getTotalWinCount() * 1.0 / gunRank.getTotalMatchCount() : 0;
            holder.battleExpProgressBar.setProgress((int) (winRate * 100));
            holder.winRateText.setText(String.format("%.2f%%", winRate * 100));
            holder.levelNameText.setText(gunRank.getLevelName());
            holder.matchSessionNameText.setText(gunRank.getSeasonName());
            holder.totalCountText.setText(NumberUtils.integerToString(gunRank.getTotalMatchCount()));
            // K/D falls back to the raw kill count when there are no deaths: 12 kills and 0 deaths
            // shows "12.00", while 12 kills and 8 deaths shows "1.50".
            double kd = gunRank.getTotalKillCount();
            if (gunRank.getTotalDeathCount() > 0) {
                kd = gunRank.getTotalKillCount() * 1.0 / gunRank.getTotalDeathCount();
            }

            holder.kdText.setText(String.format("%.2f", kd));
            holder.totalKillCountText.setText(String.format("%d", gunRank.getTotalKillCount()));
        }
    }

    public static class MyFragmentAdapter extends FragmentPagerAdapter {

        /**
         * The pager's own fragment instances, indexed by position; instantiateItem keeps them in
         * step with what the pager actually shows.
         */
        private List<GunKingFragment> fragments;

        @Override
        public Fragment getItem(int i) {
            // Returns the instance already in the list rather than creating one, so the fragments
            // built in initContentView are the ones first shown.
            return getFragmentAt(i);
        }

        public MyFragmentAdapter(FragmentManager fm, List<GunKingFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        public MyFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Returns the instance the pager holds at that position, so showRank can call setRankItem
         * on it directly.
         */
        public GunKingFragment getFragmentAt(int i) {
            return fragments.get(i);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            GunKingFragment fragment = (GunKingFragment) super.instantiateItem(container, position);
            // FragmentPagerAdapter may hand back a fragment the FragmentManager already holds,
            // such as one restored after recreation, instead of calling getItem. Storing it here
            // keeps getFragmentAt pointing at the fragment actually on screen.
            fragments.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            // In this activity this is two, the number of fragments passed in by initContentView.
            return fragments.size();
        }
    }
}
