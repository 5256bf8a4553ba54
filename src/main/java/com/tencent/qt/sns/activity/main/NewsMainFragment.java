/*
 * Hosts the news tabs: a pager of child-fragment pages with a tab indicator under a title bar,
 * plus a header that HeaderScrollHelper moves when the page content is dragged. Touch events from
 * TouchCallbackLayout go to the helper, which calls back into isCurrentPageTouchable; that check
 * uses the ScrollHolder registered for the current page. Two notification subscribers are
 * registered in onCreate and removed in onDestroy. The first onResume starts one background
 * preload. Tab selection reports a statistic and, on the pending tab, may show a first-visit guide
 * overlay or force the indicator onto that tab.
 */
package com.tencent.qt.sns.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.tencent.common.base.title.TitleView;
import com.tencent.common.stat.StatUtil;
import com.tencent.component.base.CFFragment;
import com.tencent.component.base.ui.indicator.TabPageIndicator;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.CustomViewPager;
import com.tencent.qt.sns.activity.info.InfoNotifyEvent;
import com.tencent.qt.sns.activity.info.InfoPageEvent;
import com.tencent.qt.sns.activity.info.NewsPageAdapter;
import com.tencent.qt.sns.activity.info.data.InfoHeadHelper;
import com.tencent.qt.sns.activity.info.event.EventGuideView;
import com.tencent.qt.sns.activity.main.guide.GuideManager;
import com.tencent.qt.sns.zone.TitleBgUtil;
import com.tencent.qt.sns.ui.common.viewpager.headerscroll.helper.HeaderScrollHelper;
import com.tencent.qt.sns.ui.common.viewpager.headerscroll.helper.HeaderScrollListener;
import com.tencent.qt.sns.ui.common.viewpager.headerscroll.helper.ScrollHolder;
import com.tencent.qt.sns.ui.common.viewpager.headerscroll.widget.TouchCallbackLayout;

import java.util.Properties;

public class NewsMainFragment extends CFFragment implements HeaderScrollListener, HeaderScrollHelper.HeaderScrollCallback, TouchCallbackLayout.TouchEventListener {
    /**
     * Static, so it is shared by all instances; onPageSelected clears it the first time the
     * pending tab is selected, which makes it a one-shot request.
     */
    static boolean skipTabSwitch = false;

    CustomViewPager pager;
    TabPageIndicator tabIndicator;
    RelativeLayout headerLayout;

    NewsPageAdapter pageAdapter;
    private TitleView titleBar;
    private HeaderScrollHelper scrollHelper;
    private int touchSlop;
    private int titleHeight;
    private TouchCallbackLayout touchLayout;
    private NavigationLeftButtonView userView;
    private EventGuideView guideView;

    /**
     * guideReady decides in onPageSelected whether the guide shows at once; if it is false,
     * guidePending is set instead.
     */
    boolean guidePending;
    boolean guideReady;

    /**
     * -1 matches no pager position, so the pending-tab branch in onPageSelected is off until this
     * is set.
     */
    int pendingTabIndex = -1;
    /**
     * Stays -1 until findVideoTabIndex finds a matching title.
     */
    private int videoTabIndex = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener fields are built by field initializers at construction, so they are
        // non-null here; the same instances must be passed to unsubscribe in onDestroy.
        com.tencent.qt.base.notification.NotificationCenter.getInstance().subscribe(InfoPageEvent.class, infoPageListener);
        com.tencent.qt.base.notification.NotificationCenter.getInstance().subscribe(InfoNotifyEvent.class, notifyListener);
    }

    /**
     * Makes startLoading run once per fragment instance even though onResume fires on every return
     * to the screen.
     */
    private boolean dataRequested = false;

    /**
     * Keyed by the type passed to addScrollHolder, but isCurrentPageTouchable looks it up by pager
     * position, so a page's holder is found only if it registered under its own index.
     */
    private SparseArrayCompat<ScrollHolder> scrollHolders = new SparseArrayCompat<ScrollHolder>();

    private Interpolator interpolator = new DecelerateInterpolator();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_news_layout;
    }

    @Override
    protected int getThemeResId() {
        return R.style.NewsTabStyledIndicators;
    }

    @Override
    protected void onContentViewCreated(View parent) {
        InfoHeadHelper.initHeadBottom(parent.findViewById(R.id.head_bottom));

        pager = (CustomViewPager) parent.findViewById(R.id.news_pager);
        tabIndicator = (TabPageIndicator) parent.findViewById(R.id.news_tab_top);
        // The 10dp and 6dp spacings go through dp2px so the tab spacing scales with screen
        // density.
        tabIndicator.setTabMargin(com.tencent.qt.alg.util.DisplayUtil.dp2px(getContext(), 10F), com.tencent.qt.alg.util.DisplayUtil.dp2px(getContext(), 6F), com.tencent.qt.alg.util.DisplayUtil.dp2px(getContext(), 10F), com.tencent.qt.alg.util.DisplayUtil.dp2px(getContext(), 6F));
        titleBar = new TitleView((ViewGroup) parent.findViewById(R.id.nav_bar));
        titleBar.showNavigationBar();
        TitleBgUtil.applyDefaultTitleStyle(titleBar);
        touchLayout = (TouchCallbackLayout) parent.findViewById(R.id.layout);

        userView = (NavigationLeftButtonView) parent.findViewById(R.id.user_view);
        headerLayout = (RelativeLayout) parent.findViewById(R.id.header);

        FragmentActivity activity = getActivity();
        // The unread badge and navigation button are bound only when the host is MainActivity;
        // under any other host userView is left unbound.
        if(activity instanceof MainActivity) {
            userView.setActivity((MainActivity)activity);
            userView.updateUnreadVisibility();
        }
    }

    public void refreshUserView() {
        if(!isActivityGone() && userView == null) {
        }
    }

    @Override
    protected void setupContent() {
        titleHeight = com.tencent.common.base.title.TitleView.getTitleHeight(getContext());
        com.tencent.common.log.LogUtil.info("test tab height", titleHeight+"");
        // Without status-bar support the header is given exactly the title height, and the pager
        // is pushed down by the same top margin so pages start below it.
        if(!com.tencent.wegame.common.activity.StatusBarHelper.isSupportStatusBar()) {
            ViewGroup.LayoutParams layoutParams = headerLayout.getLayoutParams();
            layoutParams.height = titleHeight;
            headerLayout.setLayoutParams(layoutParams);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.setMargins(0,titleHeight,0,0);
            pager.setLayoutParams(params);
        }
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // Touch events are ignored until this exists, because onLayoutInterceptTouchEvent and
        // onLayoutTouchEvent use it without a null check.
        scrollHelper = new HeaderScrollHelper(getContext(), this);
        pageAdapter = new NewsPageAdapter(getChildFragmentManager(), null);
        pager.setAdapter(pageAdapter);

        tabIndicator.setViewPager(pager);
        tabIndicator.setOnPageChangeListener(new PageChangeListener());

        // Must come after setAdapter: getPreferredTabIndex reads pageAdapter and falls back to 0
        // when it is null or empty.
        pager.setCurrentItem(getPreferredTabIndex());
    }

    /**
     * Returns 0 unless the intent has prefer_tab equal to 0 and a KEY_INFO_PAGE_TAG equal to a
     * page title; for example, a tag matching the title at position 2 gives 2, and an unmatched
     * tag gives 0.
     */
    private int getPreferredTabIndex() {
        int tabIdx = 0;
        Activity activity = getActivity();
        if(activity != null && activity.getIntent() != null) {
            Intent intent = activity.getIntent();
            int PREFER_TAB_TAG = 0;
            if(intent.getIntExtra("prefer_tab", -1) == PREFER_TAB_TAG) {
                String tabTitle = intent.getStringExtra("KEY_INFO_PAGE_TAG");
                if(!android.text.TextUtils.isEmpty(tabTitle) && pageAdapter != null && pageAdapter.getCount() > 0) {
                    for(int i = 0; i < pageAdapter.getCount(); i++) {
                        // String.equals is true only for another String, so a page title returned
                        // as a non-String CharSequence with the same characters never matches.
                        if(tabTitle.equals(pageAdapter.getPageTitle(i))) {
                            tabIdx = i;
                            break;
                        }
                    }
                }
            }
        }
        return tabIdx;
    }

    private void startLoading() {
        // Runs on a plain new thread off the main thread, so any view updates it triggers must be
        // posted back to the UI thread.
        new Thread(new NewsPreloadRunnable(this)).start();
    }

    private com.tencent.qt.base.notification.Subscriber<InfoPageEvent> infoPageListener = new InfoPageSubscriber(this);

    private com.tencent.qt.base.notification.Subscriber<InfoNotifyEvent> notifyListener = new InfoNotifySubscriber(this);

    @Override
    public void onDestroy() {
        com.tencent.qt.base.notification.NotificationCenter.getInstance().unsubscribe(InfoNotifyEvent.class, notifyListener);
        com.tencent.qt.base.notification.NotificationCenter.getInstance().unsubscribe(InfoPageEvent.class, infoPageListener);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!dataRequested) {
            dataRequested = true;
            startLoading();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    final void showGuide() {
        if(!isActivityGone()) {
            // The guide view is created once and reused; hideGuide nulls it, so the next call
            // builds a fresh one.
            if (null == guideView) {
                guideView = new EventGuideView(getActivity());
                guideView.setClickListener(guideClickListener);
            }
            Activity activity = getActivity();
            // addView throws if the view already has a parent, for example when showGuide is
            // called twice without hideGuide; the exception is caught and printed.
            try {
                ((ViewGroup) activity.findViewById(android.R.id.content )).addView(guideView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    EventGuideView.OnGuideClickListener guideClickListener = new GuideClickListener(this);

    /**
     * Detaches the overlay from its parent and drops it; it does nothing if no guide was created.
     */
    public void hideGuide() {
        if (null != guideView) {
            ((ViewGroup) guideView.getParent()).removeView(guideView);
            guideView = null;
        }
    }

    final void findVideoTabIndex() {
        // Leaves videoTabIndex unchanged when there are no pages or no title matches; only the
        // first matching position is kept.
        if (pageAdapter == null || pageAdapter.getCount() <= 0) return;
        for (int i = 0; i < pageAdapter.getCount(); i++) {
            CharSequence title = pageAdapter.getPageTitle(i);
            if ("视频".equals(title)) {
                videoTabIndex = i;
                break;
            }
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            if (pageAdapter != null) {
                CharSequence title = pageAdapter.getPageTitle(position);
                if (title != null) {
                    String atype = title.toString();
                    // Guide and forced-selection handling happen only for the pending tab; the
                    // statistic below is reported for every selection whose title is non-null.
                    if (tabIndicator != null && position == pendingTabIndex) {
                        // The first-enter flag is marked done only when the guide is actually
                        // shown, so a pending guide is still offered on a later selection.
                        if (GuideManager.getInstance().isFirstEnter(getActivity(), "activity_tab_guide_name_path")) {
                            if (guideReady) {
                                showGuide();
                                GuideManager.getInstance().markFirstEnterDone(getActivity(), "activity_tab_guide_name_path");
                            } else
                                guidePending = true;
                        }

                        if (skipTabSwitch) {
                            skipTabSwitch = false;
                            tabIndicator.selectTab(position);
                            tabIndicator.setCurrentItem(position);
                        }
                    }

                    Properties prop = new Properties();
                    prop.put("type", atype);
                    StatUtil.report("情报站各分类点击", prop);
                }

            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
    @Override
    public boolean onLayoutInterceptTouchEvent(MotionEvent event) {
        // titleHeight is passed as the header extent the helper uses for interception.
        return scrollHelper.handleIntercept(event, titleHeight);
    }

    @Override
    public boolean onLayoutTouchEvent(MotionEvent event) {
        return scrollHelper.handleTouch(event);
    }

    @Override
    public boolean isCurrentPageTouchable(MotionEvent event) {
        boolean touchable = false;
        try{
            // With no holder for the current position, get returns null; the resulting exception
            // is caught and the page is reported as not touchable.
            touchable = scrollHolders.get(pager.getCurrentItem()).canScroll(event);
        }catch(Exception e){
            e.printStackTrace();
        }
        return touchable;
    }

    @Override
    public void onScrollProgress(float progress) {

    }

    @Override
    public void onScrollOffset(float currentOffset, float maxOffset) {

    }

    @Override
    public void onScrollStateChanged(boolean isScrolling, float offset) {

    }

    @Override
    public void addScrollHolder(ScrollHolder scrollHolder, int type) {
        // A second registration with the same type replaces the earlier holder.
        scrollHolders.put(type, scrollHolder);
    }

    @Override
    public void removeScrollHolder(ScrollHolder scrollHolder, int type) {
        // Removes by type only, so whatever holder is stored under that type is removed even if it
        // is not the one passed in.
        scrollHolders.remove(type);
    }

}
