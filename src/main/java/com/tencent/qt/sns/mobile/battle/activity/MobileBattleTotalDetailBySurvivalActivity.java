/*
 * Shows a player's survival-mode total battle record as two swipeable map tabs, desert and green,
 * under a header that slides with the list. It is started through a view URI built by launch,
 * whose query carries the friend flag, the preferred map mode, the season list as JSON and the
 * zone context. parseArgs reads these back in initContentView, which closes the activity when the
 * zone or session data are incomplete. Each tab's fragment gets an arguments bundle holding the
 * selected season; picking another season in the title dropdown rewrites that value and asks the
 * existing fragments to refresh. Page-change callbacks, the floating header and pull scrolling
 * keep the header position and each list's top offset in step.
 */
package com.tencent.qt.sns.mobile.battle.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.floating_header.BaseFloatingHeader;
import com.handmark.pulltorefresh.floating_header.FloatingHeader;
import com.handmark.pulltorefresh.floating_header.FloatingHeaderHost;
import com.handmark.pulltorefresh.floating_header.FloatingHeaderScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.tencent.common.base.BaseApp;
import com.tencent.common.httpprotocol.GsonParser;
import com.tencent.common.log.TLog;
import com.tencent.common.util.NumberUtils;
import com.tencent.common.util.SafeIntent;
import com.tencent.qt.alg.util.CollectionUtils;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.collector.UserMobileZoneContextEx;
import com.tencent.qt.sns.activity.info.ex.CFTabHelper;
import com.tencent.qt.sns.activity.info.ex.FragmentTab;
import com.tencent.qt.sns.activity.info.ex.InfoTab;
import com.tencent.qt.sns.activity.info.ex.NewsScrollPageIndicator;
import com.tencent.qt.sns.activity.info.ex.framework.helpers.tab.Tab;
import com.tencent.qt.sns.activity.info.ex.pc_cf.ServerTimeUtil;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.mobile.CaptureShareHelper;
import com.tencent.qt.sns.mobile.battle.BattleCommon;
import com.tencent.qt.sns.mobile.battle.GameSession;
import com.tencent.qt.sns.mobile.battle.MobileBattleDetailBySurvivalFragment;
import com.tencent.qt.sns.mobile.battle.SurvivalGameMode;
import com.tencent.qt.sns.mobile.battle.UserExtendFlag;
import com.tencent.qt.sns.mobile.battle.proxy.MobileUserExtendInfoProtocol;
import com.tencent.qt.sns.ui.common.dialog.DropDownListDialog;
import com.tencent.qt.sns.ui.common.dialog.OptionItemData;
import com.tencent.qt.sns.ui.common.dialog.UniOptionDialogViewAdapter;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.tgp.network.ProtocolCallback;
import com.tencent.uicomponent.FixCrashViewPager;

import java.util.ArrayList;
import java.util.List;

/*
吃鸡总战绩详情界面
 */
public class MobileBattleTotalDetailBySurvivalActivity extends TitleBarActivity implements FloatingHeaderHost, PullToRefreshBase.OnPullScrollListener {

    @InjectView(viewId = R.id.tab_container_view)
    protected NewsScrollPageIndicator tabIndicator;
    @InjectView(viewId = R.id.viewpager)
    protected FixCrashViewPager viewPager;
    @InjectView(viewId = R.id.header_and_tab_container_view)
    protected View headerContainer;
    /**
     * Height of the header-and-tab container as measured in measureHeader; the floating header
     * reports it to the scroll views.
     */
    private int headerHeight;
    private String openId;
    private UserMobileZoneContextEx zoneContext;
    /**
     * Upper bound for how far updateFloatHeaderScroll pushes the header up; zero or less disables
     * that movement.
     */
    private int scrollLimit;
    private int maxScroll;
    private TextView titleView3;

    protected CFTabHelper tabHelper = new CFTabHelper<>();

    /**
     * Defaults to 1 and is replaced by the self_or_friend query value; it is passed into every
     * tab's fragment arguments.
     */
    private int selfOrFriend = 1;
    private int survivalMode = SurvivalGameMode.GreenMap.getValue();
    private List<GameSession> seasonList = new ArrayList<>();
    /**
     * Placeholder with value 0, used until parseArgs finds a non-empty season list, whose first
     * entry then becomes the selection.
     */
    private GameSession selectedSeason = new GameSession("赛季", 0);
    /**
     * Built lazily by getTabs and used for index lookups in bindTab, findTabIndex and
     * applySelectedSeason.
     */
    private ArrayList<Tab> tabs = null;
    private List<View> tabViews = new ArrayList<>();
    private BaseFloatingHeader floatingHeader;

    /**
     * The intent names no component, so Android resolves it by the URI's scheme and host, the same
     * values buildUri reads from string resources.
     */
    public static void launch(Context activity, UserMobileZoneContextEx userQQ, int selfOrFriend, int curMode, List<GameSession> seasonList) {
        String uriStr = buildUri(userQQ, selfOrFriend, curMode, seasonList);
        TLog.d("MobileBattleDetailActivity", "launch uriStr:" + uriStr);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(uriStr));
        activity.startActivity(intent);
    }

    protected static String buildUri(UserMobileZoneContextEx userQQ, int selfOrFriend, int mode, List<GameSession> seasonList) {
        GsonParser<List<GameSession>> parser = new GsonParser<List<GameSession>>(new TypeToken<List<GameSession>>() {
        }.getType());
        // The season list travels as a JSON string in one query parameter; appendQueryParameter
        // percent-encodes it and getQueryParameter in parseArgs decodes it before parsing.
        String json = parser.toJson(seasonList);
        Uri.Builder builder = new Uri.Builder().scheme(BaseApp.getInstance().getString(R.string.schema_page))
                .authority(BaseApp.getInstance().getString(R.string.host_cfm_total_battle_detail_by_survival))
                .appendQueryParameter("self_or_friend", NumberUtils.integerToString(selfOrFriend))
                .appendQueryParameter("userShowSurvivalGameType", NumberUtils.integerToString(mode))
                .appendQueryParameter("season_list", json);
        BattleCommon.appendZoneContextParams(builder, userQQ);
        return builder.build().toString();
    }

    /**
     * Any exception is only printed, leaving later fields at their previous values, so the check
     * in initContentView decides whether the screen can open.
     */
    protected void parseArgs(Intent intent) {
        try {
            Uri uri = SafeIntent.getDataSafe(intent);
            zoneContext = BattleCommon.parseUserMobileZoneContextEx(uri);
            openId = AuthorizeSession.getInstance().getSessionId();
            selfOrFriend = NumberUtils.parseIntOr(uri.getQueryParameter("self_or_friend"), 1);
            // A missing or non-numeric mode falls back to the desert map, unlike the field's
            // green-map default.
            survivalMode = NumberUtils.parseIntOr(uri.getQueryParameter("userShowSurvivalGameType"), SurvivalGameMode.DesertMap.getValue());
            GsonParser<List<GameSession>> parser = new GsonParser<List<GameSession>>(new TypeToken<List<GameSession>>() {
            }.getType(), GsonParser.createBuilder());
            String season_list = uri.getQueryParameter("season_list");
            seasonList = parser.parse(season_list);
            // An empty or unparsed list keeps the placeholder season, so tabs are built with
            // season value 0.
            if(!CollectionUtils.isEmpty(seasonList)){
                selectedSeason = seasonList.get(0);
            }
            TLog.i("MobileBattleDetailActivity", String.format("[parseArgs] uuid=%s, openId=%s, areaId=%s, platId=%s, userName=%s" + ",seasonList =%s", openId, zoneContext.gameOpenId, zoneContext.areaId, zoneContext.platId, zoneContext.roleNickName, seasonList));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mobile_battle_total_detail_by_survival_layout;
    }

    @Override
    protected void initContentView() {
        super.initContentView();

        parseArgs(getIntent());
        // Area or platform id of -1, an empty session id or an empty game open id close the screen
        // before any pager, tab or request is set up.
        if (zoneContext == null || zoneContext.areaId == -1 || zoneContext.platId == -1 || TextUtils.isEmpty(openId) || TextUtils.isEmpty(zoneContext.gameOpenId)) {
            finish();
            return;
        }
        // Arguments are parsed first so that createTab, reached from setupTabs through getTabs,
        // packs the parsed zone, mode and season into each fragment's arguments.
        setupViewPager();
        // 拉取战绩等信息
        fetchUserExtendInfo();
        setupTabs();
    }


    private int getMaxScroll() {
        return maxScroll;
    }

    private void measureHeader() {
        // Index 1 of the returned size is taken as the height.
        int[] headSize = CaptureShareHelper.getViewSize(headerContainer);
        headerHeight = headSize[1];
        // scrollLimit copies maxScroll here, so the floating header's bound is whatever maxScroll
        // holds at measurement time.
        scrollLimit = getMaxScroll();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        InjectUtil.injectViews(this, this);
    }

    @Override
    protected void initTitleViewHeight() {
        super.initTitleViewHeight();

        // Replaces the bar's content with a season title; tapping it opens a dropdown of
        // seasonList with the current season preselected.
        View titleView3 = LayoutInflater.from(this).inflate(R.layout.layout_battle_survival_competition_title_new, null);
        this.titleView3 = (TextView) titleView3.findViewById(R.id.tv_title);
        this.titleView3.setText(selectedSeason.getOptionName());
        this.titleView3.setSelected(false);
        this.titleView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 弹出赛季选择Dialog
                if (CollectionUtils.isEmpty(seasonList)) {
                    return;
                }

                DropDownListDialog dialog = new DropDownListDialog(MobileBattleTotalDetailBySurvivalActivity.this, titleView.getRootView());
                dialog.setOptions("赛季选择", seasonList, seasonList.indexOf(selectedSeason), new UniOptionDialogViewAdapter.Listener() {
                    @Override
                    public void onOptionSelected(OptionItemData.Option selection) {
                        try {
                            // Re-picking the current season only clears the title's selected
                            // state, without reloading anything.
                            boolean isSelChanged = !selection.equals(selectedSeason);
                            if (isSelChanged) {
                                selectedSeason = (GameSession) selection;
                                MobileBattleTotalDetailBySurvivalActivity.this.titleView3.setText(selectedSeason.getOptionName());
                                applySelectedSeason();
                            }
                            MobileBattleTotalDetailBySurvivalActivity.this.titleView3.setSelected(false);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
                // The title shows as selected while the dropdown is open and is cleared again once
                // an option is picked.
                MobileBattleTotalDetailBySurvivalActivity.this.titleView3.setSelected(true);
                dialog.show();
            }
        });
        titleView.setBarCustomView(titleView3);
    }

    /**
     * For each tab index, stores the new season in that tab's nested args bundle, then calls
     * refreshData on the fragment tabHelper holds for that index when it is a survival detail
     * fragment.
     */
    public void applySelectedSeason() {
        int count = tabHelper.getTabs().size();
        for (int i = 0; i < count; i++) {
            // The picked season goes into the tab's arguments, which its fragment shares.
            ((FragmentTab) tabs.get(i)).getArguments().getBundle("args").putInt("survival_season_id", selectedSeason.getValue());
            Fragment fragment = tabHelper.getFragment(i);
            if (fragment instanceof MobileBattleDetailBySurvivalFragment) {
                MobileBattleDetailBySurvivalFragment mobileBattleDetailFragment = (MobileBattleDetailBySurvivalFragment) fragment;
                mobileBattleDetailFragment.refreshData();
            }
        }
    }

    private void setupViewPager() {
        super.initData();

        measureHeader();
        if (selectedSeason != null) {
            titleView3.setText(selectedSeason.getOptionName());
        }
        // Both callbacks give the incoming list the header's visible bottom, height plus
        // translation, so its content starts below the header; a 300 px header moved up by 120 px
        // yields an offset of 180.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                Fragment fragment = tabHelper.getFragment(position);
                if (fragment instanceof MobileBattleDetailBySurvivalFragment) {
                    // 设置列表的offset
                    MobileBattleDetailBySurvivalFragment mobileBattleDetailFragment = (MobileBattleDetailBySurvivalFragment) fragment;
                    int offset = (int) (headerContainer.getHeight() + headerContainer.getTranslationY());
                    mobileBattleDetailFragment.setListOffset(offset);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int offsetPixels) {
                super.onPageScrolled(position, positionOffset, offsetPixels);
                // A zero offset means the pager rests on a page, so there is no neighbour to
                // prepare.
                if (offsetPixels <= 0) {
                    return;
                }
                int currentItem = viewPager.getCurrentItem();
                // position is the left page of the pair on screen: dragging from item 1 toward
                // item 2 gives position 1, bumped to 2, while dragging from item 1 toward item 0
                // gives position 0, already the incoming page.
                int newPosition = position;
                if (newPosition >= currentItem) {
                    newPosition += 1;
                }
                Fragment fragment = tabHelper.getFragment(newPosition);
                if (fragment instanceof MobileBattleDetailBySurvivalFragment) {
                    // 设置列表的offset
                    MobileBattleDetailBySurvivalFragment mobileBattleDetailFragment = (MobileBattleDetailBySurvivalFragment) fragment;
                    int offset = (int) (headerContainer.getHeight() + headerContainer.getTranslationY());
                    mobileBattleDetailFragment.setListOffset(offset);
                }
            }
        });
    }

    private List<Tab> getTabs() {

        // Built once with desert first and green second; the titles double as lookup keys for
        // findTabIndex.
        if (tabs == null) {
            ServerTimeUtil.getServerTime();
            tabs = new ArrayList<Tab>() {
                {
                    // 沙漠
                    add(createTab(SurvivalGameMode.DesertMap.getValue(), "沙漠地图"));
                    // 绿地
                    add(createTab(SurvivalGameMode.GreenMap.getValue(), "绿地地图"));
                }
            };
        }
        return tabs;
    }

    public FragmentTab createTab(int type, String title) {
        // The fragment's inputs go in a bundle nested under key args inside the tab's own
        // arguments, the same key applySelectedSeason reads back.
        FragmentTab fragmentTab = new FragmentTab(title, MobileBattleDetailBySurvivalFragment.class, "mobile_battle_total_match_info_tab_click");
        // A later season pick rewrites the season in these arguments (applySelectedSeason).
        Bundle args = MobileBattleDetailBySurvivalFragment.buildArguments(zoneContext, selfOrFriend, type, survivalMode, selectedSeason.getValue());
        fragmentTab.getArguments().putBundle("args", args);
        return fragmentTab;
    }

    protected void setupTabs() {
        // The indicator and pager are bound before the tab list is set; the last argument picks
        // the first shown tab from survivalMode.
        tabHelper.attachTo(tabIndicator, viewPager, getSupportFragmentManager());
        tabHelper.setTabsAt(getTabs(), new NewsScrollPageIndicator.TabViewBuilder() {
            @Override
            public int getLayoutId() {
                return R.layout.layout_warehouse_tab;
            }

            @Override
            public void bindTab(View convertView, int position) {

                // Positions outside the built tab list are left unbound.
                if (tabs != null && position < tabs.size()) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                    params.weight = 1;// 这里我让底部所有item平分底部宽度
                    convertView.setLayoutParams(params);

                    Button title = (Button) convertView.findViewById(R.id.filter_name);
                    if (title != null) {
                        Tab tab = tabs.get(position);
                        setTabText(title, tab);
                        tabViews.add(convertView);
                    }
                }
            }

            private void setTabText(Button title, Tab tab) {
                // Text comes from the title field of either tab type; any other type leaves the
                // button text unchanged.
                if (tab instanceof InfoTab) {
                    title.setText(((InfoTab) tab).title);
                } else if (tab instanceof FragmentTab) {
                    title.setText(((FragmentTab) tab).getTitle());
                }
            }
        }, getTabIndexForMode(survivalMode));
    }

    /**
     * Example: the green-map mode looks up 绿地地图 and returns 1; a mode matching neither map returns
     * 0, while a title that is not found gives -1 from findTabIndex.
     */
    private int getTabIndexForMode(int surivivalMode) {
        if(surivivalMode == SurvivalGameMode.GreenMap.getValue()){
            return findTabIndex("绿地地图");
        }else if(surivivalMode == SurvivalGameMode.DesertMap.getValue()){
            return findTabIndex("沙漠地图");
        }
        return 0;
    }

    /**
     * 查找title的index
     */
    private int findTabIndex(String name) {

        // Returns the first FragmentTab whose title equals name, or -1 for an empty name, an
        // unbuilt list or no match.
        if (TextUtils.isEmpty(name)) {
            return -1;
        }
        if (tabs == null) {
            return -1;
        }
        for (int i = 0; i < tabs.size(); i++) {
            Tab tab = tabs.get(i);
            if (tab instanceof FragmentTab && name.equals(((FragmentTab) tab).getTitle())) {
                return i;
            }

        }
        return -1;
    }


    private void fetchUserExtendInfo() {
        // The request identifies the player by the zone's area, platform and game open id plus the
        // login session id.
        MobileUserExtendInfoProtocol.Param param = new MobileUserExtendInfoProtocol.Param();
        param.areaId = zoneContext.areaId;
        param.gameOpenid = zoneContext.gameOpenId;
        param.platId = zoneContext.platId;
        param.uuid = openId;

        // The requested flags are collected in UserExtendFlag and handed to the request through
        // getFlags.
        UserExtendFlag flag = new UserExtendFlag();
        flag.addFlag(2);
        flag.addFlag(16);
        param.flag = flag.getFlags();

        MobileUserExtendInfoProtocol protocol = new MobileUserExtendInfoProtocol();
        protocol.request(param, new ProtocolCallback<MobileUserExtendInfoProtocol.Result>() {
            @Override
            public void onSuccess(MobileUserExtendInfoProtocol.Result result) {
                try {
                    if (result.ladderMatchDetailInfo == null || result.gamePoint != null) {
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int errCode, String msg) {
            }
        });
    }






    /**
     * One header instance is created on the first call and returned to every scroll view that
     * asks, whatever the payload.
     */
    @Override
    public FloatingHeader getFloatingHeader(FloatingHeaderScrollView scrollView, Object payload) {
        if (floatingHeader == null) {
            floatingHeader = new BaseFloatingHeader() {
                @Override
                public int getHeaderHeight() {
                    return headerHeight;
                }

                @Override
                public void updateFloatHeaderScroll(int y) {
                    TLog.d("floating_header", "updateFloatHeaderScroll:" + y);
                    // The header moves up by the scroll distance but no further than scrollLimit:
                    // with a limit of 200 a scroll of 350 places it at -200, and a non-positive
                    // limit leaves it where it is.
                    if (scrollLimit > 0) {

                        int maxMove = scrollLimit;
                        int moveY = Math.min(y, maxMove);
                        headerContainer.setY(-moveY);
                    }
                }
            };
        }
        return floatingHeader;
    }

    @Override
    public void onPullScroll(PullToRefreshBase refreshView, PullToRefreshBase.Mode direction, int scroll) {
        TLog.v("floating_header", "onPullScroll:" + scroll);
        // Only a pull from the top moves the header, setting its y to the pull distance so it
        // follows the stretched list; other directions leave it alone.
        if (direction == PullToRefreshBase.Mode.PULL_FROM_START) {
            headerContainer.setY(scroll);
        }
    }
}
