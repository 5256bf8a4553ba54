/*
 * Shows the players of one battle as one tab inside a floating-header screen, with
 * MobileBattleDetailMemberAdapter drawing the rows. Arguments built by createArguments carry the
 * tab type, jump mode and zone context. setupContent reads them, builds the adapter and wires the
 * list, and setItems may deliver data either before or after that. When the hosting activity
 * implements the matching interfaces, it supplies the floating header and the pull-scroll
 * listener. A global layout listener keeps the loading view's top margin equal to the header
 * height, and tapping another player's row opens that player's battle page.
 */
package com.tencent.qt.sns.mobile.battle;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.handmark.pulltorefresh.floating_header.FloatingHeader;
import com.handmark.pulltorefresh.floating_header.FloatingHeaderHost;
import com.handmark.pulltorefresh.floating_header.FloatingHeaderScrollView;
import com.handmark.pulltorefresh.floating_header.FloatingHeaderScrollViewHost;
import com.handmark.pulltorefresh.library.CFFloatingHeaderListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.tencent.common.base.FragmentEx;
import com.tencent.common.log.TLog;
import com.tencent.common.ui.ResetScrollAble;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.collector.UserMobileZoneContext;
import com.tencent.qt.sns.activity.collector.UserMobileZoneContextEx;
import com.tencent.qt.sns.activity.info.ex.framework.helpers.tab.Tab;
import com.tencent.qt.sns.activity.info.ex.framework.helpers.tab.TabFragment;
import com.tencent.qt.sns.mobile.battle.activity.MobileUserBattleActivity;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;

import java.util.ArrayList;
import java.util.List;

public class MobileBattleFlowFragment extends TabFragment implements FloatingHeaderScrollViewHost, ResetScrollAble, Tab {
    @InjectView(viewId = R.id.list_view)
    private CFFloatingHeaderListView listView;
    /**
     * The fragment's own copy of the rows, kept across setupContent so data set early is not lost.
     */
    private List<MobileFlowDetailMemberItem> items;
    private MobileBattleDetailMemberAdapter adapter;
    
    private int tabType;
    private int jumpModeType;
    private UserMobileZoneContextEx zoneContext;
    
    /**
     * Last known floating header height in pixels, used as the loading view's top margin.
     */
    protected int headerHeight;
    private View rootView;

    /**
     * Each call gives a new fragment that shares this one's argument Bundle, rather than returning
     * this instance.
     */
    @Override
    public FragmentEx getFragment() {
        return newFragmentInstance();
    }

    /**
     * Returns null if storing the zone context throws.
     */
    public static Bundle createArguments(int tabType, int jumpModeType, UserMobileZoneContextEx zoneContext) {
        try {
            Bundle arguments = new Bundle();
            arguments.putInt("tab_type", tabType);
            arguments.putInt("jump_mode_type", jumpModeType);
            BattleCommon.putUserMobileZoneContextEx(arguments, zoneContext);
            return arguments;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Missing keys read as 0; without arguments the fields keep their current values.
     */
    protected void readArguments() {
        try {
            Bundle arguments = getArguments();
            if (arguments != null) {
                tabType = arguments.getInt("tab_type");
                jumpModeType = arguments.getInt("jump_mode_type");
                zoneContext = BattleCommon.getUserMobileZoneContextEx(arguments);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onContentViewCreated(View root) {
        super.onContentViewCreated(root);
        InjectUtil.injectViews(this, root);
        // headerHeight may still be 0 here; the layout listener below corrects the margin once the
        // header reports a height.
        adjustLoadingMargin(root);
        
        rootView = root;
        // The listener is never removed and runs on every layout pass, but it only moves the
        // loading view when the header height has changed.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int height = getHeaderHeight();

                if (height != headerHeight) {
                    headerHeight = height;
                    adjustLoadingMargin(rootView);
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_floating_header_info_list;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The list drives the floating header only while this tab is visible to the user.
        FloatingHeaderScrollView.Helper.setEnabledIfScrollView(listView, getUserVisibleHint());
    }
    
    @Override
    public void resetScroll() {
        if (listView != null) {
            listView.getRefreshableView().setSelection(0);
        }
    }
    
    @Override
    protected void setupContent() {
        super.setupContent();
        
        readArguments();
        
        if (items == null) {
            items = new ArrayList<>();
        }
        // The arguments must hold a zone context, or reading gameOpenId throws here. The adapter
        // receives the viewed player's open id.
        adapter = new MobileBattleDetailMemberAdapter(getContext(), jumpModeType, tabType, zoneContext.gameOpenId);
        // Feeds the adapter any rows that setItems stored before the view existed.
        adapter.setItems(items);

        bindFloatingHeader();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Title rows are MobileFlowDetailMemberItem too, so the cast holds for every
                // adapter row; a null item is ignored.
                MobileFlowDetailMemberItem item = (MobileFlowDetailMemberItem)adapterView.getItemAtPosition(position);
                // The viewed player's own row does nothing. Any other row opens that player's page
                // in the same area and platform, with the nickname, avatar and level taken from
                // the row.
                if (item!= null && !zoneContext.gameOpenId.equals(item.openId)) {
                    UserMobileZoneContextEx zoneContext2 = UserMobileZoneContextEx.
                            newBuilder(new UserMobileZoneContext(item.openId, zoneContext.areaId, zoneContext.platId))
                            .setAreaName(zoneContext.areaName)
                            .setHeadUrl(item.headUrl)
                            .setRoleNickName(item.nickname)
                            .setLevel(item.level)
                            .build();
                    MobileUserBattleActivity.launchByZoneContext(getContext(), zoneContext2, "单局战绩详情");
                }
            }
        });
    }
    
    /**
     * Copies the rows into the fragment's list and passes that list to the adapter, which copies
     * them again. A null list only empties the fragment's list and leaves the adapter as it was.
     */
    public void setItems(List<MobileFlowDetailMemberItem> list) {
        if (items != null) {
            items.clear();
        } else {
            items = new ArrayList<>();
        }
        
        if (list != null) {
            items.addAll(list);
            if ( adapter != null){
                adapter.setItems(items);
            } else {
                // Builds the adapter if data arrives before setupContent has created one.
                readArguments();
                adapter = new MobileBattleDetailMemberAdapter(getContext(), jumpModeType, tabType, zoneContext.gameOpenId);
                adapter.setItems(items);
            }
        }
    }

    /**
     * Both hooks come from the hosting activity. When it implements neither, the list runs without
     * a floating header or pull-scroll callbacks.
     */
    protected void bindFloatingHeader() {
        PullToRefreshBase.OnPullScrollListener pullScrollListener = getPullScrollListener();

        if (pullScrollListener != null) {
            listView.setOnPullScrollListener(pullScrollListener);
        }

        FloatingHeaderHost host = getFloatingHeaderHost();

        if (host != null) {
            FloatingHeaderScrollView scrollView = listView;
            FloatingHeader floatingHeader = host.getFloatingHeader(scrollView, null);
            scrollView.setupFloatHeader(floatingHeader);
            // Records the header height for adjustLoadingMargin.
            headerHeight = floatingHeader.getHeaderHeight();
        }
    }

    /**
     * Asks the host for the header again on each call; returns 0 when the activity is not a
     * FloatingHeaderHost.
     */
    protected int getHeaderHeight() {
        FloatingHeaderHost host = getFloatingHeaderHost();

        if (host != null) {
            FloatingHeader floatingHeader = host.getFloatingHeader(listView, null);
            return floatingHeader.getHeaderHeight();
        }

        return 0;
    }

    /**
     * Requires the root to contain a load_loading view laid out with FrameLayout parameters, or
     * the lookup or cast fails.
     */
    protected void adjustLoadingMargin(View rootView) {
        View loadingView = rootView.findViewById(R.id.load_loading);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) loadingView.getLayoutParams();
        lp.topMargin = headerHeight;
        loadingView.setLayoutParams(lp);
    }

    protected FloatingHeaderHost getFloatingHeaderHost() {
        FragmentActivity activity = getActivity();
        if (activity instanceof FloatingHeaderHost) {
            return (FloatingHeaderHost) activity;
        }

        return null;
    }

    protected PullToRefreshBase.OnPullScrollListener getPullScrollListener() {
        FragmentActivity activity = getActivity();
        if (activity instanceof PullToRefreshBase.OnPullScrollListener) {
            return (PullToRefreshBase.OnPullScrollListener) activity;
        }

        return null;
    }

    @Override
    public void setSelected(boolean selected) {

    }

    /**
     * Creates the instance by reflection; on failure the error is logged and null is returned.
     */
    public MobileBattleFlowFragment newFragmentInstance() {
        MobileBattleFlowFragment fragment = null;
        try {
            fragment = MobileBattleFlowFragment.class.newInstance();
            fragment.setArguments(getArguments());
        } catch (java.lang.InstantiationException e) {
            TLog.e("FragmentTab", e.getMessage());
        } catch (IllegalAccessException e) {
            TLog.e("FragmentTab", e.getMessage());
        }
        return fragment;
    }
}
