/*
 * Variant of the RecyclerView widget whose inner view is a HeaderFooterStaggeredGridView. Both
 * view factories of the parent are routed to createHeaderFooterStaggeredGridView, whose load-more
 * callback starts a pull-up refresh. The constructors only pass through, so the floating header
 * delegate, the readiness checks and the state forwarding are inherited unchanged.
 */
package com.handmark.pulltorefresh.floating_header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Floating header with pull down to refresh component
 */
@SuppressWarnings("all")
public class FloatingHeaderPullRefreshStaggeredGridView extends FloatingHeaderPullRefreshRecyclerView {

    @Override
    protected HeaderFooterRecyclerView createHeaderFooterRecyclerView(Context context, AttributeSet attrs) {
        HeaderFooterRecyclerView result = createHeaderFooterStaggeredGridView(context, attrs);
        return result;
    }

    @Override
    protected View createRefreshableView(Context context, AttributeSet attrs) {
        // Both creation paths are overridden so that either one yields the staggered view,
        // whichever the parent's construction calls.
        HeaderFooterRecyclerView recyclerView = createHeaderFooterStaggeredGridView(context, attrs);
        return recyclerView;
    }

    public FloatingHeaderPullRefreshStaggeredGridView(Context context) {
        super(context);
    }

    public FloatingHeaderPullRefreshStaggeredGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingHeaderPullRefreshStaggeredGridView(Context context, Mode mode) {
        super(context, mode);
    }

    public FloatingHeaderPullRefreshStaggeredGridView(Context context,
                                                 Mode mode, AnimationStyle animStyle) {
        super(context, mode, animStyle);
    }

    /**
     * Subclasses can override this single factory to change the staggered view; the anonymous
     * subclass connects load-more to autoPullUpToRefresh.
     */
    protected HeaderFooterStaggeredGridView createHeaderFooterStaggeredGridView(Context context, AttributeSet attrs) {
        HeaderFooterStaggeredGridView result = new HeaderFooterStaggeredGridView(context, attrs){
            @Override
            public void onLoadMore() {
                autoPullUpToRefresh();
            }
        };
        return result;
    }
}
