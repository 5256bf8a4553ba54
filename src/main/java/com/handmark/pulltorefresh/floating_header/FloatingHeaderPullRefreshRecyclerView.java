/*
 * Adds the same floating-header wiring to a RecyclerView-based pull-to-refresh widget built
 * directly on PullToRefreshBase, so it must also decide when pulls may start. The refreshable view
 * is a HeaderFooterRecyclerView whose load-more callback starts a pull-up refresh automatically.
 * isReadyForPullStart and isReadyForPullEnd read per-column positions from a
 * StaggeredGridLayoutManager into one shared scratch array. setupFloatHeader adds the header view
 * and a scroll listener that keeps the delegate updated. The refresh hooks and instance state are
 * forwarded to the delegate after the superclass.
 */
package com.handmark.pulltorefresh.floating_header;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * Floating header with pull down to refresh component
 */
@SuppressWarnings("all")
public class FloatingHeaderPullRefreshRecyclerView extends PullToRefreshBase implements FloatingHeader.OnHeaderHeightChangedListener, FloatingHeaderFollowable, FloatingHeaderScrollView {

    private FloatingHeaderPullRefreshImpl floatHeaderScrollViewProxy;
    /**
     * Scratch buffer shared by both readiness checks. It is reallocated only when the span count
     * differs from its length, so repeated touch checks reuse it.
     */
    private int[] staggeredPositions;

    @Override
    protected View createRefreshableView(Context context, AttributeSet attrs) {
        // Going through createHeaderFooterRecyclerView lets subclasses change the view type by
        // overriding that factory.
        HeaderFooterRecyclerView recyclerView = createHeaderFooterRecyclerView(context, attrs);
        return recyclerView;
    }

    public FloatingHeaderPullRefreshRecyclerView(Context context) {
        super(context);
        initFloatHeaderProxy(null);
    }

    public FloatingHeaderPullRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFloatHeaderProxy(attrs);
    }

    public FloatingHeaderPullRefreshRecyclerView(Context context, Mode mode) {
        super(context, mode);
        initFloatHeaderProxy(null);
    }

    public FloatingHeaderPullRefreshRecyclerView(Context context,
                                                 Mode mode, AnimationStyle animStyle) {
        super(context, mode, animStyle);
        initFloatHeaderProxy(null);
    }

    private void initFloatHeaderProxy(AttributeSet attrs) {
        // Runs after the superclass constructor returns, so the proxy field is null during any
        // callback made while the superclass is constructing.
        floatHeaderScrollViewProxy = new FloatingHeaderPullRefreshImpl(this, attrs);
    }


    @Override
    public Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    protected HeaderFooterRecyclerView createHeaderFooterRecyclerView(Context context, AttributeSet attrs) {
        HeaderFooterRecyclerView result = new HeaderFooterRecyclerView(context, attrs) {
            @Override
            public void onLoadMore() {
                // Scrolling to the end starts a pull-up refresh without any drag gesture.
                autoPullUpToRefresh();
            }
        };
        return result;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        // Ready only in BOTH or PULL_FROM_END mode with an adapter set, and when some column's
        // last completely visible position equals the item count minus the header and footer
        // counts.
        if (getMode() == Mode.BOTH || getMode() == Mode.PULL_FROM_END) {
            HeaderFooterRecyclerView itemsContainer = ((HeaderFooterRecyclerView) this
                    .getRefreshableView());
            RecyclerView.Adapter adapter = itemsContainer.getAdapter();
            if (adapter == null) {
                return false;
            }
            // This assumes a StaggeredGridLayoutManager; any other layout manager fails here with
            // a ClassCastException.
            StaggeredGridLayoutManager lm = (StaggeredGridLayoutManager) itemsContainer.getLayoutManager();
            int spanCount = lm.getSpanCount();
            if (staggeredPositions == null || staggeredPositions.length != spanCount) {
                staggeredPositions = new int[spanCount];
            }

            // With zero spans the array is empty and there is nothing to query, so the end is
            // treated as not reached.
            if(spanCount == 0){
                return false;
            }else {
                lm.findLastCompletelyVisibleItemPositions(staggeredPositions);
            }
            // Example: if adapter.getItemCount() is 20, with 1 header and 1 footer, the target is 18. Then
            // any single column at 18 is enough.
            int lastChildPositon = adapter.getItemCount() - itemsContainer.getHeadersCount() - itemsContainer.getFootersCount();
            // 任一列的可见 item 到达末位时可上拉加载
            for (int position : staggeredPositions) {
                if (position == lastChildPositon) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    protected boolean isReadyForPullStart() {
        // Ready when the mode allows pulling from the start, the view has children, some column's
        // first visible position is 0 or 1, and the first laid-out child's top is exactly 0. For
        // example, with positions [1, 4] and a child top of 0 the result is true; with a child top
        // of -5 the content is scrolled 5 px, so the result is false.
        if (getMode() == Mode.BOTH || getMode() == Mode.PULL_FROM_START) {
            HeaderFooterRecyclerView itemsContainer = ((HeaderFooterRecyclerView) this
                    .getRefreshableView());
            StaggeredGridLayoutManager lm = (StaggeredGridLayoutManager) itemsContainer.getLayoutManager();
            int spanCount = lm.getSpanCount();
            if (staggeredPositions == null || staggeredPositions.length != spanCount) {
                staggeredPositions = new int[spanCount];
            }
            if(spanCount == 0){
                return false;
            }else {
                lm.findFirstVisibleItemPositions(staggeredPositions);
            }

            // 任一列的首个可见 item 位于前两位，且首个子 view 顶部对齐时可下拉刷新
            if (itemsContainer.getChildCount() != 0) {
                boolean isFirstPositonVisible = false;
                for (int position : staggeredPositions) {
                    if (position <= 1) {
                        isFirstPositonVisible = true;
                        break;
                    }
                }
                boolean result = isFirstPositonVisible && itemsContainer.getChildAt(0).getTop() == 0;

                return result;
            }
        }
        return false;
    }

    @Override
    public void setupFloatHeader(@NonNull FloatingHeader floatingHeader) {
        floatingHeader.addOnHeaderHeightChangedListener(this);
        // Unlike the ListView variant, this does not check for null before adding the header view.
        View headerView = floatHeaderScrollViewProxy.attachHeader(floatingHeader, getHeaderLayout());
        //noinspection ConstantConditions
        ((HeaderFooterRecyclerView) getRefreshableView()).addHeaderView(headerView);
        ((HeaderFooterRecyclerView) getRefreshableView()).addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                updateFloatHeader();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                updateFloatHeader();
            }

            private void updateFloatHeader() {
                if (floatHeaderScrollViewProxy != null) {
                    floatHeaderScrollViewProxy.onScrollChanged();
                }
            }
        });
    }

    @Override
    public void setEnableFloatingHeaderScroll(boolean enable) {
        floatHeaderScrollViewProxy.setScrollEnabled(enable);
    }

    public int getScroll() {
        return floatHeaderScrollViewProxy.getScroll();
    }

    @Override
    protected void onPullToRefresh() {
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

    /**
     * The adapter item count recorded at the last isListCountChange call; it starts at 0.
     */
    private int lastListCount;

    @Override
    protected boolean isListCountChange() {
        if (getRefreshableView() != null) {
            RecyclerView.Adapter adapter = ((HeaderFooterRecyclerView) getRefreshableView()).getAdapter();
            if (adapter != null) {
                boolean result = lastListCount != adapter.getItemCount();
                lastListCount = adapter.getItemCount();
                return result;
            }
        }
        return false;
    }

    @Override
    public void onHeaderHeightChanged() {
        if (floatHeaderScrollViewProxy != null) {
            floatHeaderScrollViewProxy.onHeaderHeightChanged();
        }
    }

    @Override
    protected void onPtrRestoreInstanceState(Bundle savedInstanceState) {
        super.onPtrRestoreInstanceState(savedInstanceState);
        // The delegate saves and restores its state in the same bundle, after the superclass;
        // there is no null check here.
        floatHeaderScrollViewProxy.restoreState(savedInstanceState);
    }

    @Override
    protected void onPtrSaveInstanceState(Bundle saveState) {
        super.onPtrSaveInstanceState(saveState);
        floatHeaderScrollViewProxy.saveState(saveState);
    }

    public void setFloatingHeaderBgColor(int color) {
        // Sets the floating header's background colour through the delegate.
        floatHeaderScrollViewProxy.setFloatingBackgroundColor(color);
    }
}
