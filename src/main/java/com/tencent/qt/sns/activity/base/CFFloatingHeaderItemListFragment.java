/*
 * Extends the list fragment so that its pull-to-refresh list works with a floating header. The
 * header is owned by either the parent fragment or the activity, chosen by a boolean in the
 * fragment's extras. While header views are added, it wires the owner's pull-scroll listener and
 * floating header into the list and caches the header height. The empty view is wrapped in a
 * FrameLayout whose top margin equals that height. A global-layout listener re-reads the height
 * and updates the margin whenever it changes. Scroll participation follows the user-visible hint,
 * and resetScroll jumps the list to its first row.
 */
package com.tencent.qt.sns.activity.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.handmark.pulltorefresh.floating_header.FloatingHeader;
import com.handmark.pulltorefresh.floating_header.FloatingHeaderHost;
import com.handmark.pulltorefresh.floating_header.FloatingHeaderScrollView;
import com.handmark.pulltorefresh.floating_header.FloatingHeaderScrollViewHost;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.tencent.common.ui.ResetScrollAble;
import com.tencent.localdslist.DSFloatingHeaderPullToRefreshListView;
import com.tencent.qt.sns.R;

/**
 * 一个支持跟随头部滚动的ItemListFragment
 */
public class CFFloatingHeaderItemListFragment extends CFItemListFragment implements FloatingHeaderScrollViewHost, ResetScrollAble {

    private static final String FRAGMENT_EXTRA_NAME__IS_FLOATING_HEADER_HOST_FRAGMENT = "is_floating_header_host_fragment";

    /**
     * Last known floating-header height. It stays 0 until setupFloatingHeader finds an owner. It
     * is used directly as the empty view's top margin in pixels and compared against on each
     * layout pass.
     */
    protected int headerHeight = 0;

    /**
     * Null args yield defaultValue; otherwise the stored flag is read, falling back to the same
     * default when the key is absent.
     */
    public static boolean isFloatingHeaderHost(Bundle args, boolean defaultValue) {
        return args != null ? args.getBoolean(FRAGMENT_EXTRA_NAME__IS_FLOATING_HEADER_HOST_FRAGMENT, defaultValue) : defaultValue;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // adapterView can still be null if the hint arrives before the view exists; initView
        // applies the same setting later, so a fragment not visible to the user has
        // floating-header scrolling disabled.
        if (adapterView != null) {
            FloatingHeaderScrollView.Helper.setEnabledIfScrollView(adapterView.getDSView(), getUserVisibleHint());
        }
    }

    @Override
    public void resetScroll() {
        // Acts only on the floating pull-to-refresh list type and only when its inner list exists;
        // setSelection(0) moves it to the first item.
        if (adapterView instanceof DSFloatingHeaderPullToRefreshListView) {
            DSFloatingHeaderPullToRefreshListView floatingList = (DSFloatingHeaderPullToRefreshListView) adapterView;
            if (floatingList.getRefreshableView()!=null)
            	floatingList.getRefreshableView().setSelection(0);
        }
    }

    @Override
    protected void addHeaderViews() {
        setupFloatingHeader();
        super.addHeaderViews();
    }

    /**
     * The cast below is unchecked, so any time a pull-scroll listener is found, adapterView must
     * be a DSFloatingHeaderPullToRefreshListView or this throws ClassCastException.
     */
    protected void setupFloatingHeader() {
        PullToRefreshBase.OnPullScrollListener pullScrollListener = getPullScrollListener();
        if (pullScrollListener != null) {
            ((DSFloatingHeaderPullToRefreshListView) adapterView).setOnPullScrollListener(pullScrollListener);
        }
        FloatingHeaderHost floatingHeaderHost = getFloatingHeaderHost();
        if (floatingHeaderHost != null && adapterView instanceof FloatingHeaderScrollView) {
            FloatingHeaderScrollView floatingHeaderView = (FloatingHeaderScrollView) adapterView;
            FloatingHeader floatingHeader = floatingHeaderHost.getFloatingHeader(floatingHeaderView, null);
            floatingHeaderView.setupFloatHeader(floatingHeader);
            // Caching the height here lets buildEmptyView and the layout listener start from the
            // owner's value instead of 0.
            int headerHeight = floatingHeader.getHeaderHeight();
            this.headerHeight = headerHeight;
        }
    }

    /**
     * Asks the owner for its floating header again on every call rather than using the cached
     * field, so the layout listener sees live height changes; it returns 0 when there is no owner
     * or the list cannot float.
     */
    protected int getHeaderHeight() {
        FloatingHeaderHost floatingHeaderHost = getFloatingHeaderHost();
        if (floatingHeaderHost != null && adapterView instanceof FloatingHeaderScrollView) {
            FloatingHeaderScrollView floatingHeaderView = (FloatingHeaderScrollView) adapterView;
            FloatingHeader floatingHeader = floatingHeaderHost.getFloatingHeader(floatingHeaderView, null);
            int headerHeight = floatingHeader.getHeaderHeight();
            return headerHeight;
        }
        return 0;
    }

    /**
     * When the host flag is set, the parent fragment is the source, otherwise the activity; the
     * result is null if that object does not implement the listener interface.
     */
    protected PullToRefreshBase.OnPullScrollListener getPullScrollListener() {
        PullToRefreshBase.OnPullScrollListener pullScrollListener = null;
        if (isFloatingHeaderHost(extras, false)) {
            Fragment fragment = getParentFragment();
            if (fragment instanceof PullToRefreshBase.OnPullScrollListener) {
                pullScrollListener = (PullToRefreshBase.OnPullScrollListener) fragment;
            }
        } else {
            FragmentActivity activity = getActivity();
            if (activity instanceof PullToRefreshBase.OnPullScrollListener) {
                pullScrollListener = (PullToRefreshBase.OnPullScrollListener) activity;
            }
        }
        return pullScrollListener;
    }

    /**
     * Same owner selection as getPullScrollListener: the parent fragment when the host flag is
     * set, else the activity, and null when it is not a FloatingHeaderHost.
     */
    protected FloatingHeaderHost getFloatingHeaderHost() {
        FloatingHeaderHost floatingHeaderHost = null;
        if (isFloatingHeaderHost(extras, false)) {
            Fragment fragment = getParentFragment();
            if (fragment instanceof FloatingHeaderHost) {
                floatingHeaderHost = (FloatingHeaderHost) fragment;
            }
        } else {
            FragmentActivity activity = getActivity();
            if (activity instanceof FloatingHeaderHost) {
                floatingHeaderHost = (FloatingHeaderHost) activity;
            }
        }
        return floatingHeaderHost;
    }

    @Override
    protected void initView(View container) {
        super.initView(container);
        // A final copy lets the anonymous layout listener capture the container.
        final View container2 = container;
        // Requires emptyView to exist already, meaning buildEmptyView must have run inside
        // super.initView.
        updateHeaderMargin(container);
        container.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // keep the empty view below the floating header when its height changes
                        int headerHeight = getHeaderHeight();
                        // The margin is rewritten only when the height changes; e.g. a cached 0
                        // and a new 120 set topMargin to 120, while equal heights skip the update
                        // on every layout pass.
                        if (headerHeight != CFFloatingHeaderItemListFragment.this.headerHeight) {
                            CFFloatingHeaderItemListFragment.this.headerHeight = headerHeight;
                            updateHeaderMargin(container2);
                        }
                    }
                }
        );

        if (adapterView != null) {
            FloatingHeaderScrollView.Helper.setEnabledIfScrollView(adapterView.getDSView(), getUserVisibleHint());
        }
    }

    protected void updateHeaderMargin(View container) {
        // The cast holds because buildEmptyView adds emptyView to a FrameLayout with margin layout
        // params.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)emptyView.getLayoutParams();
        lp.topMargin = headerHeight;
    }

    /**
     * Set only by buildEmptyView; updateHeaderMargin reads its layout params.
     */
    private View emptyView;
    @Override
    protected View buildEmptyView(View container) {
        // Unlike the parent class, this never reuses an embedded empty container. It always
        // inflates the default layout, using the list's view for layout params without attaching
        // it.
        emptyView = LayoutInflater.from(getRealContext()).inflate(R.layout.layout_cf_default_empty_view, (ViewGroup) adapterView.getDSView(), false);
        emptyView.setVisibility(View.VISIBLE);
        FrameLayout layout = new FrameLayout(getRealContext());
        ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT,
                ViewGroup.MarginLayoutParams.MATCH_PARENT);
        // headerHeight may still be 0 at this point; the layout listener corrects the margin once
        // the real height is known.
        marginLayoutParams.topMargin = headerHeight;
        layout.addView(emptyView, marginLayoutParams);
        return layout;
    }
}
