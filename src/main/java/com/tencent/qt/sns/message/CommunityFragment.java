/*
 * Builds a community screen: a collapsible header with three web-entry buttons and two tabs, above
 * a ViewPager with contacts on page 0 and conversations on page 1. onContentViewCreated looks up
 * the views and builds the title bar and entry buttons; setupContent creates the pager adapter
 * and, on newer API levels, routes touches from the TouchCallbackLayout into
 * ViewPagerHeaderHelper; onActivityCreated attaches the adapter, selects tab 0 and builds the
 * action popup. Vertical drags translate the header and pager together in onMove, and onMoveEnded
 * snaps them fully open or fully closed. Child pages register scroll listeners by page index, and
 * drag checks ask the listener of the current page.
 */
package com.tencent.qt.sns.message;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.common.base.title.TitleView;
import com.tencent.common.mta.MtaHelper;
import com.tencent.component.base.CFFragment;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.WebUtils;
import com.tencent.qt.sns.activity.info.data.NewsUtils;
import com.tencent.qt.sns.activity.main.ContactsFragment;
import com.tencent.qt.sns.activity.main.ConversationFragment;
import com.tencent.qt.sns.activity.main.MainActivity;
import com.tencent.qt.sns.activity.main.NavigationLeftButtonView;
import com.tencent.qt.sns.share.ShareBaseTool;
import com.tencent.qt.sns.taskRecord.TaskDoneManager;
import com.tencent.qt.sns.ui.common.viewpager.headerscroll.tools.ScrollableFragmentListener;
import com.tencent.qt.sns.ui.common.viewpager.headerscroll.tools.ScrollableListener;
import com.tencent.qt.sns.ui.common.viewpager.headerscroll.tools.ViewPagerHeaderHelper;
import com.tencent.qt.sns.ui.common.viewpager.headerscroll.widget.TouchCallbackLayout;
import com.tencent.qt.sns.views.ActionItem;
import com.tencent.qt.sns.views.TitlePopup;
import com.tencent.qt.sns.zone.TitleBgUtil;
import com.tencent.qtcf.step.CFContext;

import java.util.Properties;

public class CommunityFragment extends CFFragment implements
        ScrollableFragmentListener,
        ViewPagerHeaderHelper.OnViewPagerTouchListener,
        TouchCallbackLayout.TouchEventListener
{
    private static final Class<?>[] FRAGMENT_CLASSES = {ConversationFragment.class, ContactsFragment.class};

    private View headerView;
    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;
    private TextView contactsTab;
    private TextView messageTab;
    /**
     * Underline under the selected tab, repositioned by updateTabs.
     */
    View tabSelLine;
    private TextView unreadCountView;
    private RelativeLayout contactsTabLayout;
    TouchCallbackLayout touchLayout;
    /**
     * Tracks initial and last touch Y and whether the header is expanded; created in setupContent.
     */
    private ViewPagerHeaderHelper headerHelper;
    /**
     * Minimum finger travel that onMoveEnded treats as a deliberate up or down drag.
     */
    private int touchSlop;
    private ImageView moreButton;
    private PopupWindow tipsPopup;
    /**
     * Filled by initTopButtons; topButtonListener compares the clicked id against these three.
     */
    private Button topButtons[] = new Button[3];


    /**
     * Pixel sizes from resources. The header's translation runs from -headerHeight (hidden) to 0
     * (shown), and the pager always sits headerHeight below it.
     */
    private int tabHeight;
    private int headerHeight;

    /**
     * Keyed by page index and filled by registerListener from the child pages.
     */
    private SparseArrayCompat<ScrollableListener> listenerMap = new SparseArrayCompat<ScrollableListener>();
    /**
     * One decelerating curve shared by showHeader and hideHeader.
     */
    private Interpolator interpolator = new DecelerateInterpolator();

    private ShareBaseTool shareTool;
    private TitlePopup actionPopup;

    @Override
    protected int getLayoutId() {
        return R.layout.community_fragment_layout;
    }


    @Override
    protected void setupContent() {
        super.setupContent();
        // The pages are fragments nested in this one, so they use the child fragment manager.
        pagerAdapter = new PagerAdapter(getChildFragmentManager());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                // Keeps tab colors and underline in step with swipes as well as tab clicks.
                updateTabs(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        tabHeight = getResources().getDimensionPixelSize(R.dimen.community_tab_height);
        headerHeight = getResources().getDimensionPixelSize(R.dimen.community_header_height);
        headerHelper = new ViewPagerHeaderHelper(getContext(), this);
        // Only on API level 12 and above are the touch callbacks installed and the pager pushed
        // down below the header.
        if (Build.VERSION.SDK_INT>11)
        {
            touchLayout.setTouchEventListener(this);
            ViewCompat.setTranslationY(viewPager, headerHeight);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is attached here, and tab 0 is highlighted to match the pager's first page.
        viewPager.setAdapter(pagerAdapter);
        updateTabs(0);
        initPopup();
    }

    private void initPopup() {
        // The order of addAction calls fixes the indexes that popupItemListener handles: 0 group
        // chat, 1 add friend, 2 scan, 3 invite.
        actionPopup = new TitlePopup(getActivity(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        actionPopup.addAction(new ActionItem(getActivity(), "发起群聊", R.drawable.title_bar_group));
        actionPopup.addAction(new ActionItem(getActivity(), "添加好友", R.drawable.title_bar_add));
        actionPopup.addAction(new ActionItem(getActivity(), "扫一扫", R.drawable.title_bar_qdr));
        actionPopup.addAction(new ActionItem(getActivity(), "邀请好友", R.drawable.title_bar_recommend));
        actionPopup.setOnItemClickListener(popupItemListener);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 显示好友数较少的提醒
     */
    public void showTips() {
        // The popup is created on first use and then reused.
        if (tipsPopup == null)
        {
            tipsPopup = createTipsPopup();
        }
        // The 150 dp wide tip is shifted 120 dp left so it opens below and left of the more
        // button.
        tipsPopup.showAsDropDown(moreButton, -1 * DeviceManager.dpToPx(CFContext.getContext(), 120), 0);
    }

    /**
     * 创建提醒界面
     * @return  提醒弹出框
     */
    private PopupWindow createTipsPopup() {
        TextView tipsView = new TextView(getActivity());
        tipsView.setTextColor(getResources().getColor(R.color.white));
        tipsView.setText("好友太少啦，快点这里添加吧！");
        tipsView.setBackgroundResource(R.drawable.contact_tips_bg);
        PopupWindow result = new PopupWindow(tipsView, DeviceManager.dpToPx(getActivity(), 150),
                ViewGroup.LayoutParams.WRAP_CONTENT,
                false);

        result.setTouchable(true);
        // A non-null background lets the focusable popup be dismissed with the back key.
        result.setBackgroundDrawable(new BitmapDrawable());
        result.setOutsideTouchable(false);
        result.setFocusable(true);

        return result;
    }

    /**
     * The share tool is created on first use and reused, so its dialog title is set only once.
     */
    private void shareInvite() {
        if (shareTool==null)
        {
            shareTool = new ShareBaseTool(getActivity());
            shareTool.setShareDialogTitle("邀请好友");
        }
        shareTool.share(15,
                null, getView(),
                "掌上穿越火线", "",
                "http://portal.example/app",
                "我发现了CFer新基地，这里有最新的资讯、最全的战绩和最精彩的活动。你也来玩吧！"
        );
    }

    @Override
    protected void onContentViewCreated(View contentView)
    {
        super.onContentViewCreated(contentView);
        NewsUtils.setBackgroundTileRepeat(contentView.findViewById(R.id.head_bottom));
        touchLayout = (TouchCallbackLayout)contentView.findViewById(R.id.layout);
        headerView = contentView.findViewById(R.id.header);
        unreadCountView = (TextView)contentView.findViewById(R.id.tv_unread_message_count);
        viewPager = (ViewPager)contentView.findViewById(R.id.pager);
        contactsTab = (TextView)contentView.findViewById(R.id.tv_contacts);
        contactsTabLayout = (RelativeLayout)contentView.findViewById(R.id.rl_contacts);
        messageTab = (TextView)contentView.findViewById(R.id.tv_message);
        // The message tab and the contacts layout share tabClickListener, which tells them apart
        // by view id.
        messageTab.setOnClickListener(tabClickListener);
        contactsTabLayout.setOnClickListener(tabClickListener);
        tabSelLine = contentView.findViewById(R.id.tab_sel_line);

        moreButton = (ImageView)contentView.findViewById(R.id.iv_more_action);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the action popup built in initPopup and records the click as an event.
                actionPopup.showAt(v);
                MtaHelper.traceEvent("收纳菜单点击次数", (Properties) null);
            }
        });

        View titleBar = contentView.findViewById(R.id.nav_bar);
        TitleView titleView = new TitleView((ViewGroup)titleBar);
        titleView.showStatusBar();
        titleView.setBarColor(getResources().getColor(R.color.white));
        titleView.setBarTitle("社区");
        titleView.setBackgroundColor(DeviceManager.getColorById(CFContext.getContext(), R.color.title_bar_bg_color));
        TitleBgUtil.applyDefaultTitleStyle(titleView);
        // The title bar's root view is given the height TitleView reports for this activity.
        ViewGroup.LayoutParams params = titleView.getRootView().getLayoutParams();
        params.height = TitleView.getTitleBarHeight(getActivity());
        titleView.getRootView().setLayoutParams(params);

        View backButton = new NavigationLeftButtonView(getActivity());
        titleView.addLeftView(backButton);

        // Assumes the back button's parent uses RelativeLayout params; if a cast fails the trace
        // is printed and the default margin stays.
        try{
            ViewGroup wrapper = (ViewGroup)backButton.getParent();
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)wrapper.getLayoutParams();
            lp.leftMargin = DeviceManager.dpToPx(getContext(), 5);
        }catch(Exception e)
        {
            e.printStackTrace();
        }

        initTopButtons(contentView);
    }

    /**
     * 显示三个入口
     * @param contentView
     */
    private void initTopButtons(View contentView) {
        topButtons[0] = (Button)contentView.findViewById(R.id.top_one);
        topButtons[1] = (Button)contentView.findViewById(R.id.top_two);
        topButtons[2] = (Button)contentView.findViewById(R.id.top_three);
        setTopIcon(topButtons[0], R.drawable.cf_bbs_icon);
        setTopIcon(topButtons[1], R.drawable.cf_zone_icon);
        setTopIcon(topButtons[2], R.drawable.cf_syb_bbs_icon);
        topButtons[0].setOnClickListener(topButtonListener);
        topButtons[1].setOnClickListener(topButtonListener);
        topButtons[2].setOnClickListener(topButtonListener);
    }

    /**
     * 设置于图标中
     * @param button
     * @param resourceId
     */
    private void setTopIcon(Button button, int resourceId) {
        Drawable drawable = getResources().getDrawable(resourceId);
        if(drawable != null) {
            // 这一步必须要做,否则不会显示.
            drawable.setBounds(0, 0, DeviceManager.dpToPx(CFContext.getContext(), 42), DeviceManager.dpToPx(CFContext.getContext(), 39));
            button.setCompoundDrawables(null, drawable, null, null);
        }
    }

    /**
     * Page 1 highlights the message tab and right-aligns a 70 x 5 dp underline to tab_view; any
     * other index highlights contacts and left-aligns it. The local tabHeight here hides the field
     * of the same name.
     */
    public void updateTabs(int pageIndex)
    {
        int tabWidth = DeviceManager.dpToPx(getActivity(), 70);
        int tabHeight = DeviceManager.dpToPx(getActivity(), 5);

        if (pageIndex==1)
        {
            messageTab.setTextColor(getResources().getColor(R.color.common_orange_color));
            contactsTab.setTextColor(getResources().getColor(R.color.text_normal_gray));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(tabWidth, tabHeight);
            params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.tab_view);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            tabSelLine.setLayoutParams(params);
        }
        else
        {
            contactsTab.setTextColor(getResources().getColor(R.color.common_orange_color));
            messageTab.setTextColor(getResources().getColor(R.color.text_normal_gray));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(tabWidth, tabHeight);
            params.addRule(RelativeLayout.ALIGN_LEFT, R.id.tab_view);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            tabSelLine.setLayoutParams(params);
        }
    }

    @Override
    public boolean onLayoutInterceptTouchEvent(MotionEvent ev) {
        // The helper is given header plus tab height as the region to consider when deciding
        // whether to intercept a touch.
        if(headerHelper.onLayoutInterceptTouchEvent(ev, headerHeight + tabHeight)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onLayoutTouchEvent(MotionEvent ev) {
        if(headerHelper.onLayoutTouchEvent(ev)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isViewBeingDragged(MotionEvent ev) {
        // The map is keyed by page index, so the current page's own listener is asked.
        if (listenerMap.get(viewPager.getCurrentItem()).isViewBeingDragged(ev)) {
            return true;
        }
        return false;
    }

    @Override
    public void onMoveStarted(float newY) {

    }

    @Override
    public void onMove(float pullY, float action_pullY) {
        // Example with a 200 px header at -50 and a pull of -30: the new Y is -80, so the header
        // moves to -80 and the pager to 120. At 0 or above it snaps fully open, at -200 or below
        // fully closed.
        float newHeaderY = ViewCompat.getTranslationY(headerView) + action_pullY;
        if (newHeaderY>=0)
        {
            showHeader(0);
        }
        else if (newHeaderY <= -headerHeight)
        {
            hideHeader(0);
        }
        else
        {
            // A zero duration makes both views follow the finger without lag.
            ViewCompat.animate(headerView).translationY(newHeaderY).setDuration(0).start();
            ViewCompat.animate(viewPager).translationY(newHeaderY+headerHeight).setDuration(0).start();
        }
    }


    @Override
    public void onMoveEnded(boolean isActionScrollVertical, float velocityY) {
        // A header that is already fully open or fully closed needs no settling animation.
        float currentTranslationY = ViewCompat.getTranslationY(headerView);
        if (currentTranslationY==0 || currentTranslationY==-headerHeight)
        {
            return;
        }

        long duration;
        // Initial minus last Y below -touchSlop means the finger moved down, so the header opens;
        // above touchSlop it closes. Otherwise it snaps by position: with a 200 px header at -80,
        // -80 > -100 so it opens.
        if (headerHelper.getInitialMotionY() - headerHelper.getLastMotionY()<-touchSlop) {
            duration = computeDuration(true, currentTranslationY, isActionScrollVertical, velocityY);
            showHeader(duration);
        } else if(headerHelper.getInitialMotionY() - headerHelper.getLastMotionY()>touchSlop) {
            duration = computeDuration(false, currentTranslationY, isActionScrollVertical, velocityY);
            hideHeader(duration);
        } else {
            if (currentTranslationY>-headerHeight/2.0f) {
                duration = computeDuration(true, currentTranslationY, isActionScrollVertical, velocityY);
                showHeader(duration);
            } else {
                duration = computeDuration(false, currentTranslationY, isActionScrollVertical, velocityY);
                hideHeader(duration);
            }
        }
    }

    /**
     * Remaining distance divided by fling speed in px per ms, times 1.5, capped at 300 ms.
     * Example: opening from -80 with a 200 px header at 2000 px/s is 120 / 2 * 1.5 = 90 ms. A zero
     * velocity gives an infinite quotient, which the cap turns into 300 ms; non-vertical moves
     * always take 300 ms.
     */
    private long computeDuration(boolean show, float startY, boolean isActionScrollVertical, float velocityY) {
        long duration;
        if (isActionScrollVertical) {
            duration = (long)((show?Math.abs(headerHeight) - Math.abs(startY):Math.abs(startY))
                    / (Math.abs(velocityY) / 1000.0f) * 1.5f);
            if (duration > 300) {
                duration = 300;
            }
        } else {
            duration = 300;
        }
        return duration;
    }

    private void hideHeader(long duration) {
        // The header and pager animate together so the pager stays headerHeight below the header;
        // the helper is told the new expanded state.
        ViewCompat.animate(headerView).translationY(-headerHeight).setDuration(duration).setInterpolator(interpolator).start();
        ViewCompat.animate(viewPager).translationY(0).setDuration(duration).setInterpolator(interpolator).start();
        headerHelper.setHeaderExpand(false);
    }

    private void showHeader(long duration) {
        ViewCompat.animate(headerView).translationY(0).setDuration(duration).setInterpolator(interpolator).start();
        ViewCompat.animate(viewPager).translationY(headerHeight).setDuration(duration).setInterpolator(interpolator).start();
        headerHelper.setHeaderExpand(true);
    }

    @Override
    public void registerListener(ScrollableListener listener, int index) {
        // A later registration for the same index replaces the earlier listener;
        // unregisterListener removes by index alone.
        listenerMap.put(index, listener);
    }

    @Override
    public void unregisterListener(ScrollableListener listener, int index) {
        listenerMap.remove(index);
    }


    /**
     * Two fixed pages whose titles follow position order: position 1 builds a
     * ConversationFragment, any other position a ContactsFragment.
     */
    public static class PagerAdapter extends FragmentPagerAdapter {
        private final String[] titles = { "通讯录","消息" };

        public PagerAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return titles[position];
        }

        @Override
        public int getCount()
        {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position)
        {
            Fragment result = createFragment(position);
            return result;
        }

        private Fragment createFragment(int position)
        {
            CFFragment fragment = null;
            try
            {
                if (position == 1)
                {
                    fragment = new ConversationFragment();
                    Bundle args = new Bundle();
                    // Each page receives its own position in its arguments.
                    args.putInt("BaseFragment.BUNDLE_FRAGMENT_INDEX", position);
                    fragment.setArguments(args);
                }
                else
                {
                    fragment = new ContactsFragment();
                    Bundle args = new Bundle();
                    args.putInt("BaseFragment.BUNDLE_FRAGMENT_INDEX", position);
                    fragment.setArguments(args);

                }
            }
            catch (Exception ex)
            {
                // On any exception during creation the page is returned as null.
                ex.printStackTrace();
                fragment = null;
            }

            return fragment;
        }
    }

    /**
     * Tab clicks only move the pager; onPageSelected then recolors the tabs.
     */
    View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId()==messageTab.getId())
            {
                viewPager.setCurrentItem(1);
            }
            else if (v.getId()==contactsTabLayout.getId())
            {
                viewPager.setCurrentItem(0);
            }
        }
    };

    /**
     * Each entry button opens a web page titled with the button's own text, records an event and
     * reports its own task number; clicks on views that are not Buttons are ignored.
     */
    View.OnClickListener topButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v instanceof Button) {
                if(v.getId() == topButtons[0].getId()){
                    WebUtils.openWebPage(getActivity(), String.format("http://forum.example/?c=index&a=index&f=inner&siteid=137"), ((Button) v).getText().toString());
                    MtaHelper.traceEvent("社区_CF论坛点击次数", (Properties) null);
                    TaskDoneManager.sendTaskDone(17);
                }else if(v.getId() == topButtons[1].getId()){
                    WebUtils.openWebPage(getActivity(), "http://tribe.example/mobile/barindex.html?bid=10045&from=game_cf", ((Button) v).getText().toString());
                    MtaHelper.traceEvent("社区_兴趣部落点击次数", (Properties) null);
                    TaskDoneManager.sendTaskDone(18);
                }else if(v.getId() == topButtons[2].getId()){
                    WebUtils.openWebPage(getActivity(), "http://bbs.example/forum-56950-1.html?ADTAG=cf.zh.rk", ((Button) v).getText().toString());
                    MtaHelper.traceEvent("社区_CF手游论坛点击次数", (Properties) null);
                    TaskDoneManager.sendTaskDone(19);
                }
            }
        }
    };

    /**
     * 添加好友下拉列表被点击响应
     */
    private TitlePopup.OnItemOnClickListener popupItemListener = new TitlePopup.OnItemOnClickListener() {
        @Override
        public void onItemClick(ActionItem item, int index) {
            // Indexes 0 to 2 cast the host activity to MainActivity, so this fragment must be
            // hosted by one.
            if (index == 0) {
                ((MainActivity) getActivity()).openCreateGroupChat();
            } else if (index == 1) {
                ((MainActivity) getActivity()).openAddFriend();
            } else if (index==2)
            {
                ((MainActivity) getActivity()).openBarcodeScan();
                MtaHelper.traceEvent("扫一扫点击次数", (Properties) null);
            }
            else if (index==3)
            {
                shareInvite();
                MtaHelper.traceEvent("邀请好友点击次数");
            }
        }
    };
}
