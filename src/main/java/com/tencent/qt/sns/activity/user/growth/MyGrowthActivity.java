/*
 * Shows the signed-in user's growth screen: a profile header, level progress, level badges, a
 * chart of the level ranges around the user's grade, one gift page per level range, and a row of
 * head pendants. Data arrives asynchronously. The user comes from DataCenter, VIP status from
 * CFVipUserLoader, and level ranges from ScoreDataLoader. Once the ranges arrive, gift pages are
 * built and the gift and pendant data for the selected game type is queried;
 * privilegeConfigListener then fills the per-type gift maps and pendant lists. The callbacks share
 * user, scoreLevels, currentGameType, pagerAdapter and baseRange. A GiftStatusUpdateEvent
 * subscription, added in initData and removed in onDestroy, reloads the user from the network and
 * queries gifts and pendants again.
 */
package com.tencent.qt.sns.activity.user.growth;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.common.EnumTranslation;
import com.tencent.common.downloader.Downloader;
import com.tencent.common.log.TLog;
import com.tencent.common.mta.MtaHelper;
import com.tencent.common.ui.SafeClickListener;
import com.tencent.component.base.ui.indicator.TitleMoveIndicator;
import com.tencent.component.views.HorizontalListView;
import com.tencent.component.views.UnInterceptHorizontalListView;
import com.tencent.component.views.UnPagableViewPager;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.base.notification.NotificationCenter;
import com.tencent.qt.base.notification.Subscriber;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.datacenter.BaseCacheData;
import com.tencent.qt.sns.datacenter.DataCenter;
import com.tencent.qt.sns.datacenter.ex.DataLoader;
import com.tencent.qt.sns.datacenter.ex.loader.CFVipUserLoader;
import com.tencent.qt.sns.db.user.CFVipUser;
import com.tencent.qt.sns.db.user.User;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.ui.common.dialog.OptionItemData;
import com.tencent.qt.sns.ui.common.dialog.UniOptionDialog;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.CommonCallback;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.ListAdapter;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qt.sns.views.UserIconView;
import com.tencent.qt.sns.zone.GameType;
import com.tencent.qt.sns.zone.ZoneManager;
import com.tencent.qtcf.step.CFContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class MyGrowthActivity extends TitleBarActivity {

    // 专区选择对话框的选项
    private static final List<OptionItemData.Option> gameTypeOptions = new ArrayList<OptionItemData.Option>() {{
        // The order of these two entries is the order shown in the zone dialog, and indexOf on
        // this list picks the preselected row.
        add(GameType.GT_CF_PC);
        add(GameType.GT_CF_MOBILE);
    }};

    @InjectView(R.id.ll_root)
    private LinearLayout rootLayout;

    @InjectView(R.id.head_icon)
    private UserIconView headIconView;

    @InjectView(R.id.layout_year)
    private LinearLayout yearLayout;

    @InjectView(R.id.iv_gender)
    private ImageView genderIcon;

    @InjectView(R.id.user_info_year)
    private TextView yearText;

    @InjectView(R.id.user_info_name)
    private TextView nameText;

    @InjectView(R.id.ic_user_vip)
    private ImageView vipIcon;

    @InjectView(R.id.ic_level_icon)
    private ImageView levelIcon;

    @InjectView(R.id.progress_level)
    private ProgressBar levelProgress;

    @InjectView(R.id.tv_level_info_tip)
    private TextView levelTipText;

    @InjectView(R.id.lv_badge)
    private HorizontalListView badgeList;

    @InjectView(R.id.choose_gift_zone_view)
    private TextView giftZoneText;

    @InjectView(R.id.pager_tab)
    private TitleMoveIndicator tabIndicator;

    @InjectView(R.id.viewpager)
    private UnPagableViewPager giftViewPager;

    @InjectView(R.id.lv_pendant)
    private UnInterceptHorizontalListView pendantList;

    @InjectView(R.id.chartview)
    private GrowthChartView growthChart;

    private User user;
    /**
     * Stays null until the VIP loader returns a non-null result.
     */
    private CFVipUser vipUser = null;

    // 等级区间数据
    private ArrayList<ScoreDataLoader.LevelRange> scoreLevels = new ArrayList<ScoreDataLoader.LevelRange>();

    // 等级勋章的Adapter
    private BadgeAdapter badgeAdapter = new BadgeAdapter();

    // 头像装饰的adapter
    private PendantAdapter pendantAdapter = new PendantAdapter();

    // 按专区保存的礼包数据，内容为页序号 -> 该页的礼包列表
    private SparseArray<HashMap<Integer, ArrayList<UpgradeGift>>> giftMapsByType = new SparseArray<HashMap<Integer, ArrayList<UpgradeGift>>>();

    // Gift List数据
    private SparseArray<ArrayList<UpgradeGift>> giftListsByType = new SparseArray<ArrayList<UpgradeGift>>();

    // 初始专区ID
    private int initialGameType = ZoneManager.getInstance().getCurrentZone();

    // 本次升级的级别，-1表示无
    private int newLevel = -1;

    /**
     * The extras are read back in initPreMain: initialGameType is used only when it is greater
     * than 0, and newLevel only when it is 0 or more, so -1 keeps both defaults.
     */
    public static void start(Context context, String from, int initialGameType, int newLevel) {
        Intent it = new Intent(context, MyGrowthActivity.class);
        it.putExtra("from", from);
        it.putExtra("initialGameType", initialGameType);
        it.putExtra("newLevel", newLevel);
        context.startActivity(it);
    }

    public static void start(Context context, String from) {
        // Passing -1 for both leaves the current zone as the initial game type and records no new
        // level.
        start(context, from, -1, -1);
    }

    /**
     * Get-or-create. The map is always put back, so the returned instance is the stored one and
     * callers may change it in place; the first call for type 1, for example, stores and returns a
     * new empty map under key 1.
     */
    private HashMap<Integer, ArrayList<UpgradeGift>> getGiftMap(int gameType) {
        HashMap<Integer, ArrayList<UpgradeGift>> map = giftMapsByType.get(gameType, new HashMap<Integer, ArrayList<UpgradeGift>>());
        giftMapsByType.put(gameType, map);
        return map;
    }

    /**
     * Same get-or-create pattern as getGiftMap. The returned list is the stored one, which is why
     * onGiftListLoaded can clear and refill it and hand that same list to the pendant adapter.
     */
    private ArrayList<UpgradeGift> getGiftList(int gameType) {
        ArrayList<UpgradeGift> giftList = giftListsByType.get(gameType, new ArrayList<UpgradeGift>());
        giftListsByType.put(gameType, giftList);
        return giftList;
    }

    @Override
    protected void initLayout() {
        // Fills the @InjectView fields; initData and every callback use them without null checks.
        InjectUtil.injectViews(this, this);
    }

    @Override
    protected void initPreMain() {
        super.initPreMain();

        // 读取启动参数
        Intent intent = getIntent();
        if (intent != null) {
            // The default of 0 fails the greater-than-0 test just like -1 does, so a missing extra
            // keeps the ZoneManager zone set in the field initializer.
            int gameTypeValue = intent.getIntExtra("initialGameType", 0);
            if (gameTypeValue > 0) {
                initialGameType = gameTypeValue;
            }

            // This local shadows the field, and only a value of 0 or more is copied into it.
            int newLevel = intent.getIntExtra("newLevel", -1);
            if (newLevel >= 0) {
                this.newLevel = newLevel;
            }
        }

    }

    @Override
    protected void initData() {
        super.initData();

        setTitle("我的成长");

        // A value that matches no GameType falls back to GT_CF_PC.
        currentGameType = EnumTranslation.fromValueOrDefault(GameType.class, initialGameType, GameType.GT_CF_PC);
        headIconView.registerPendantListener();
        headIconView.setDefaultCornerRadius(0);

        badgeList.setAdapter(badgeAdapter);

        tabIndicator.setTabMargin(DeviceManager.dpToPx(this, 15), null, DeviceManager.dpToPx(this, 15), null);

        tabIndicator.setSelTabTextSize(14);
        tabIndicator.setTabTextSize(14);
        tabIndicator.setTabTextColor(getResources().getColor(R.color.text_normal_gray));
        tabIndicator.setSelTabTextColor(getResources().getColor(R.color.common_orange_color));
        tabIndicator.setFootPadding(DeviceManager.dpToPx(CFContext.getContext(), 5));
        tabIndicator.setFooterTopOffx(DeviceManager.dpToPx(CFContext.getContext(), 5));

        // An empty adapter (page count 0) is attached here so the indicator has a pager;
        // refreshPager replaces it once the level ranges have loaded.
        pagerAdapter = new GiftPagerAdapter(getSupportFragmentManager());
        giftViewPager.setAdapter(pagerAdapter);
        tabIndicator.setViewPager(giftViewPager);

        pendantList.setAdapter(pendantAdapter);

        // The returned user may be cached data and the listener may fire later with fresher data,
        // so both paths end in refreshUserInfo. A null user only hides the level tip.
        user = DataCenter.getInstance().getUser(AuthorizeSession.getInstance().getSessionId(), new DataCenter.DataListener() {
            @Override
            public void onDataStateChanged(BaseCacheData data, BaseCacheData.DataState dataState) {
                user = (User) data;
                if (user != null) {
                    refreshUserInfo();
                }
            }

            @Override
            public void onError(int i) {

            }
        }, DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_HYBRID);
        refreshUserInfo();
        // Results that arrive after the activity is finishing are dropped, and a null result
        // leaves the VIP icon as it is.
        new CFVipUserLoader(AuthorizeSession.getInstance().getSessionId()).load(DataLoader.LoadType.HYBRID, new DataLoader.DataListner<CFVipUser>() {
            @Override
            public void onResult(DataLoader.ResultType type, CFVipUser cfVipUser) {
                if (!isFinishingOrDestroyed()) {
                    if (cfVipUser != null) {
                        vipUser = cfVipUser;
                        updateVipIcon(vipUser);
                    }
                }
            }
        });

        // 查询等级信息
        int requestId = ScoreDataLoader.getInstance().queryScoreModel(new ScoreDataLoader.OnScoreModelListener() {
            @Override
            public void onModelResult(final boolean success) {
                // The result handling touches views, so it is posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            rootLayout.setVisibility(View.VISIBLE);
                            hideEmptyView();

                            ArrayList<ScoreDataLoader.LevelRange> data =
                                    ScoreDataLoader.getInstance().getLevelRanges();
                            // Null or empty ranges leave the root visible but skip the badges,
                            // pages and chart.
                            if (data != null && data.size() != 0) {
                                scoreLevels.addAll(data);
                                badgeAdapter.setData(scoreLevels);
                                // initGiftPages must run before updateGrowthChart, because the
                                // chart step calls setCurrentItem on the pager, and that only
                                // reaches the right page once refreshPager has set the page count.
                                initGiftPages();
                                updateGrowthChart();
                            }
                        } else {
                            rootLayout.setVisibility(View.GONE);
                            showEmptyView();
                            showEmptyHintUnchecked("获取数据错误，请检查连接");
                        }
                    }
                });
            }
        });

        // A negative request id is handled as a request that could not be sent, so the network
        // hint is shown at once instead of waiting for the listener.
        if (requestId < 0) {
            rootLayout.setVisibility(View.GONE);
            showEmptyView();
            showEmptyHintUnchecked("网络异常，请检查连接");
        }

        // Paired with the unsubscribe in onDestroy; without it the subscriber would keep a
        // reference to this activity.
        NotificationCenter.getInstance().subscribe(GiftStatusUpdateEvent.class, giftStatusSubscriber);

        // Properties is a Hashtable and rejects null values, so a missing "from" extra throws
        // inside this block; the empty catch keeps tracking failures from affecting the screen.
        try {
            Properties prop = new Properties();
            prop.put("from", getIntent().getStringExtra("from"));
            MtaHelper.traceEvent("我的成长点击次数", prop);
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        // Undoes the subscription and the pendant listener registration made in initData.
        NotificationCenter.getInstance().unsubscribe(GiftStatusUpdateEvent.class, giftStatusSubscriber);
        headIconView.unregisterPendantListener();
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_score_my_step;
    }

    private void initGiftPages() {

        // The label starts unselected and becomes selected only while the zone dialog is showing,
        // through the show and dismiss listeners below.
        giftZoneText.setText(currentGameType.getOptionName());
        giftZoneText.setSelected(false);
        giftZoneText.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClicked(View v) {
                UniOptionDialog optionDialog = new UniOptionDialog(MyGrowthActivity.this);
                optionDialog.setOptions("专区选择", gameTypeOptions,
                        gameTypeOptions.indexOf(currentGameType), new UniOptionDialog.Listener() {
                            @Override
                            public void onOptionSelected(OptionItemData.Option option) {
                                // Picking the type that is already selected does nothing; a
                                // different type rebuilds the pager and queries that type's gifts.
                                if (currentGameType != option) {
                                    currentGameType = (GameType) option;
                                    giftZoneText.setText(currentGameType.getOptionName());

                                    refreshPager(false);
                                }
                            }
                        });
                optionDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        giftZoneText.setSelected(true);
                    }
                });
                optionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        giftZoneText.setSelected(false);
                    }
                });
                optionDialog.show();
            }
        });

        // Builds the pager for the initial game type.
        refreshPager(true);
    }

    /**
     * Replaced on every refreshPager call, so getFragmentAt only knows the fragments created by
     * the current adapter.
     */
    private GiftPagerAdapter pagerAdapter;

    /**
     * A fresh adapter per call resets the position-to-tag map. It gets one page per level range,
     * so page index equals the list position in scoreLevels. The gift queries at the end answer
     * through privilegeConfigListener.
     */
    private void refreshPager(boolean firstTime) {
        pagerAdapter = new GiftPagerAdapter(getSupportFragmentManager());
        giftViewPager.setAdapter(pagerAdapter);
        tabIndicator.setViewPager(giftViewPager);

        // The count is set before notifyDataSetChanged so the pager sees it, and the titles are
        // set before refreshTabs reads them.
        pagerAdapter.setPageCount(scoreLevels.size());
        pagerAdapter.notifyDataSetChanged();
        pagerAdapter.setTitles(buildLevelLabels());
        tabIndicator.refreshTabs();

        // Swiping is turned off, so pages change only through the tabs or setCurrentItem.
        giftViewPager.setPagingEnabled(false);
        giftViewPager.setCurrentItem(0);
        // Removing the listener before adding it keeps one registration across repeated
        // refreshPager calls.
        giftViewPager.removeOnPageChangeListener(pageChangeListener);
        giftViewPager.addOnPageChangeListener(pageChangeListener);
        // Answers that come back after the user has switched zones are dropped in the listener by
        // comparing gameType with currentGameType.
        ScoreDataLoader.getInstance().queryAllPrivilege(currentGameType.getValue(), privilegeConfigListener);
    }


    /** The range number of the chart's first visible column, set by updateGrowthChart. */
    private int baseRange;

    // 显示当前等级所在区间附近的6个等级区间
    private void updateGrowthChart() {
        // Reset before the window is computed, so it holds the range number of the first column
        // drawn by this call.
        baseRange = 0;
        ArrayList<Integer> stopYValues = new ArrayList<Integer>();
        ArrayList<Integer> startYValues = new ArrayList<Integer>();
        ArrayList<String> topTextValues = new ArrayList<String>();
        ArrayList<String> baseTextValues = new ArrayList<String>();
        int currentIndex = findCurrentLevelIndex();
        // The window is up to six ranges around the current one. With 10 ranges and the user at
        // index 5: start 2, end min(max(6, 8), 10) = 8, so indexes 2..7 are shown. At index 1:
        // start 0, end 6.
        int startIndex = Math.max(currentIndex - 3, 0);
        int endIndex = Math.min(Math.max(6, currentIndex + 3), scoreLevels.size());

        // When the window touches the last range it is shifted back to keep six columns. At index
        // 8 of 10: end min(11, 10) = 10, so start becomes 4 and indexes 4..9 are shown. With only
        // 4 ranges, start is 0.
        if (endIndex == scoreLevels.size()) {
            startIndex = Math.max(endIndex - 6, 0);
        }

        int growthscoreStartDisplay = 0;
        for (int i = startIndex; i < endIndex; i++) {
            ScoreDataLoader.LevelRange levelRange = scoreLevels.get(i);
            if (i == startIndex) {

                // 第一个区间的每级分数取其起始分数
                if (i == 0) {
                    // This writes into the LevelRange object stored in scoreLevels, so the change
                    // stays for later calls and for anything else that reads the same object.
                    levelRange.scoreCount = levelRange.scoreStart;
                }
                growthscoreStartDisplay = levelRange.scoreStart;
                baseRange = levelRange.range;
                // The first column's stop value is its own scoreStart. Every other column stops at
                // scoreStart - scoreCount; for example scoreStart 500 and scoreCount 100 give
                // start 500 and stop 400.
                stopYValues.add(levelRange.scoreStart);
            } else {
                stopYValues.add(levelRange.scoreStart - levelRange.scoreCount);
            }

            topTextValues.add("+" + levelRange.scoreCount + "/级");
            baseTextValues.add("L" + levelRange.levelStart);

            startYValues.add(levelRange.scoreStart);

            // The last range adds one closing point at scoreEnd and a closing "L" label at
            // levelEnd. For n columns, the start, stop and base-label lists therefore hold n + 1
            // entries, while the top labels hold n.
            if (i == endIndex - 1) {
                growthChart.setDisplayRange(growthscoreStartDisplay, levelRange.scoreEnd);
                startYValues.add(levelRange.scoreEnd);
                stopYValues.add(levelRange.scoreEnd);
                baseTextValues.add("L" + levelRange.levelEnd);
            }


            if (user != null) {
                // Level bounds are inclusive on both ends. The border's upper bound is levelEnd +
                // 1, and the slot is range - baseRange + 1; for example baseRange 3 and range 5
                // give slot 3.
                if (user.getGrade() >= levelRange.levelStart && user.getGrade() <= levelRange.levelEnd) {
                    // The third argument is the 1-based slot within the visible window (range
                    // minus the first visible range, plus 1), as in updateBorderLevels.
                    growthChart.setBorderLevel(levelRange.levelStart, levelRange.levelEnd + 1,
                            levelRange.range - baseRange + 1);

                    // Page index is range - 1. The same mapping keys the gift maps in
                    // onGiftMapLoaded, so the pager opens on the page of the user's current range.
                    giftViewPager.setCurrentItem(levelRange.range - 1);
                }
            }
        }

        growthChart.setXLabelCount(endIndex - startIndex);
        growthChart.setFPointsStartY(startYValues);
        growthChart.setFPointsEndY(stopYValues);
        growthChart.setTopLabelTexts(topTextValues);
        growthChart.setBaseLabelTexts(baseTextValues);

        growthChart.invalidate();
    }

    /**
     * Returns the index of the first range whose inclusive levelStart..levelEnd contains the
     * user's grade. It returns 0 when the user is null, the list is empty or no range matches.
     */
    private int findCurrentLevelIndex() {
        if (user != null && scoreLevels.size() > 0) {
            for (int i = 0; i < scoreLevels.size(); i++) {
                ScoreDataLoader.LevelRange levelRange = scoreLevels.get(i);
                if (user != null) {
                    if (user.getGrade() >= levelRange.levelStart && user.getGrade() <= levelRange.levelEnd) {
                        return i;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Reuses baseRange from the last updateGrowthChart call, so slots stay relative to the columns
     * already drawn. It runs after the user is reloaded by the gift-status event.
     */
    private void updateBorderLevels() {
        if (user != null) {
            for (ScoreDataLoader.LevelRange levelRange : scoreLevels) {
                // As in updateGrowthChart, the slot is the range's position within the visible window.
                if (user.getGrade() >= levelRange.levelStart && user.getGrade() <= levelRange.levelEnd) {
                    growthChart.setBorderLevel(levelRange.levelStart, levelRange.levelEnd + 1,
                            levelRange.range - baseRange + 1);
                }
            }
            // setCurrentLevel only stores the value; the badge colors change when rows are next
            // bound.
            badgeAdapter.setCurrentLevel(user.getGrade());
        }
    }

    /**
     * One label per range, such as "1~10" plus a level suffix, in scoreLevels order so each label
     * matches the page at the same position.
     */
    private List<String> buildLevelLabels() {
        List<String> labels = new ArrayList<String>();
        for (ScoreDataLoader.LevelRange range : scoreLevels) {
            labels.add("" + range.levelStart + "~" + range.levelEnd + "级");
        }
        return labels;
    }


    /**
     * Pages change only through the tabs or setCurrentItem, since swiping is off in refreshPager.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the indicator in step when the page is changed from code, for example by
            // setCurrentItem in updateGrowthChart.
            tabIndicator.setCurrentItem(position);

            GiftPagerFragment fragment = (GiftPagerFragment) pagerAdapter
                    .getFragmentAt(position);

            // Sends the cached gifts for this page to its fragment. If the fragment has no tag
            // yet, the list has not loaded or the user is unknown, the fragment is left alone
            // until onGiftMapLoaded supplies it.
            ArrayList<UpgradeGift> list = getGiftMap(currentGameType.getValue()).get(position);
            if (fragment != null && list != null && user != null) {
                fragment.setGifts(list, currentGameType.getValue());
            }
        }

    };

    private void refreshUserInfo() {
        // With no user, only the level tip is hidden and the rest of the header keeps what it
        // showed.
        if (user == null) {
            levelTipText.setVisibility(View.GONE);
            return;
        }

        growthChart.setCurrentScore(user.getGrade(), user.getIntegral());
        badgeAdapter.setCurrentLevel(user.getGrade());

        // The head icon is given the user only when a head URL exists, so an empty URL keeps the
        // current image.
        if (!TextUtils.isEmpty(user.getHeadUrl(0))) {
            headIconView.setUser(user);
        }
        nameText.setText(user.name);
        // Only gender 1 gets the male icon and background; every other value gets the female ones.
        if (user.gender == 1) {
            genderIcon.setImageResource(R.drawable.male);
            yearLayout.setBackgroundResource(R.drawable.cf_user_year_bg_boy);
        } else {
            genderIcon.setImageResource(R.drawable.female);
            yearLayout.setBackgroundResource(R.drawable.cf_user_year_bg_girl);
        }
        yearText.setText("" + user.getAge());

        // Points needed to level up, counted as max - integral + 1; for example max 1000 and
        // integral 950 show 51. A result of 0 or less hides the tip.
        int diff = user.getMaxInteral() - user.getIntegral() + 1;
        if (diff > 0) {
            levelTipText.setVisibility(View.VISIBLE);
            levelTipText.setText(Html.fromHtml("差<font color='#c2792b'>" + diff + "</font>分升级"));
        } else {
            levelTipText.setVisibility(View.GONE);
        }

        // A null grade icon URL hides the icon with INVISIBLE, so the layout keeps its space.
        if (user.getGradeIconUrl() != null) {
            com.tencent.imageloader.core.ImageLoader.getInstance().displayImage(user.getGradeIconUrl(), levelIcon);
        } else {
            levelIcon.setVisibility(View.INVISIBLE);
        }

        levelProgress.setSecondaryProgress(computeExpPercent(user));
    }

    /**
     * Returns 0 when the max is not above the min or the score is below the min. Otherwise it
     * returns the truncated percentage, capped at 100; for example min 200, max 1000 and integral
     * 600 give 50. Multiplying by 100.0 first makes the division run in double, so it does not
     * truncate to 0.
     */
    private int computeExpPercent(User user) {
        int percent = 100;
        if (user.getMaxInteral() <= user.getMinInteral() || user.getIntegral() < user.getMinInteral()) {
            percent = 0;
        } else {
            percent = (int) (100.0 * (user.getIntegral() - user.getMinInteral()) /
                    (user.getMaxInteral() - user.getMinInteral()));
            if (percent > 100) {
                percent = 100;
            }
        }
        return percent;
    }

    /**
     * VIP levels 1 to 6 each get their own icon. A null user, a non-VIP user or any other level
     * gets the level-0 icon.
     */
    private void updateVipIcon(CFVipUser user) {
        if (user != null && user.isVip) {
            switch (user.level) {
                case 1:
                    vipIcon.setImageResource(R.drawable.ic_vip1);
                    break;
                case 2:
                    vipIcon.setImageResource(R.drawable.ic_vip2);
                    break;
                case 3:
                    vipIcon.setImageResource(R.drawable.ic_vip3);
                    break;
                case 4:
                    vipIcon.setImageResource(R.drawable.ic_vip4);
                    break;
                case 5:
                    vipIcon.setImageResource(R.drawable.ic_vip5);
                    break;
                case 6:
                    vipIcon.setImageResource(R.drawable.ic_vip6);
                    break;
                default:
                    vipIcon.setImageResource(R.drawable.ic_vip0);
                    break;
            }
        } else {
            vipIcon.setImageResource(R.drawable.ic_vip0);
        }
    }

    /**
     * Used by refreshPager and by the gift-status subscriber. Each callback hops to the UI thread
     * and drops results that arrive after the activity is finishing or that belong to another game
     * type.
     */
    ScoreDataLoader.OnPrivilegeConfigListener privilegeConfigListener = new ScoreDataLoader.OnPrivilegeConfigListener() {
        @Override
        public void onGiftMapLoaded(final int gameType, final HashMap<Integer, UpgradeGift> giftMap) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isFinishingOrDestroyed())
                        return;

                    if (gameType != currentGameType.getValue()) {
                        return;
                    }

                    // A non-empty map replaces this type's pages. Each range gets one entry per
                    // level from levelStart to levelEnd inclusive, kept in level order.
                    if (giftMap != null && giftMap.size() > 0) {
                        getGiftMap(gameType).clear();
                        for (ScoreDataLoader.LevelRange levelRange : scoreLevels) {
                            ArrayList<UpgradeGift> giftList = new ArrayList<UpgradeGift>();
                            for (int i = levelRange.levelStart; i <= levelRange.levelEnd; i++) {
                                UpgradeGift gift = giftMap.get(i);
                                if (gift != null) {
                                    if (user != null) {
                                        // A gift above the user's grade is marked status 3, unless
                                        // it is at or below newLevel. With grade 12 and newLevel
                                        // 15, a level-14 gift keeps its status and a level-16 gift
                                        // becomes 3. This changes the objects inside the map that
                                        // was passed in.
                                        if (gift.level > user.getGrade()) {

                                            // 本次刚升级到的等级以内的礼包不标记为未解锁
                                            if (!(newLevel >= 0 && gift.level <= newLevel)) {
                                                gift.status = 3;
                                            }
                                        }
                                    }
                                    giftList.add(gift);
                                } else {
                                    // A level with no gift still fills a slot with a status-4
                                    // placeholder that carries that level.
                                    UpgradeGift nullGift = new UpgradeGift();
                                    nullGift.status = 4;
                                    nullGift.name = "礼包";
                                    nullGift.level = i;
                                    giftList.add(nullGift);
                                }
                            }
                            // The list is empty only when levelStart is greater than levelEnd.
                            // Otherwise it is stored under page range - 1, and it is pushed at
                            // once only if that page's fragment already exists.
                            if (giftList.size() > 0) {
                                getGiftMap(gameType).put(levelRange.range - 1, giftList);

                                GiftPagerFragment fragment = (GiftPagerFragment) pagerAdapter.getFragmentAt(levelRange.range - 1);
                                if (fragment != null && user != null) {
                                    fragment.setGifts(giftList, currentGameType.getValue());
                                }
                            }
                        }
                    } else {
                        // A null or empty map keeps the pages from the previous load and only
                        // shows a toast.
                        UIUtil.showToast(activity, "获取数据异常", false);
                    }
                }
            });
        }

        // Fills the pendant row for the current type.
        @Override
        public void onGiftListLoaded(final Downloader.ResultCode result,
                                     final int gameType, final ArrayList<UpgradeGift> gifts) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isFinishingOrDestroyed())
                        return;

                    if (gameType != currentGameType.getValue()) {
                        return;
                    }

                    // A result other than SUCCESS or FROM_LOCAL shows a toast, but any non-empty
                    // list that comes with it is still applied below.
                    if (result != Downloader.ResultCode.SUCCESS &&
                            result != Downloader.ResultCode.FROM_LOCAL) {
                        UIUtil.showToast(activity, "网络异常", false);
                    }

                    // The stored per-type list is refilled in place and handed to the adapter, so
                    // the adapter and the map share one list. A null or empty result keeps the
                    // previous pendants.
                    if (gifts != null && gifts.size() != 0) {
                        getGiftList(gameType).clear();
                        getGiftList(gameType).addAll(gifts);
                        pendantAdapter.setData(getGiftList(gameType));
                    }
                }
            });
        }
    };

    // 当前选择的专区
    private GameType currentGameType = GameType.GT_CF_PC;

    /**
     * Row layout for BadgeAdapter; its fields are filled by view injection.
     */
    @ContentView(layoutId = R.layout.listitem_level_badge)
    public static class BadgeViewHolder extends BaseViewHolder {
        @InjectView(R.id.iv_badge)
        public ImageView badgeIcon;
        @InjectView(R.id.tv_level_desc)
        public TextView levelDescText;
    }

    /**
     * Highlights the badge whose inclusive level range contains currentLevel. The badge image path
     * uses levelStart padded to two digits, so level 5 gives "05".
     */
    static class BadgeAdapter extends ListAdapter<BadgeViewHolder, ScoreDataLoader.LevelRange> {
        // 用户当前的等级值
        private int currentLevel;

        public void setCurrentLevel(int level) {
            this.currentLevel = level;
        }

        @Override
        public void bindView(BadgeViewHolder viewHolder, ScoreDataLoader.LevelRange levelRange, int position) {
            if (levelRange != null) {
                if (levelRange.levelStart <= currentLevel
                        && levelRange.levelEnd >= currentLevel) {
                    viewHolder.levelDescText.setTextColor(0xffe96639);
                } else {
                    viewHolder.levelDescText.setTextColor(0xff919191);
                }
                viewHolder.levelDescText.setText("L" + levelRange.levelStart
                        + "~L" + levelRange.levelEnd);
                com.tencent.imageloader.core.ImageLoader.getInstance().displayImage(String.format("http://cdn.example/image/growthsystem_levelicon/%02d.png", levelRange.levelStart), viewHolder.badgeIcon);
            }
        }
    }

    /**
     * FragmentPagerAdapter whose pages are blank GiftPagerFragments; their gifts are set from
     * outside through getFragmentAt. The tag map lets the activity find the live fragment for a
     * position.
     */
    static class GiftPagerAdapter extends FragmentPagerAdapter {
        private List<String> titles = new ArrayList<String>();
        private FragmentManager fragmentManager;

        public GiftPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
        }

        private int pageCount;
        private Map<Integer, String> tagsByPosition = new HashMap<Integer, String>();

        public void setPageCount(int count) {
            this.pageCount = count;
        }

        public void setTitles(List<String> titles) {
            this.titles = titles;
        }

        /**
         * Returns null for a position that has not been instantiated yet, or whose fragment the
         * manager no longer holds under that tag.
         */
        public Fragment getFragmentAt(int position) {
            String tag = tagsByPosition.get(position);
            return tag == null ? null : fragmentManager.findFragmentByTag(tag);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The tag is recorded from the fragment that the superclass returns, whether it just
            // created it or reused an existing one.
            Object result = super.instantiateItem(container, position);
            if (result instanceof Fragment) {
                String fragmentTag = ((Fragment) result).getTag();
                tagsByPosition.put(position, fragmentTag);
            }
            return result;
        }

        @Override
        public Fragment getItem(int position) {
            return createFragment(position);
        }

        private Fragment createFragment(int position) {
            Fragment fragment = null;
            try {
                fragment = new GiftPagerFragment();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Set by refreshPager to the number of level ranges; it is 0 until then.
            return pageCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions past the end of the titles list get an empty title instead of an index
            // error.
            return position < titles.size() ? titles.get(position) : "";
        }
    }

    /**
     * On a gift status change, the user is fetched from the network, not the cache, so grade and
     * pendant reflect the change. The header and the chart borders are then refreshed.
     */
    Subscriber<GiftStatusUpdateEvent> giftStatusSubscriber = new Subscriber<GiftStatusUpdateEvent>() {
        @Override
        public void onEvent(GiftStatusUpdateEvent event) {
            DataCenter.getInstance().getUser(AuthorizeSession.getInstance().getSessionId(), new DataCenter.DataListener() {
                @Override
                public void onDataStateChanged(BaseCacheData data, BaseCacheData.DataState state) {
                    user = (User) data;
                    if (user != null) {
                        refreshUserInfo();
                        updateBorderLevels();
                    }
                }

                @Override
                public void onError(int reason) {
                }
            }, DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_NET);
            // event.level is passed through unchanged; both answers arrive in
            // privilegeConfigListener and are kept only if their type matches currentGameType.
            ScoreDataLoader.getInstance().queryGiftList(event.level, privilegeConfigListener);
            ScoreDataLoader.getInstance().queryUserPendant(event.level, privilegeConfigListener);
        }
    };

    /**
     * An inner class, because it reads user and headIconView from the activity.
     */
    class PendantAdapter extends ListAdapter<PendantViewHolder, UpgradeGift> {
        @Override
        public void bindView(final PendantViewHolder holder, final UpgradeGift gift, int position) {
            if (gift != null) {
                // A pendant whose id matches the user's logo pendant is forced to status 1
                // (equipped), whatever the loaded status was.
                if (user != null && user.getLogoPendant() == gift.id) {
                    gift.status = 1;
                }

                holder.pendantBackground.setImageResource(R.drawable.pendant_default_bg);
                com.tencent.imageloader.core.ImageLoader.getInstance().displayImage(gift.imgUrl, holder.pendantImage);

                holder.operateButton.setVisibility(View.VISIBLE);
                updateButton(holder, gift);
            }
        }

        /**
         * Status 1 shows a cancel button, status 3 a locked label, and status 2 an equip button.
         * Any other status leaves the button's text, background and listener as they were.
         */
        void updateButton(final PendantViewHolder holder, final UpgradeGift gift) {
            if (gift.status == 1) {
                holder.operateButton.setText("取消");
                holder.operateButton.setBackgroundResource(R.drawable.orange_border_btn_selector);
                holder.operateButton.setTextColor(0xffe96639);

                holder.operateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passing 0 as the pendant id takes it off. Only on success is the gift
                        // set back to status 2 and the button rebuilt.
                        new ScoreProfile().updatePendant(user, 0, new CommonCallback<Boolean>() {
                            @Override
                            public void onResult(boolean success, Boolean data) {
                                if (success) {
                                    headIconView.setUser(user);
                                    gift.status = 2;
                                    updateButton(holder, gift);
                                }
                            }
                        });
                    }
                });

            } else if (gift.status == 3) {
                holder.operateButton.setText("L" + gift.level + "解锁");
                // setBackground exists only from API 16, so older devices use
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= 16) {
                    holder.operateButton.setBackground(null);
                } else {
                    holder.operateButton.setBackgroundDrawable(null);
                }
                holder.operateButton.setTextColor(0xffe96639);
                // Clearing the listener makes a locked pendant not clickable.
                holder.operateButton.setOnClickListener(null);

            } else if (gift.status == 2) {
                holder.operateButton.setText("装饰");
                holder.operateButton.setBackgroundResource(R.drawable.cf_dark_orange_btn);
                holder.operateButton.setTextColor(0xffffffff);

                holder.operateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TLog.log("test click", "onClick get");
                        // On success this gift becomes status 1 and the others are cleared below,
                        // so one pendant shows as equipped.
                        new ScoreProfile().updatePendant(user, gift.id, new CommonCallback<Boolean>() {
                            @Override
                            public void onResult(boolean success, Boolean result) {
                                if (success) {
                                    headIconView.setUser(user);
                                    gift.status = 1;
                                    updateButton(holder, gift);
                                    clearOtherEquipped(gift);
                                }
                            }
                        });
                    }
                });
            }
        }

        /**
         * Finds the first other gift with status 1, sets it back to 2, refreshes the list and
         * stops, so at most one other gift is changed per call.
         */
        void clearOtherEquipped(UpgradeGift g) {
            List<UpgradeGift> gifts = getData();
            for (UpgradeGift gift : gifts) {
                if (gift.id != g.id) {
                    if (gift.status == 1) {
                        gift.status = 2;
                        notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Row layout for PendantAdapter; the package-private fields are filled by view injection.
     */
    @ContentView(layoutId = R.layout.listitem_growth_pendant)
    public static class PendantViewHolder extends BaseViewHolder {
        @InjectView(R.id.iv_pendant)
        ImageView pendantImage;

        @InjectView(R.id.iv_bg)
        ImageView pendantBackground;

        @InjectView(R.id.btn_operate)
        TextView operateButton;
    }

}
