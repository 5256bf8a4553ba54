/*
 * Shows a player's overall battle record: a header with best-gun and rank details above a pager
 * with one tab per game mode. launch encodes the zone context, self-or-friend flag, preferred game
 * type and a red-point flag into a page URI, which parseArgs reads back. Two requests then run in
 * parallel: one fills the header's best gun, the other writes ladder info into every tab's
 * arguments and fills the army view. The header and tab strip share one container that scrolls
 * away through the floating-header callback. Its visible height is passed to each fragment as
 * pages change.
 */
package com.tencent.qt.sns.mobile.battle.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.floating_header.BaseFloatingHeader;
import com.handmark.pulltorefresh.floating_header.FloatingHeader;
import com.handmark.pulltorefresh.floating_header.FloatingHeaderHost;
import com.handmark.pulltorefresh.floating_header.FloatingHeaderScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.tencent.common.base.BaseApp;
import com.tencent.common.log.TLog;
import com.tencent.common.util.NumberUtils;
import com.tencent.common.util.SafeIntent;
import com.tencent.protocol.cfm_game_proxy_protos.game_type;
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
import com.tencent.qt.sns.mobile.battle.LadderMatchDetailInfoSerial;
import com.tencent.qt.sns.mobile.battle.UserExtendFlag;
import com.tencent.qt.sns.mobile.battle.UserGameProfileSerial;
import com.tencent.qt.sns.mobile.battle.proxy.MobileBattleHistoryMatchStaticsProtocol;
import com.tencent.qt.sns.mobile.battle.proxy.MobileUserExtendInfoProtocol;
import com.tencent.qt.sns.mobile.battle.view.MobileBattleArmyInfoView;
import com.tencent.qt.sns.mobile.battle.view.MobileBattleHeaderView;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.utils.ViewUtil;
import com.tencent.qt.sns.zone.TitleBgUtil;
import com.tencent.tgp.network.ProtocolCallback;
import com.tencent.uicomponent.FixCrashViewPager;

import java.util.ArrayList;
import java.util.List;

public class MobileBattleTotalDetailActivity extends TitleBarActivity implements FloatingHeaderHost,
        PullToRefreshBase.OnPullScrollListener {
    public static final String TAG = "MobileBattleDetailActivity";

    private UserMobileZoneContextEx userContext;
    private String sessionId;
    /**
     * Read from the URI; in this class it is only written to the log.
     */
    private boolean canShowSurvivalRedPoint;
    private int selfOrFriend = 1;
    /**
     * Game type whose tab opens first, also passed to every fragment. It defaults to
     * GAME_TYPE_ESCAPE, which matches no tab, so the first tab opens.
     */
    private int showGameType;

    private UserGameProfileSerial gameProfile;

    @InjectView(viewId = R.id.battle_head_view)
    private MobileBattleHeaderView headerView;

    @InjectView(viewId = R.id.header_and_tab_container_view)
    protected View headerAndTabContainer;
    @InjectView(viewId = R.id.moible_army_info_view)
    private MobileBattleArmyInfoView armyInfoView;

    /**
     * All three are set by measureHeader and read by the floating header: screenHeight is the
     * container's vertical screen position, and contentHeight and maxScrollOffset are that
     * position minus the tab strip's height.
     */
    private int screenHeight;
    private int contentHeight;
    private int maxScrollOffset;

    private BaseFloatingHeader floatingHeader;
    /**
     * Null until loadUserExtendInfo succeeds; createTab copies whatever it holds at the time.
     */
    LadderMatchDetailInfoSerial ladderMatchInfo;
    @InjectView(viewId = R.id.tab_container_view)
    protected NewsScrollPageIndicator tabIndicator;
    protected CFTabHelper tabHelper = new CFTabHelper<>();
    @InjectView(viewId = R.id.viewpager)
    protected FixCrashViewPager viewPager;

    /**
     * Built once by buildTabs; its order defines the pager positions used by tabIndexOfTitle and
     * bindTab.
     */
    private ArrayList<Tab> tabs = null;
    /**
     * Collects each bound tab view that has a filter_name button.
     */
    private List<View> tabViews = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mobile_battle_total_detail_layout;
    }

    public static void launch(Context context, UserMobileZoneContextEx userContext, boolean canShowSurvivalRedPoint, int selfOrFriend, int showGameType) {
        String uriStr = buildUri(userContext, canShowSurvivalRedPoint, selfOrFriend, showGameType);
        TLog.debug(TAG, "launch uriStr:" + uriStr);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(uriStr));
        context.startActivity(intent);
    }

    protected static String buildUri(UserMobileZoneContextEx userContext, boolean canShowSurvivalRedPoint, int selfOrFriend, int showGameType) {
        Uri.Builder builder = new Uri.Builder().scheme(BaseApp.getInstance().getString(R.string.schema_page))
                .authority(BaseApp.getInstance().getString(R.string.host_cfm_total_battle_detail))
                .appendQueryParameter("self_or_friend", NumberUtils.integerToString(selfOrFriend))
                .appendQueryParameter("userShowGameType", NumberUtils.integerToString(showGameType))
                .appendQueryParameter("can_show_survival_red_point_flag", canShowSurvivalRedPoint ? "1" : "")

        ;
        BattleCommon.appendZoneContextParams(builder, userContext);
        Uri uri = builder.build();

        return uri.toString();
    }

    /**
     * An exception, such as the log line reading a null userContext, ends parsing early and is
     * only printed; initContentView validates the fields afterwards.
     */
    protected void parseArgs(Intent intent) {
        try {
            Uri uri = SafeIntent.getDataSafe(intent);
            userContext = BattleCommon.parseUserMobileZoneContextEx(uri);
            // True only when the parameter parses to 1, which buildUri writes for a true flag.
            canShowSurvivalRedPoint = NumberUtils.parseIntSafe(uri.getQueryParameter("can_show_survival_red_point_flag")) == 1;
            sessionId = AuthorizeSession.getInstance().getSessionId();
            selfOrFriend = NumberUtils.parseIntOr(uri.getQueryParameter("self_or_friend"), 1);
            // A missing or unparsable value falls back to GAME_TYPE_ESCAPE, which
            // tabIndexForGameType maps to the first tab.
            showGameType = NumberUtils.parseIntOr(uri.getQueryParameter("userShowGameType"), game_type.GAME_TYPE_ESCAPE.getValue());
            // the session id is a credential and is not written to the log
            TLog.info(TAG, String.format("[parseArgs] uuid=%s, openId=%s, areaId=%s, platId=%s, userName=%s, canShowSurvivalRedPoint=%s",
                    TextUtils.isEmpty(sessionId) ? "" : "***", userContext.gameOpenId, userContext.areaId, userContext.platId, userContext.roleNickName, canShowSurvivalRedPoint));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initContentView() {
        super.initContentView();

        parseArgs(getIntent());

        // An areaId or platId of -1 counts as missing, as does an empty session or open id; the
        // page closes before any request is sent.
        if (userContext == null || userContext.areaId == -1 || userContext.platId == -1
                || TextUtils.isEmpty(sessionId) || TextUtils.isEmpty(userContext.gameOpenId)) {
            finish();
            return;
        }
        // initPageListeners measures the header before the tabs exist. The two loads are
        // asynchronous, so the tabs built by setupTabs don't wait for them.
        initPageListeners();
        loadUserExtendInfo();
        loadHistoryStatics();
        setupTabs();
    }

    private int getContentHeight() {
        return contentHeight;
    }

    /**
     * Example: a container whose top is at y = 600 on screen, above a 120-pixel tab strip, gives
     * screenHeight 600 and contentHeight = maxScrollOffset = 480. While maxScrollOffset is 0 or
     * less, updateFloatHeaderScroll moves nothing.
     */
    private void measureHeader() {
        screenHeight = CaptureShareHelper.getViewLocation(headerAndTabContainer)[1];
        contentHeight = screenHeight - ViewUtil.getViewHeight(tabIndicator);
        maxScrollOffset = getContentHeight();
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

        setTitle("战绩详情");
        TitleBgUtil.applyDefaultTitleStyle(titleView);
    }

    private void initPageListeners() {
        super.initData();
        measureHeader();
        headerView.setRedirectListener(new MobileBattleHeaderView.RedirectListener() {
            @Override
            public void onFirearmsClicked() {
                MobileBattleGunsActivity.launch(MobileBattleTotalDetailActivity.this, userContext, selfOrFriend);
            }

            @Override
            public void onTotalBattleClicked() {
                MobileTodayMacthInfoReportActivity.launch(MobileBattleTotalDetailActivity.this, userContext, selfOrFriend);
            }
        });

        // Keeps the fragment's own scroll aligned with the shared header. The offset handed over
        // is the header's height plus its translation, e.g. 600 + (-480) = 120 pixels still
        // visible.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                Fragment item = tabHelper.getFragment(position);
                if (item instanceof MobileBattleDetailByTypeFragment) {
                    ((MobileBattleDetailByTypeFragment) item).setScrollOffset((int) (headerAndTabContainer.getHeight() + headerAndTabContainer.getTranslationY()));
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                // During a swipe, the page coming into view gets the offset before it settles.
                // With current item 1, dragging toward page 2 reports position 1, so page 2 is
                // chosen; dragging toward page 0 reports position 0, so page 0 is chosen.
                if (positionOffsetPixels > 0) {
                    int currentPos = viewPager.getCurrentItem();
                    int showFragmentPos = position >= currentPos ? position + 1 : position;
                    Fragment item = tabHelper.getFragment(showFragmentPos);
                    if (item instanceof MobileBattleDetailByTypeFragment) {
                        ((MobileBattleDetailByTypeFragment) item).setScrollOffset((int) (headerAndTabContainer.getHeight() + headerAndTabContainer.getTranslationY()));
                    }
                }
            }
        });
    }

    private List<Tab> buildTabs() {
        // The list is created only on the first call; later calls return the same tabs, so
        // arguments edited in loadUserExtendInfo stay attached to the pager's tabs.
        if (tabs == null) {
            ServerTimeUtil.getServerTime();
            tabs = new ArrayList<Tab>() {
                {
                    // This order sets pager positions 0 to 3, and the titles must match those
                    // searched in tabIndexForGameType.
                    add(createTab(game_type.GAME_TYPE_CLASSICAL_COMBAT.getValue(), "竞技"));
                    add(createTab(game_type.GAME_TYPE_LADDER_MATCH.getValue(), "排位"));
                    add(createTab(game_type.GAME_TYPE_LEISURE_COMBAT.getValue(), "休闲"));
                    add(createTab(game_type.GAME_TYPE_COOPERATION_COMBAT.getValue(), "挑战"));
                }
            };
        }
        return tabs;
    }


    public FragmentTab createTab(int gameType, String title) {
        FragmentTab fragmentTab = new FragmentTab(title, MobileBattleDetailByTypeFragment.class, "mobile_battle_total_match_info_tab_click");
        // ladderMatchInfo is read at this moment. A value set later by loadUserExtendInfo is put
        // into these arguments there.
        Bundle bundle = MobileBattleDetailByTypeFragment.createArguments(userContext, gameType, ladderMatchInfo, selfOrFriend, showGameType);
        // Each tab's fragment arguments hold this bundle under "args"; loadUserExtendInfo later
        // writes into the same bundle.
        fragmentTab.getArguments().putBundle("args", bundle);
        return fragmentTab;
    }

    protected void setupTabs() {
        // buildTabs runs as the first argument below, before tabIndexForGameType, so the tab list
        // exists when the start index is looked up.
        tabHelper.attachTo(tabIndicator, viewPager, getSupportFragmentManager());
        tabHelper.setTabsAt(buildTabs(), new NewsScrollPageIndicator.TabViewBuilder() {
            @Override
            public int getLayoutId() {
                return R.layout.layout_warehouse_tab;
            }

            @Override
            public void bindTab(View view, final int pos) {

                if (tabs != null && pos < tabs.size()) {
                    // Zero width with weight 1 gives each tab an equal share of the strip.
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                    lp.weight = 1;
                    view.setLayoutParams(lp);
                    final Tab tab = tabs.get(pos);
                    Button tabBtn = (Button) view.findViewById(R.id.filter_name);
                    if (null != tabBtn) {
                        setButtonText(tabBtn, tab);
                        tabViews.add(view);
                    }

                }

            }

            private void setButtonText(Button tabBtn, final Tab tab) {
                if (tab instanceof InfoTab) {
                    tabBtn.setText(((InfoTab) tab).title);
                } else if (tab instanceof FragmentTab) {
                    tabBtn.setText(((FragmentTab) tab).getTitle());
                }
            }
        }, tabIndexForGameType(showGameType));
    }

    /**
     * Maps the four tabbed game types to their tab index by title; any other type, including the
     * default escape type, opens tab 0.
     */
    private int tabIndexForGameType(int gameType) {
        if (gameType == game_type.GAME_TYPE_CLASSICAL_COMBAT.getValue()) {
            return tabIndexOfTitle("竞技");
        } else if (gameType == game_type.GAME_TYPE_LADDER_MATCH.getValue()) {
            return tabIndexOfTitle("排位");
        } else if (gameType == game_type.GAME_TYPE_LEISURE_COMBAT.getValue()) {
            return tabIndexOfTitle("休闲");
        } else if (gameType == game_type.GAME_TYPE_COOPERATION_COMBAT.getValue()) {
            return tabIndexOfTitle("挑战");
        }
        return 0;
    }

    /**
     * Linear search over the FragmentTab titles; returns -1 for an empty title, before the tabs
     * exist, or when no title matches.
     */
    private int tabIndexOfTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            return -1;
        }

        if (tabs == null) {
            return -1;
        }

        for (int i = 0; i < tabs.size(); i++) {
            Tab tab = tabs.get(i);
            if (tab instanceof FragmentTab) {
                if (title.equals(((FragmentTab) tab).getTitle())) {
                    return i;
                }
            }
        }
        return -1;
    }


    private void loadHistoryStatics() {
        MobileBattleHistoryMatchStaticsProtocol.Param param = new MobileBattleHistoryMatchStaticsProtocol.Param();
        param.areaId = userContext.areaId;
        param.gameOpenid = userContext.gameOpenId;
        param.platType = userContext.platId;
        param.uuid = sessionId;
        new MobileBattleHistoryMatchStaticsProtocol().request(param,
                new ProtocolCallback<MobileBattleHistoryMatchStaticsProtocol.Result>() {
                    @Override
                    public void onSuccess(MobileBattleHistoryMatchStaticsProtocol.Result data) {
                        // Only the best gun is taken from the statistics; a failure leaves the
                        // header unchanged.
                        if (data.userHistoryMatchStaticsInfo != null) {
                            headerView.setBestGunInfo(data.userHistoryMatchStaticsInfo.best_gun_info);
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String msg) {
                    }
                }
        );
    }

    private void loadUserExtendInfo() {
        MobileUserExtendInfoProtocol.Param param = new MobileUserExtendInfoProtocol.Param();
        param.areaId = userContext.areaId;
        param.gameOpenid = userContext.gameOpenId;
        param.platId = userContext.platId;
        param.uuid = sessionId;
        UserExtendFlag userExtendFlag = new UserExtendFlag();
        // The flag value sent is built from these two bits; the fields read from the response are
        // ladderMatchDetailInfo and gamePoint.
        userExtendFlag.addFlag(2);
        userExtendFlag.addFlag(16);
        param.flag = userExtendFlag.getFlags();
        new MobileUserExtendInfoProtocol().request(param,
                new ProtocolCallback<MobileUserExtendInfoProtocol.Result>() {
                    @Override
                    public void onSuccess(MobileUserExtendInfoProtocol.Result data) {
                        // Any exception while building or applying the data is printed, and the
                        // views keep their previous content.
                        try {
                            // Ladder info feeds the tabs and gamePoint feeds the army view; a
                            // response missing either one changes nothing.
                            if (null != data.ladderMatchDetailInfo && null != data.gamePoint) {
                                ladderMatchInfo = LadderMatchDetailInfoSerial.build(data.ladderMatchDetailInfo);
                                // A tab's fragment shares its arguments and reads them when it loads.
                                for (Tab tab : tabs) {
                                    ((FragmentTab) tab).getArguments().getBundle("args").putSerializable("user_ladder_info", ladderMatchInfo);
                                }
                                gameProfile = UserGameProfileSerial.build(userContext.platId, userContext.areaId, userContext.roleNickName, data.gamePoint);
                                if (gameProfile != null) {
                                    armyInfoView.setData(gameProfile);
                                }
                            }
                        } catch (final Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String msg) {
                    }
                }
        );
    }

    @Override
    public FloatingHeader getFloatingHeader(FloatingHeaderScrollView floatingHeaderScrollView, Object tag) {
        // Created once and reused; its methods read screenHeight and maxScrollOffset at call time,
        // so later measurements take effect.
        if (floatingHeader == null) {
            floatingHeader = new BaseFloatingHeader() {
                @Override
                public int getHeaderHeight() {
                    return screenHeight;
                }

                @Override
                public void updateFloatHeaderScroll(int y) {
                    TLog.debug("mira", "updateFloatHeaderScroll:" + y);
                    // Clamps the scroll so the container moves up by at most maxScrollOffset, e.g.
                    // y = 700 with a maximum of 480 sets its y to -480.
                    if (maxScrollOffset > 0) {
                        y = Math.min(y, maxScrollOffset);
                        headerAndTabContainer.setY(-y);
                    }
                }
            };
        }
        return floatingHeader;
    }

    @Override
    public void onPullScroll(PullToRefreshBase refreshView, PullToRefreshBase.Mode direction, int scrollValue) {
        TLog.verbose("mira", "onPullScroll:" + scrollValue);
        // Only a pull from the top moves the container, which follows the pull distance downward;
        // other directions leave it where it is.
        if (direction == PullToRefreshBase.Mode.PULL_FROM_START) {
            headerAndTabContainer.setY(scrollValue);
        }
    }

}
