/*
 * ViewPager that pages through three game-data fragments for one user in one game area: battle
 * totals, warehouse and history. loadUser records the user and area and makes a new
 * HistoryBattleRecordLoader whenever either changed. It then resolves the uin, taking it from the
 * session in self mode and otherwise from a UuidListDataLoader, and passes it to loadFragments.
 * loadFragments builds the adapter once, then starts the record load and each fragment's load.
 * Page changes go through selectTab, which reports stats, syncs the tab view, sets warehouse
 * readiness and posts a layout refresh. Both loadFragments and selectTab do nothing until
 * setUserInfoCommonFragment has given a common fragment.
 */
package com.tencent.qt.sns.activity.user;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.tencent.common.stat.StatReporter;
import com.tencent.qt.base.net.NetworkHelper;
import com.tencent.qt.sns.activity.user.view.HistoryFragment;
import com.tencent.qt.sns.activity.user.view.MyFragmentAdapter;
import com.tencent.qt.sns.activity.user.view.TotalBattleFragment;
import com.tencent.qt.sns.activity.user.view.UserTabsView;
import com.tencent.qt.sns.activity.user.view.WarehouseFragment;
import com.tencent.qt.sns.datacenter.ex.DataLoader;
import com.tencent.qt.sns.datacenter.ex.loader.HistoryBattleRecordLoader;
import com.tencent.qt.sns.datacenter.ex.loader.UuidListDataLoader;
import com.tencent.qt.sns.db.card.GameAreaEx;
import com.tencent.qt.sns.db.card.HistoryBattleRecord;
import com.tencent.qt.sns.db.user.CFVipUser;
import com.tencent.qt.sns.db.user.UidPair;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qtcf.step.CFContext;
import com.tencent.sns.im.model.proxyimpl.SNSContact;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class UserGameDataView extends ViewPager {
    private String userUuid = null;
    /**
     * -1 means the uin is not yet known.
     */
    long uin = -1L;

    private GameAreaEx gameArea = null;
    public ViewPager viewPager;
    TotalBattleFragment battleFragment;
    private WarehouseFragment warehouseFragment;
    private HistoryFragment historyFragment;

    private HistoryBattleRecordLoader dataLoader;
    UserInfoCommonFragment commonFragment;
    MyFragmentAdapter<UserGameFragment> fragmentAdapter;

    /**
     * Null until set elsewhere; hasGameData reads it and clear resets it.
     */
    HistoryBattleRecord battleRecord = null;
    /**
     * Bound to the main looper, so posted layout refreshes run on the UI thread after the current
     * call returns.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    boolean paddingBottom = false;

    private UserTabsView tabsView;
    private boolean contentLoaded = false;

    public UserGameDataView(Context context, AttributeSet attrs) {
        // defStyle is dropped: the three-argument constructor calls super(context, attrs).
        this(context, attrs, 0);
    }

    public UserGameDataView(Context context) {
        super(context);
        init(context);
    }

    public UserGameDataView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        init(context);
    }

    /**
     * The tab strip is bound to this pager; a null fragment or null tabsView keeps any earlier
     * tabsView.
     */
    public void setUserInfoCommonFragment(UserInfoCommonFragment commonFragment) {
        this.commonFragment=commonFragment;
        if(commonFragment!=null) {
            if (commonFragment.tabsView!=null) {
                tabsView=commonFragment.tabsView;

                tabsView.setViewPager(viewPager);
            }
        }
    }

    public long getUin() {
        return this.uin;
    }

    public String getUUid() {
        return this.userUuid;
    }

    public GameAreaEx getmGameArea() {
        return this.gameArea;
    }

    public CFVipUser getCFVipUser() {
        if (this.commonFragment != null) {
            return this.commonFragment.userVipInfo;
        }
        return null;
    }

    public SNSContact getUser() {
        if (this.commonFragment != null) {
            return this.commonFragment.contact;
        }
        return null;
    }

    /**
     * Only self mode counts as ready; loadUser then takes the uin from the session instead of
     * looking it up.
     */
    public boolean isCommonReady() {
        return (this.commonFragment != null) && (this.commonFragment.isSelfMode());
    }

    public boolean isSelfUser() {
        // True only when the shown uuid equals the signed-in account's uuid.
        return (this.userUuid != null) && (this.userUuid.equals(AuthorizeSession.getInstance().getUuid()));
    }

    private void init(Context context) {
        this.viewPager = this;
        setBackgroundColor(Color.parseColor("#E2E3E5"));

        this.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int pageIndex) {
                UserGameDataView.this.selectTab(pageIndex);
            }
        });
        setUserInfoCommonFragment(commonFragment);
        selectTab(0);
    }

    /**
     * Set once a page has shown the loaded data of the current card; clear resets it.
     */
    public void setContentLoaded(boolean contentLoaded) {
        this.contentLoaded = contentLoaded;
    }

    public boolean hasLoaded() {
        return this.contentLoaded;
    }

    public boolean hasGameData() {
        return this.battleRecord != null;
    }

    /**
     * Drops the data of the previous card before another card is loaded.
     */
    public void clear() {
        this.battleRecord = null;
        this.contentLoaded = false;
    }

    /**
     * Glory screenshots exist only for the signed-in user's own QQ account.
     */
    public boolean isGloryEnabled() {
        return isSelfUser() && AuthorizeSession.getInstance().isQQAccount();
    }

    public boolean hasCommonFragment() {
        return this.commonFragment != null;
    }

    public HistoryBattleRecord getHistoryBattleRecord() {
        return this.battleRecord;
    }

    public void loadUser(UserInfoCommonFragment fragment, final String uuid, final GameAreaEx gameArea, boolean isFromRefresh) {
        // Any null argument makes the call a no-op, keeping the earlier user and area.
        if ((fragment == null) || (uuid == null) || (gameArea == null)) {
            return;
        }
        // The area is compared by reference, so an equal GameAreaEx held in another instance still
        // creates and registers a new loader.
        if ((this.gameArea == null) || (this.dataLoader == null) || (this.gameArea != gameArea) || (!uuid.equals(this.userUuid))) {
            // When neither uuid nor area changed, the existing loader is reused.
            this.dataLoader = new HistoryBattleRecordLoader(CFContext.getContext(), uuid, gameArea.areaId);
            fragment.dataCallback.addLoader(this.dataLoader);
        }

        this.userUuid = uuid;
        this.gameArea = gameArea;
        // Reset on every call so a uin from an earlier user is never reused.
        this.uin = -1L;
        if (isCommonReady()) {
            this.uin = AuthorizeSession.getInstance().getUin();
        }

        if (this.uin < 0L) {
            // Looks up the uin with a HYBRID load; only the first UidPair is used, and an error,
            // an empty list or a uin of 0 or less loads no fragments.
            UuidListDataLoader dataLoader = new UuidListDataLoader(CFContext.getContext(), this.userUuid);
            fragment.dataCallback.addLoader(dataLoader);
            // The callback runs later, so it uses the uuid, area and refresh flag captured at this
            // call.
            final boolean refresh = isFromRefresh;
            dataLoader.load(DataLoader.LoadType.HYBRID, new DataLoader.DataListner<List<UidPair>>() {
                public void onResult(DataLoader.ResultType type, List<UidPair> result) {
                    long uin = -1;
                    if ((type != DataLoader.ResultType.LOAD_ERROR) && (result != null) && (!result.isEmpty())) {
                        uin = result.get(0).uin;
                        UserGameDataView.this.uin = uin;
                    }
                    if (uin > 0L) {
                        UserGameDataView.this.loadFragments(uuid, uin, gameArea, refresh);
                    }
                }
            });
        } else {
            loadFragments(this.userUuid, this.uin, this.gameArea, isFromRefresh);
        }
    }

    private void loadFragments(String uuid, long uin, GameAreaEx gameArea, boolean isFromRefresh) {
        if (this.commonFragment == null) {
            return;
        }
        // Built on the first call only; later calls reuse the same three fragments and just reload
        // them.
        if (this.fragmentAdapter == null) {
            this.battleFragment = new TotalBattleFragment();
            this.battleFragment.setDataView(this);

            this.warehouseFragment = new WarehouseFragment();
            this.warehouseFragment.setDataView(this);

            this.historyFragment = new HistoryFragment();
            this.historyFragment.setDataView(this);

            // List order sets the page index that selectTab uses: 0 battle, 1 warehouse, 2
            // history.
            List fragments = new ArrayList();
            fragments.add(this.battleFragment);
            fragments.add(this.warehouseFragment);
            fragments.add(this.historyFragment);

            this.fragmentAdapter = new MyFragmentAdapter<UserGameFragment>(
                    this.commonFragment.getChildFragmentManager(), fragments);
            this.viewPager.setAdapter(this.fragmentAdapter);
            this.viewPager.setCurrentItem(0);
            selectTab(0);
        }

        // Default reads local and remote, a refresh reads remote only, and no network forces LOCAL
        // even on refresh.
        DataLoader.LoadType loadType = DataLoader.LoadType.LOCAL_AND_ROMOTE;
        if (isFromRefresh) {
            loadType = DataLoader.LoadType.REMOTE;
        }

        if (NetworkHelper.sharedHelper().getNetworkStatus() == NetworkHelper.NetworkStatus.NetworkNotReachable) {
            loadType = DataLoader.LoadType.LOCAL;
        }
        // The record results go to a GameDataCallback built with this view.
        this.dataLoader.load(loadType, new GameDataCallback(this));
        this.battleFragment.loadBattle(uuid, uin, gameArea, this.commonFragment.dataCallback, isFromRefresh);

        this.warehouseFragment.loadWarehouse(uuid, uin, gameArea, this.commonFragment.dataCallback, isFromRefresh);

        this.historyFragment.loadHistory(uuid, uin, gameArea, this.commonFragment.dataCallback, isFromRefresh);
    }

    protected void onPageHidden() {
        hideFragments();
    }

    /**
     * Calls onHide on each page; before the adapter exists this does nothing, and showFragments
     * works the same way with onShow.
     */
    final void hideFragments() {
        if (this.fragmentAdapter != null)
            for (int i = 0; i < this.fragmentAdapter.getCount(); i++)
                this.fragmentAdapter.getItem(i).onHide();
    }

    public void showFragments() {
        if (this.fragmentAdapter != null)
            for (int i = 0; i < this.fragmentAdapter.getCount(); i++)
                this.fragmentAdapter.getItem(i).onShow();
    }

    public void setPaddingBottomValid(boolean paddingBottom) {
        // A layout refresh is posted only when the flag actually changes.
        if (paddingBottom != this.paddingBottom) {
            this.paddingBottom = paddingBottom;
            postLayoutRefresh();
        }
    }

    public void postLayoutRefresh() {
        this.handler.post(new LayoutRefreshTask(this));
    }

    public boolean isBattleAtTop() {
        boolean isTop = false;
        if (this.battleFragment != null) {
            // The result is whatever the battle fragment's loadMore returns, and false when there
            // is no battle fragment.
            isTop |= this.battleFragment.loadMore();
        }
        return isTop;
    }

    private void selectTab(int index) {
        // warehouseFragment below is non-null here, because the adapter exists only after
        // loadFragments made all three fragments.
        if ((this.commonFragment == null) || (this.fragmentAdapter == null)) {
            return;
        }
        String tab = "";
        switch (index) {
            case 0:
                tab = "战绩";
                StatReporter.reportSimpleEvent("战绩外页");
                break;
            case 1:
                tab = "装备";
                StatReporter.reportSimpleEvent("资产_装备秀");
                break;
            case 2:
                tab = "记录";
                StatReporter.reportSimpleEvent("战绩记录");
        }

        // This event is sent for every index, with an empty tab name outside 0..2.
        Properties properties = new Properties();
        properties.put("tab", tab);
        StatReporter.reportEvent("我_战绩资产记录展示次数", properties);

        if (this.tabsView != null) {
            this.tabsView.setSelectIndex(index);
        }

        // Refresh is turned off on each tab change; setFragmentLoading(true) turns it back on.
        this.commonFragment.setRefreshEnabled(false);
        // Only the warehouse page, index 1, is marked ready while it is selected.
        this.warehouseFragment.setReady(index == 1);

        postLayoutRefresh();
    }

    public void setFragmentLoading(boolean isLoading) {
        if (this.commonFragment != null)
            this.commonFragment.setRefreshEnabled(isLoading);
    }
}
