/*
 * Shows the player's mobile-game warehouse. The screen has three MyWareHouseFragment tabs in a
 * view pager (weapons, roles, items), a role picker in the nav bar, and a header showing CF and
 * G/P points. initContentView builds the tabs first and creates the picker 200 ms later. When the
 * picker reports a different role, the points are reset, both point loaders are started, and a new
 * zone context is pushed into each fragment. A failed picker load instead calls onLoadError on
 * every fragment. Both loader callbacks write the shared cfPoint and gpPoint fields, and
 * refreshUserGameInfoView shows both values together.
 */
package com.tencent.qt.sns.activity.user.weapon;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.tencent.common.log.TLog;
import com.tencent.common.mta.MtaHelper;
import com.tencent.common.thread.MainLooper;
import com.tencent.common.util.NumberUtils;
import com.tencent.protocol.cf_data_proxy_extra_protos.wealth_types;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.base.EmptyView;
import com.tencent.qt.sns.activity.collector.UserMobileZoneContext;
import com.tencent.qt.sns.activity.info.CustomViewPager;
import com.tencent.qt.sns.activity.info.ex.CFTabHelper;
import com.tencent.qt.sns.activity.info.ex.NewsScrollPageIndicator;
import com.tencent.qt.sns.activity.info.ex.framework.helpers.tab.Tab;
import com.tencent.qt.sns.activity.info.ex.pc_cf.ServerTimeUtil;
import com.tencent.qt.sns.activity.user.view.RoleTabTitleView;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.datacenter.ex.DataLoader;
import com.tencent.qt.sns.datacenter.ex.loader.CFPointLoader;
import com.tencent.qt.sns.datacenter.ex.loader.HistoryBattleRecordLoader;
import com.tencent.qt.sns.db.card.HistoryBattleRecord;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.transaction.UserCash;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.zone.AccountRole;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class MyWareHouseActivity extends TitleBarActivity {
    @InjectView(viewId = R.id.user_game_info_view)
    protected MyUserGameInfoView userGameInfoView;
    @InjectView(viewId = R.id.view_pager)
    protected CustomViewPager viewPager;
    @InjectView(viewId = R.id.tab_container_view)
    protected NewsScrollPageIndicator tabIndicator;
    @InjectView(viewId = R.id.empty_view)
    protected EmptyView emptyView12;
    protected CFTabHelper tabHelper = new CFTabHelper();
    RoleTabTitleView roleTabTitleView;  // 头部的角色选择

    /**
     * The index matches both the pager position and the fragment order in getTabs, so bindTab can
     * look up a title by position.
     */
    private static String[] tabTitles = {"武器", "角色", "道具"};

    private String roleName;
    private AccountRole.GameProfile gameProfile;
    /**
     * Taken from the selected plat profile on a role change and passed to CFPointLoader; it stays
     * unchanged when no plat profile is selected.
     */
    private long uin;
    private UserMobileZoneContext zoneContext;

    /**
     * Both points are zeroed on every role change, so the header never shows the previous role's
     * values while the new loads are pending.
     */
    private int cfPoint = 0;  // CF点
    private int gpPoint = 0;  // G/P点

    /**
     * Built lazily, only once, by getTabs; it is null until setupTabs runs.
     */
    private ArrayList<Tab> tabs = null;

    public static void start(Context context) {
        Intent intent = new Intent(context, MyWareHouseActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.my_ware_house_activity;
    }

    @Override
    protected void initData() {
        super.initData();

        // Reports each tab switch as an analytics event whose type is the tab's name; a position
        // above 2 would report an empty type.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                String type = "";
                if (position == 0) {
                    type = "武器";
                } else if (position == 1) {
                    type = "角色";
                } else if (position == 2) {
                    type = "道具";
                }
                final Properties properties = new Properties();
                properties.put("type", type);
                MtaHelper.traceEvent("手游仓库_TAB切换", properties);
            }
        });
    }

    @Override
    protected void initTitleViewHeight() {
        super.initTitleViewHeight();
        setupBackButton();
    }

    @Override
    public void initContentView() {
        super.initContentView();

        setupTabs();

        zoneContext = new UserMobileZoneContext();

        // The picker is created on the main looper's handler after a delay. Because setupTabs ran
        // synchronously just before, tabs already exist when the picker's callbacks call
        // refreshTabListData.
        MainLooper.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initRoleTabTitle();
            }
        }, 200L);
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        // The @InjectView fields stay null until this injection runs, so code that uses them has
        // to come after it.
        InjectUtil.injectViews(this, this);
    }

    /**
     * 初始化拥有的数据里面的角色选择框
     */
    private void initRoleTabTitle() {
        View view = findViewById(R.id.nav_bar);
        roleTabTitleView = new RoleTabTitleView(this, view, false);
        roleTabTitleView.setNotificationEnabled(false);
        roleTabTitleView.setSelectListener(new RoleTabTitleView.OnRoleSelectPopupListener() {
            @Override
            public void onRoleSelected(AccountRole.GameProfile gameProfile, String roleName) {
                TLog.i(logTag, "onRoleSelected");
                dismissProgressDialog();
                // The empty hint appears only when neither the callback nor the stored state has a
                // profile. If a profile was stored earlier, a null callback leaves the current
                // data and the popup as they are.
                if (gameProfile == null && MyWareHouseActivity.this.gameProfile == null) {
                    // 未登录或没有角色
                    emptyView12.showHint("没有游戏资料!");
                    roleTabTitleView.setPopupEnabled(false);
                    return;
                } else {
                    roleTabTitleView.setPopupEnabled(true);
                    emptyView12.hide();
                }

                // A reselected role with the same name and area does nothing here, so the
                // fragments and points are not reloaded.
                if (gameProfile != null && !TextUtils.isEmpty(roleName)) {
                    boolean isRoleChanged = isRoleChanged(gameProfile, roleName);
                    if (isRoleChanged) {
                        resetPoints();
                        MyWareHouseActivity.this.gameProfile = gameProfile;
                        MyWareHouseActivity.this.roleName = roleName;

                        final AccountRole.PlatProfile platProfile = AuthorizeSession.getInstance().getSelectedPlatProfile();
                        if (platProfile != null) {
                            MyWareHouseActivity.this.uin = platProfile.uin;
                        }

                        // The zone context is rebuilt before loading, so refreshTabListData hands
                        // every fragment the new role rather than the old one.
                        zoneContext = new UserMobileZoneContext(MyWareHouseActivity.this.roleName, MyWareHouseActivity.this.gameProfile);
                        loadPointsAndRecord(gameProfile.getAreaId(), false);

                        refreshTabListData();
                    }
                }
            }

            @Override
            public void onLoadFailed() {
                TLog.i(logTag, "onLoadFailed");
                dismissProgressDialog();
                // The hint shows only when no role was ever stored, but every fragment is still
                // told of the error.
                if (gameProfile == null) {
                    emptyView12.showHint("获取角色数据失败,请稍后再试!");
                }

                refreshAllFragments();
            }
        });
        roleTabTitleView.setZoneType(1);
        roleTabTitleView.setShowAddButton(false);
        roleTabTitleView.refresh();
    }

    /**
     * True when nothing is stored yet, the stored name is empty, the area id differs, or the name
     * differs. For example, the same name in area 1 and then area 2 counts as a change.
     */
    private boolean isRoleChanged(AccountRole.GameProfile gameProfile, String roleName) {
        return this.gameProfile == null ||
                TextUtils.isEmpty(this.roleName) ||
                this.gameProfile.getAreaId() != gameProfile.getAreaId() ||
                !this.roleName.equals(roleName);
    }

    private void resetPoints() {
        TLog.i("robin", "reset");

        cfPoint = 0;
        gpPoint = 0;

        refreshUserGameInfoView();
    }

    private void refreshUserGameInfoView() {
        TLog.i("robin", "refreshUserGameInfoView" + " mCfPoint:" + NumberUtils.integerToString(cfPoint) + "; mGPPoint:" + NumberUtils.integerToString(gpPoint));

        if (userGameInfoView != null) {
            userGameInfoView.setData(cfPoint, gpPoint);
        }
    }

    /**
     * Starts two independent asynchronous loads that may finish in either order. Each callback
     * updates only its own field and then redraws both values. A null result is ignored, so after
     * a reset that point stays 0.
     */
    public void loadPointsAndRecord(final int roleAreaId, boolean useCache) {
        DataLoader.LoadType type = DataLoader.LoadType.LOCAL_AND_ROMOTE;
        if (useCache) {
            type = DataLoader.LoadType.REMOTE;
        }

        HistoryBattleRecordLoader loader = new HistoryBattleRecordLoader(getApplicationContext(), roleName, roleAreaId);
        loader.load(type, new DataLoader.DataListner<HistoryBattleRecord>() {

            @Override
            public void onResult(DataLoader.ResultType result,
                                 HistoryBattleRecord data) {
                if (data != null) {
                    // The G/P value comes from the battle record's reservedStat.
                    gpPoint = data.reservedStat;
                    refreshUserGameInfoView();
                }
            }
        });

        CFPointLoader cfPointLoader = new CFPointLoader(roleAreaId, uin);
        cfPointLoader.load(type, new DataLoader.DataListner<UserCash>() {
            @Override
            public void onResult(DataLoader.ResultType resultType, UserCash s) {
                if (s != null) {
                    cfPoint = (int) s.balance;

                    refreshUserGameInfoView();
                }
            }
        });
    }

    /**
     * Pushes the current zoneContext into every tab fragment; relies on setupTabs having built
     * tabs.
     */
    private void refreshTabListData() {
        TLog.i("robin", "refreshTabListData");

        for (int index = 0; index < tabs.size(); index++) {
            refreshTabFragment(index);
        }
    }

    /**
     * Only MyWareHouseFragment instances are updated. A missing or other fragment at that index is
     * skipped.
     */
    private void refreshTabFragment(int index) {
        if (tabHelper != null) {
            Fragment fragment = tabHelper.getFragment(index);
            if (fragment != null && fragment instanceof MyWareHouseFragment) {
                MyWareHouseFragment myWareHouseFragment = (MyWareHouseFragment) fragment;
                myWareHouseFragment.setZoneContext(zoneContext);
            }
        }
    }

    /**
     * Unlike refreshTabListData, this guards against tabs being null, so it is harmless if called
     * before setupTabs.
     */
    private void refreshAllFragments() {
        if (tabHelper != null && tabs != null) {
            for (int index = 0; index < tabs.size(); index++) {
                Fragment fragment = tabHelper.getFragment(index);
                if (fragment != null && fragment instanceof MyWareHouseFragment) {
                    MyWareHouseFragment myWareHouseFragment = (MyWareHouseFragment) fragment;
                    myWareHouseFragment.onLoadError();
                }
            }
        }
    }

    private List<Tab> getTabs() {
        if (tabs == null) {
            ServerTimeUtil.getServerTime();

            // Double-brace initialisation creates an anonymous ArrayList subclass. The order
            // weapon, role, item must stay aligned with tabTitles, and each fragment's arguments
            // capture zoneContext as it is at this moment.
            tabs = new ArrayList<Tab>() { {
                MyWareHouseFragment fragment = new MyWareHouseFragment();
                fragment.setArguments(MyWareHouseFragment.createArguments(wealth_types.WEALTH_TYPE_W_WUQI.getValue(), zoneContext));
                add(fragment);

                fragment = new MyWareHouseFragment();
                fragment.setArguments(MyWareHouseFragment.createArguments(wealth_types.WEALTH_TYPE_D_JUESE.getValue(), zoneContext));
                add(fragment);


                fragment = new MyWareHouseFragment();
                fragment.setArguments(MyWareHouseFragment.createArguments(wealth_types.WEALTH_TYPE_C_DAOJV.getValue(), zoneContext));
                add(fragment);
            }};

        }
        return tabs;
    }

    protected void setupTabs() {
        // The helper is attached to the indicator and pager before the tabs are set.
        tabHelper.attachTo(tabIndicator, viewPager, getSupportFragmentManager());

        tabHelper.setTabs(getTabs(),
                new NewsScrollPageIndicator.TabViewBuilder() {

                    @Override
                    public int getLayoutId() {
                        return R.layout.layout_warehouse_tab;
                    }

                    @Override
                    public void bindTab(View view, int position) {
                        // A width of 0 with weight 1 gives every tab an equal share of the
                        // indicator row. Positions beyond the tab list are left untouched.
                        if (tabs != null && position < tabs.size()) {
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                            params.weight = 1;
                            view.setLayoutParams(params);

                            Button titleBtn = (Button) view.findViewById(R.id.filter_name);
                            if (titleBtn != null) {
                                titleBtn.setText(tabTitles[position]);
                            }
                        }
                    }
                });
    }

}
