/*
 * Shows the player's mobile-game warehouse: a header card above a three-tab pager of item pages,
 * under a title bar that starts transparent and fades in as the header scrolls away. initLayout
 * injects the annotated views, which the tab setup, initData and every scroll callback use.
 * initContentView builds the tabs and closes the screen if no game profile is selected. initData
 * attaches the header adapter, wires the page listeners and measures the header so the scroll math
 * has heights. Scrolling up moves the header up through the floating header from
 * getFloatingHeader, pulling down moves it down through the pull callbacks, and a badge-event
 * subscription re-binds the header card.
 */
package com.tencent.qt.sns.mobile.warehouse;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.floating_header.BaseFloatingHeader;
import com.handmark.pulltorefresh.floating_header.FloatingHeader;
import com.handmark.pulltorefresh.floating_header.FloatingHeaderHost;
import com.handmark.pulltorefresh.floating_header.FloatingHeaderScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.tencent.common.base.BaseApp;
import com.tencent.common.base.title.TitleView;
import com.tencent.common.log.TLog;
import com.tencent.common.mta.MtaHelper;
import com.tencent.common.ui.FloatingHeaderTargetViewPager;
import com.tencent.protocol.cfm_game_proxy_protos.wealth_type;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.base.notification.Subscriber;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.collector.CollectorCommon;
import com.tencent.qt.sns.activity.collector.UserMobileZoneContext;
import com.tencent.qt.sns.activity.info.ex.CFTabHelper;
import com.tencent.qt.sns.activity.info.ex.FragmentTab;
import com.tencent.qt.sns.activity.info.ex.NewsScrollPageIndicator;
import com.tencent.qt.sns.activity.info.ex.framework.helpers.tab.Tab;
import com.tencent.qt.sns.activity.info.ex.pc_cf.ServerTimeUtil;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.mobile.CaptureShareHelper;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.zone.AccountRole;
import com.tencent.qt.sns.zone.TitleBgUtil;
import com.tencent.qtcf.step.CFContext;
import com.tencent.wegame.common.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * 手游 我的仓库
 */
public class MobileMyWareHouseActivity extends TitleBarActivity implements FloatingHeaderHost, PullToRefreshBase.OnPullEventListener, PullToRefreshBase.OnPullScrollListener {

    //下拉刷新背景
    @InjectView(id = R.id.pb_update_progress)
    ImageView updateProgressView;
    /**
     * Its height is set to headerHeight plus the current offset, so the image stretches on a
     * pull-down and shrinks as the page scrolls up.
     */
    @InjectView(id = R.id.iv_battle_head_bkg)
    ImageView headBackground;

    /**
     * Tab strip; setupTabs binds it to the view pager through tabHelper.
     */
    @InjectView(id = R.id.tab_container_view)
    protected NewsScrollPageIndicator tabIndicator;
    /**
     * Moved with setY by both scroll paths; its height plus translationY is the offset that pages
     * are scrolled to when they come into view.
     */
    @InjectView(id = R.id.header_and_tab_container_view)
    protected View headerAndTabContainer;

    /**
     * Root of the header card; its measured height sets scrollRange.
     */
    @InjectView(id = R.id.warehouse_container_view)
    protected View warehouseContainer;

    @InjectView(id = R.id.viewpager)
    protected FloatingHeaderTargetViewPager viewPager;

    MobileMyWareHouseHeaderViewAdapter headerAdapter;

    private BaseFloatingHeader floatingHeader;

    /**
     * Measured once in initLayoutMetrics; reported as the floating header height and used as the
     * base for the background height and the title fade distance.
     */
    private int headerHeight;
    private int screenWidth;

    private int warehouseHeight;
    /**
     * Farthest the header may move up, in pixels; when it is zero or less, updateFloatHeaderScroll
     * ignores every scroll.
     */
    private int scrollRange;

    private Animation refreshAnimation;

    public static void start(Context context) {
        Intent intent = new Intent(context, MobileMyWareHouseActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void initContentView() {
        super.initContentView();
        setupTabs();

        // Without a selected profile the screen closes, and the badge subscription and title
        // styling below are skipped.
        AccountRole.GameProfile profile = AuthorizeSession.getInstance().getSelectedGameProfile();
        if (profile == null) {
            finish();
            return;
        }

        CollectorCommon.OnMainBadgeUpdateEvent.subscribe(badgeUpdateSubscriber);
        // The bar and its background start fully transparent; updateTitleAlpha raises both as the
        // header scrolls out. mutate() keeps the alpha change from reaching other users of the
        // same drawable state.
        titleView.setTextColor(Color.WHITE);
        TitleBgUtil.applyDarkTitleStyle(titleView);
        titleView.setBarColor(Color.argb(0, 255, 255, 255));
        titleView.getBackground().mutate().setAlpha(0);
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        //先初始化ui
        InjectUtil.injectViews(this, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the subscription made in initContentView.
        CollectorCommon.OnMainBadgeUpdateEvent.unsubscribe(badgeUpdateSubscriber);
    }

    @Override
    protected void initData() {
        super.initData();

        headerAdapter = new MobileMyWareHouseHeaderViewAdapter(this, new UserMobileZoneContext());

        // Binds the header card into the warehouse container.
        headerAdapter.attach(warehouseContainer);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Maps the page position to an analytics label; any position other than 0, 1 or 2
                // is reported with an empty type.
                String type = "";
                if (position == 0) {
                    type = "武器";
                } else if (position == 1) {
                    type = "角色";
                } else if (position == 2) {
                    type = "道具";
                }

                Properties properties = new Properties();
                properties.put("type", type);
                MtaHelper.traceEvent("手游仓库_TAB切换", properties);

                // Scrolls the new page so its content lines up with how far the header has already
                // moved, for example height 600 and translationY -200 gives 400.
                Fragment fragment = tabHelper.getFragment(position);
                if (fragment instanceof MobileWareHouseFragment) {
                    ((MobileWareHouseFragment) fragment).scrollToPosition((int) (headerAndTabContainer.getHeight() + headerAndTabContainer.getTranslationY()));
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                // Acts only while a page drag is in progress.
                if (positionOffsetPixels <= 0) {
                    return;
                }
                int currentItem = viewPager.getCurrentItem();
                // position is the left page of the pair on screen, so when it is not left of the
                // current item the page coming in is the right one. With current item 1, a drag
                // toward 2 reports position 1, which becomes 2; a drag toward 0 reports position
                // 0, which is kept.
                if (position >= currentItem) {
                    position += 1;
                }
                Fragment fr = tabHelper.getFragment(position);
                if (fr instanceof MobileWareHouseFragment) {

                    ((MobileWareHouseFragment) fr).scrollToPosition((int) (headerAndTabContainer.getHeight() + headerAndTabContainer.getTranslationY()));
                }
            }

        });

        // Runs after the views are injected, because it measures them.
        initLayoutMetrics();
    }

    private int computeScrollRange() {
        // The header may move up until only the title bar and status bar cover it, for example a
        // 500 px card under a 200 px bar gives 300.
        return warehouseHeight - TitleView.getTitleBarHeightWithStatus(BaseApp.getInstance());
    }

    /**
     * 计算(竖值)顶部高度等
     */
    private void initLayoutMetrics() {
        //计算顶部的高度
        int[] sizes = CaptureShareHelper.measureViewSize(headerAndTabContainer);
        // Index 1 of the returned sizes is used as the height.
        headerHeight = sizes[1];

        int[] warehouseSizes = CaptureShareHelper.measureViewSize(warehouseContainer);
        warehouseHeight = warehouseSizes[1];

        scrollRange = computeScrollRange();
        refreshAnimation = AnimationUtils.loadAnimation(CFContext.getContext(), R.anim.mobile_battle_refresh_anim);
        screenWidth = DeviceUtils.getScreenWidth(CFContext.getContext());

        // Places the refresh icon 20 dp from the left and 10 dp below the title bar and status
        // bar.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) updateProgressView.getLayoutParams();
        layoutParams.setMargins(DeviceUtils.dp2px(CFContext.getContext(), 20), DeviceManager.dpToPx(CFContext.getContext(), 10) + TitleView.getTitleBarHeightWithStatus(BaseApp.getInstance()), 0, 0);
        updateProgressView.setLayoutParams(layoutParams);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mobile_my_ware_house_activity;
    }

    @Override
    protected void initTitleViewHeight() {
        super.initTitleViewHeight();
        setupBackButton();
        setTitle("我的仓库");
    }

    @Override
    protected int getNavigationBarMode() {
        return 1;
    }

    /**
     * Built lazily by getTabs and also read by the tab builder to bind titles by position.
     */
    private ArrayList<Tab> tabs = null;

    protected CFTabHelper tabHelper = new CFTabHelper<>();

    private List<Tab> getTabs() {
        if (tabs == null) {
            ServerTimeUtil.getServerTime();
            // Each tab is a MobileWareHouseFragment whose "type" argument holds a wealth_type
            // value. The order here fixes positions 0, 1 and 2, which onPageSelected maps to
            // analytics labels.
            tabs = new ArrayList<Tab>() {
                {
                    FragmentTab warFareTab = new FragmentTab<>("武器",
                            MobileWareHouseFragment.class, "武器");
                    warFareTab.getArguments().putInt("type", wealth_type.WEAPON_TYPE.getValue());
                    add(warFareTab);

                    FragmentTab actionTab = new FragmentTab<>("角色",
                            MobileWareHouseFragment.class, "角色");
                    actionTab.getArguments().putInt("type", wealth_type.ROLE_TYPE.getValue());
                    add(actionTab);

                    FragmentTab interActionTab = new FragmentTab<>("道具",
                            MobileWareHouseFragment.class, "道具");
                    interActionTab.getArguments().putInt("type", wealth_type.PROPS_TYPE.getValue());
                    add(interActionTab);
                }
            };
        }
        return tabs;
    }

    protected void setupTabs() {

        // The indicator and pager must be attached before setTabs fills them.
        tabHelper.attachTo(tabIndicator, viewPager, getSupportFragmentManager());
        tabHelper.setTabs(getTabs(), new NewsScrollPageIndicator.TabViewBuilder() {

            private void bindTabName(Button textView, Tab tab) {
                if (tab instanceof FragmentTab) {
                    textView.setText(((FragmentTab) tab).getTitle());
                }
            }

            @Override
            public int getLayoutId() {
                return R.layout.layout_warehouse_tab;
            }

            @Override
            public void bindTab(View view, int position) {
                // Skips positions that have no matching tab.
                if (tabs == null || position >= tabs.size()) {
                    return;
                }
                // Zero width with weight 1 splits the strip's width equally among the tabs.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                params.weight = 1;
                view.setLayoutParams(params);
                Button tabView = (Button) view.findViewById(R.id.filter_name);
                if (tabView != null) {
                    bindTabName(tabView, tabs.get(position));
                }
            }
        });
    }

    @Override
    public FloatingHeader getFloatingHeader(FloatingHeaderScrollView scrollView, Object item) {
        // Created once and returned for every scroll view and item, so all pages drive the same
        // header.
        if (floatingHeader == null) {
            floatingHeader = new BaseFloatingHeader() {
                @Override
                public int getHeaderHeight() {
                    return headerHeight;
                }

                @Override
                public void updateFloatHeaderScroll(int scrollY) {
                    TLog.debug("zoey", "updateFloatHeaderScroll:" + scrollY);

                    // Clamps to scrollRange: with range 300 and scrollY 450 the header sits at y =
                    // -300, the title gets the 300 offset, and the background shrinks by 300
                    // because it receives the negative value.
                    if (scrollRange > 0) {
                        int scroll = Math.min(scrollY, scrollRange);
                        headerAndTabContainer.setY(-scroll);
                        updateTitleBar(scroll);
                        updateHeaderBackground(-scroll);
                    }
                }
            };
        }
        return floatingHeader;
    }

    /**
     * 更新背景图, 拉大背景
     *
     * @param scrollY 偏移量
     */
    private void updateHeaderBackground(int scrollY) {
        TLog.info(logTag, "handleBKSize:" + scrollY);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) headBackground.getLayoutParams();
        // A positive pull offset stretches the image and a negative scroll offset shrinks it.
        params.height = headerHeight + scrollY;
        headBackground.setLayoutParams(params);

        // Ratio of 0.65 of the screen width plus the offset, to the width; on a 1000 px screen it
        // passes 0.75 once the pull exceeds 100 px, that is 10% of the width.
        float newRatio = (float) ((screenWidth * 0.65 + Math.abs(scrollY)) / screenWidth);
        TLog.info(logTag, "handleBKSize newRatio:" + newRatio);
        // Only pull-downs touch the refresh icon; upward scrolls pass negative values and leave it
        // as it is.
        if (scrollY > 0) {
            if (newRatio > 0.75) {
                updateProgressView.setVisibility(View.VISIBLE);
                if (refreshAnimation != null) {
                    updateProgressView.startAnimation(refreshAnimation);
                }
            } else {
                hideUpdateProgress();
            }
        }
    }

    protected void hideUpdateProgress() {
        if (refreshAnimation != null) {
            updateProgressView.clearAnimation();
        }
        updateProgressView.setVisibility(View.GONE);
    }

    @Override
    public void onPullScroll(PullToRefreshBase refreshView, PullToRefreshBase.Mode curDirection, int scrollValue) {
        TLog.info("zoey", "onPullScroll:" + scrollValue);
        if (curDirection == PullToRefreshBase.Mode.PULL_FROM_START) {
            // Registers for pull events so that the RESET state hides the refresh icon.
            refreshView.setOnPullEventListener(this);

            // Moves the header down by the pull distance and stretches the background to match.
            headerAndTabContainer.setY(scrollValue);
            updateHeaderBackground(scrollValue);
        }
    }

    @Override
    public void onPullEvent(PullToRefreshBase refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
        TLog.info("zoey", "onPullEvent:" + state);
        switch (state) {
            // Only RESET is handled; the icon stays through all other states.
            case RESET:
                hideUpdateProgress();
                break;
        }
    }

    /**
     * Last alpha passed on by updateTitleBar, used to drop changes under 0.03.
     */
    private float titleAlphaRatio;

    /**
     * 更新标题栏
     */
    private void updateTitleBar(int progress) {
        int headerHeight = this.headerHeight;
        TLog.debug(logTag, "updateTitleBar scrollY:" + progress + ";headerHeight:" + headerHeight);
        float alpha = 0f;
        // The title fades in over the first 20% of the header height. With headerHeight 600 the
        // span is 120, so a scroll of 60 gives 1 - 60/120 = 0.5, and 120 or more gives 1. A header
        // under 5 px makes the span 0, and then the title is not changed.
        int alphaSpaceValue = (int) (headerHeight * 0.2);

        int scrollY = Math.abs(progress);

        if (alphaSpaceValue != 0) {
            if (scrollY <= alphaSpaceValue) {
                alpha = 1.0f - (float) (alphaSpaceValue - scrollY) / alphaSpaceValue;
            } else {
                alpha = 1f;
            }

            if (alpha < 0) {
                alpha = 0;
            } else if (alpha > 1) {
                alpha = 1;
            }

            float delta = Math.abs(alpha - titleAlphaRatio);

            if (delta < 0.03f) return;
            titleAlphaRatio = alpha;
            updateTitleAlpha(alpha);
        }
    }

    private float currentAlpha;

    public void updateTitleAlpha(float ratio) {
        // Skips changes under 0.03 except when the ratio is within 0.11 of 0.5, so every update
        // between 0.39 and 0.61 is applied.
        if (Math.abs(ratio - 0.5f) > 0.11f && Math.abs(ratio - currentAlpha) < 0.03f) return;
        currentAlpha = ratio;
        if (titleView.getBackground() != null) {
            TLog.info(logTag, "updateScrollWithRate:" + currentAlpha);
            // The background alpha and the white bar color both use the ratio scaled to 0..255.
            titleView.getBackground().mutate().setAlpha((int) (currentAlpha * 255));
        }
        titleView.setBarColor(Color.argb((int) (currentAlpha * 255), 255, 255, 255));
    }

    /**
     * Null events are ignored; any other event re-binds the header card through refresh.
     */
    private Subscriber<CollectorCommon.OnMainBadgeUpdateEvent> badgeUpdateSubscriber = new Subscriber<CollectorCommon.OnMainBadgeUpdateEvent>() {
        @Override
        public void onEvent(CollectorCommon.OnMainBadgeUpdateEvent event) {
            if (event != null) {
                headerAdapter.refresh();
            }
        }
    };
}
