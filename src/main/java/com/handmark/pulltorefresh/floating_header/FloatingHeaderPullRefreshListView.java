/*
 * Keeps a floating header in step with a pull-to-refresh ListView. It delegates the header work to
 * a FloatingHeaderPullRefreshImpl that every constructor creates in init. init also installs the
 * list's own scroll listener, which first updates the delegate and then passes each event to any
 * extra listeners added through addOnScrollListener. setupFloatHeader must be called after
 * construction to attach the header view as a list header. The pull, release, refreshing and reset
 * hooks, header colours and instance state are forwarded to the delegate, always after the
 * superclass has handled them.
 */
package com.handmark.pulltorefresh.floating_header;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 浮动头部，可下拉刷新
 */
@SuppressWarnings("all")
public class FloatingHeaderPullRefreshListView extends PullToRefreshListView implements FloatingHeader.OnHeaderHeightChangedListener, FloatingHeaderFollowable, FloatingHeaderScrollView {

    /**
     * Set by init from every constructor, so it is non-null once construction ends; the null
     * checks in the hooks below only matter for callbacks that arrive before init has run.
     */
    private FloatingHeaderPullRefreshImpl floatHeaderScrollViewProxy;


    public FloatingHeaderPullRefreshListView(Context context) {
        super(context);
        init(null);
    }

    public FloatingHeaderPullRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public FloatingHeaderPullRefreshListView(Context context, Mode mode) {
        super(context, mode);
        init(null);
    }

    public FloatingHeaderPullRefreshListView(Context context, Mode mode, AnimationStyle style) {
        super(context, mode, style);
        init(null);
    }

    private void init(AttributeSet attrs) {
        floatHeaderScrollViewProxy = new FloatingHeaderPullRefreshImpl(this, attrs);
        // AbsListView holds a single OnScrollListener, so this one must stay installed; other code
        // should register through addOnScrollListener, because setting a listener directly on the
        // inner list would replace this one and stop the floating header from updating.
        getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The delegate is updated before the extra listeners run, so they observe the
                // header position already adjusted for this scroll event.
                updateFloatHeader();
                if(onScrollListeners != null && !onScrollListeners.isEmpty()){
                    for(AbsListView.OnScrollListener scrollListener : onScrollListeners){
                        scrollListener.onScrollStateChanged(view, scrollState);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                updateFloatHeader();
                if(onScrollListeners != null && !onScrollListeners.isEmpty()){
                    for(AbsListView.OnScrollListener scrollListener : onScrollListeners){
                        scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
                                totalItemCount);
                    }
                }
            }

            private void updateFloatHeader() {
                if (floatHeaderScrollViewProxy != null) {

                    floatHeaderScrollViewProxy.onScrollChanged();
                }
            }
        });
    }

    /**
     * Extra scroll listeners, created lazily on the first add; until then the field is null, which
     * the loops in the installed listener check for.
     */
    private List<AbsListView.OnScrollListener> onScrollListeners;

    public void addOnScrollListener(AbsListView.OnScrollListener scrollListener){
        if(onScrollListeners == null){
            onScrollListeners = new ArrayList<>();
        }

        // Duplicates are rejected using equals, so a listener added twice still gets one callback
        // per event.
        if(!onScrollListeners.contains(scrollListener)){
            onScrollListeners.add(scrollListener);
        }
    }

    @Override
    public void setupFloatHeader(@NonNull FloatingHeader floatingHeader) {
        floatingHeader.addOnHeaderHeightChangedListener(this);
        // The delegate also receives the pull-to-refresh header layout; a null result means no
        // view is added to the list.
        View headerView = floatHeaderScrollViewProxy.attachHeader(floatingHeader, getHeaderLayout());
        if (headerView != null) {
            // As a list header view, the header scrolls with the content ahead of the adapter
            // items.
            getRefreshableView().addHeaderView(headerView);
        }
    }

    @Override
    public void setEnableFloatingHeaderScroll(boolean enable) {
        floatHeaderScrollViewProxy.setScrollEnabled(enable);
    }


    public int getScroll() {
        return floatHeaderScrollViewProxy.getScroll();
    }

    public void addFloatHeaderScrollListener(FloatingHeaderScrollView.FloatHeaderScrollListener listener) {
        floatHeaderScrollViewProxy.addScrollListener(listener);

    }


    public void removeFloatHeaderScrollListener(FloatingHeaderScrollView.FloatHeaderScrollListener listener) {
        floatHeaderScrollViewProxy.removeScrollListener(listener);
    }

    public void forceFollowHeaderScroll(boolean trigerHeaderScrollListeners) {
        int scroll = floatHeaderScrollViewProxy.getFloatingHeader().getScroll();
        if (trigerHeaderScrollListeners) {
            throw new UnsupportedOperationException("not ok yet !");
        } else {
            // Places item 0 with its top at the floating header's scroll offset; for example, a
            // header scroll of 120 puts item 0 at 120 px from the list top.
            setSelectionFromTop(0, scroll);
        }
    }

    private void setSelectionFromTop(int position, int y) {
        getRefreshableView().setSelectionFromTop(position, y);
    }

    @Override
    protected void onPullToRefresh() {
        // Each state hook runs the superclass first, so the library header has changed state
        // before the floating header mirrors it.
        super.onPullToRefresh();
        if (floatHeaderScrollViewProxy != null) {
            floatHeaderScrollViewProxy.onPull();
        }
    }

    @Override
    protected void onRefreshing(boolean doScroll) {
        super.onRefreshing(doScroll);
        if (floatHeaderScrollViewProxy != null) {
            floatHeaderScrollViewProxy.showRefreshing();
        }
    }

    @Override
    protected void onReleaseToRefresh() {
        super.onReleaseToRefresh();
        if (floatHeaderScrollViewProxy != null) {
            floatHeaderScrollViewProxy.onRelease();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        if (floatHeaderScrollViewProxy != null) {
            floatHeaderScrollViewProxy.resetHeader();
        }
    }

    @Override
    public void onHeaderHeightChanged() {
        if (floatHeaderScrollViewProxy != null) {
            floatHeaderScrollViewProxy.onHeaderHeightChanged();
        }
    }

    @Override
    public void setHeaderBackground(int color) {
        // The colour goes to both the library header and the delegate, so the two headers stay
        // matched.
        super.setHeaderBackground(color);
        if (floatHeaderScrollViewProxy != null) {
            floatHeaderScrollViewProxy.setHeaderBackgroundColor(color);
        }
    }

    @Override
    protected void onPtrRestoreInstanceState(Bundle bundle) {
        super.onPtrRestoreInstanceState(bundle);
        // Unlike the state hooks, there is no null check here; the delegate writes to and reads
        // from the same bundle as the superclass, after it.
        floatHeaderScrollViewProxy.restoreState(bundle);
    }

    @Override
    protected void onPtrSaveInstanceState(Bundle bundle) {
        super.onPtrSaveInstanceState(bundle);
        floatHeaderScrollViewProxy.saveState(bundle);
    }

    public void setFloatingHeaderBgColor(int color) {
        // Sets the floating header's own background, which is separate from the pull header colour
        // set by setHeaderBackground.
        floatHeaderScrollViewProxy.setFloatingBackgroundColor(color);
    }
}
