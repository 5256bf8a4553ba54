/*
 * Adds a floating header to the pull-to-refresh list by delegating to a
 * FloatingHeaderPullRefreshImpl. Each constructor creates the helper and installs a scroll
 * listener on the inner list. That listener first updates the floating header's position and then
 * passes the event on to each entry in scrollListeners. The base's pull, release, refreshing and
 * reset transitions reach the helper after the base handles them, and height changes come back via
 * onHeaderHeightChanged. setupFloatHeader attaches the header view to the list.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import com.handmark.pulltorefresh.floating_header.FloatingHeader;
import com.handmark.pulltorefresh.floating_header.FloatingHeaderPullRefreshImpl;
import com.handmark.pulltorefresh.floating_header.FloatingHeaderScrollView;

import java.util.List;

public class CFFloatingHeaderListView extends CFPullToRefreshListView implements FloatingHeader.OnHeaderHeightChangedListener, FloatingHeaderScrollView {

    private FloatingHeaderPullRefreshImpl headerImpl;
    /**
     * Read by the inner scroll listener; while it is null, only the floating header update runs.
     * Otherwise the listeners are called in list order after that update.
     */
    private List<AbsListView.OnScrollListener> scrollListeners;

    public CFFloatingHeaderListView(Context context) {
        super(context);
        initFloatingHeader(null);
    }

    public CFFloatingHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFloatingHeader(attrs);
    }

    public CFFloatingHeaderListView(Context context, Mode mode) {
        super(context, mode);
        initFloatingHeader(null);
    }

    public CFFloatingHeaderListView(Context context, Mode mode, AnimationStyle style) {
        super(context, mode, style);
        initFloatingHeader(null);
    }

    private void initFloatingHeader(AttributeSet attrs) {
        headerImpl = new FloatingHeaderPullRefreshImpl(this, attrs);
        // Installed at construction, so the helper hears scroll changes even before
        // setupFloatHeader attaches a header. Another setOnScrollListener call on the inner list
        // would replace it and stop both the updates and the fan-out.
        getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                updateFloatingHeader();
                if (scrollListeners != null) {
                    for (AbsListView.OnScrollListener listener : scrollListeners) {
                        listener.onScrollStateChanged(view, scrollState);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                updateFloatingHeader();
                if (scrollListeners != null) {
                    for (AbsListView.OnScrollListener listener : scrollListeners) {
                        listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                    }
                }
            }

            private void updateFloatingHeader() {
                if (headerImpl != null) {
                    headerImpl.onScrollChanged();
                }
            }
        });
    }

    @Override
    public void setupFloatHeader(FloatingHeader header) {
        // A null header skips only the listener registration. headerImpl.attachHeader is still called with
        // it.
        if (header != null) {
            header.addOnHeaderHeightChangedListener(this);
        }
        View headerView = headerImpl.attachHeader(header, getHeaderLayout());
        // Added as a list header only when the helper returns a view for it.
        if (headerView != null) {
            getRefreshableView().addHeaderView(headerView);
        }
    }

    @Override
    public void setEnableFloatingHeaderScroll(boolean enable) {
        // Unlike the callbacks below, this forwards without a null check.
        headerImpl.setScrollEnabled(enable);
    }

    public int getScroll() {
        return headerImpl.getScroll();
    }

    /**
     * In this and the next three overrides, the base class runs first, then the helper mirrors the
     * same state.
     */
    @Override
    protected void onPullToRefresh() {
        super.onPullToRefresh();
        if (headerImpl != null) {
            headerImpl.onPull();
        }
    }

    @Override
    protected void onRefreshing(boolean doScroll) {
        super.onRefreshing(doScroll);
        if (headerImpl != null) {
            headerImpl.showRefreshing();
        }
    }

    @Override
    protected void onReleaseToRefresh() {
        super.onReleaseToRefresh();
        if (headerImpl != null) {
            headerImpl.onRelease();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        if (headerImpl != null) {
            headerImpl.resetHeader();
        }
    }

    @Override
    public void onHeaderHeightChanged() {
        if (headerImpl != null) {
            headerImpl.onHeaderHeightChanged();
        }
    }

    @Override
    public void setHeaderBackground(int color) {
        // The argument is a color resource id: the base receives it unchanged, while the helper
        // gets the color value resolved from resources.
        super.setHeaderBackground(color);
        if (headerImpl != null) {
            headerImpl.setHeaderBackgroundColor(getResources().getColor(color));
        }
    }
}
