/*
 * Header-and-footer grid with its parent's floating header support, switched to
 * PullToRefreshHelper for loading layouts and scroll duration. It adds typed getters for the
 * header and footer layouts.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.floating_header.PullToRefreshHeaderFooterGridView;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;

public class CFPullToRefreshHeaderFooterGridView extends PullToRefreshHeaderFooterGridView {

    public CFPullToRefreshHeaderFooterGridView(Context context) {
        super(context);
    }

    public CFPullToRefreshHeaderFooterGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CFPullToRefreshHeaderFooterGridView(Context context, Mode mode) {
        super(context, mode);
    }

    public CFPullToRefreshHeaderFooterGridView(Context context, Mode mode, AnimationStyle style) {
        super(context, mode, style);
    }

    /**
     * Casts the base's header layout. This throws ClassCastException if createLoadingLayout
     * produced something other than a CFLoadingLayout.
     */
    public CFLoadingLayout getHeaderLoadingLayout() {
        return (CFLoadingLayout) getHeaderLayout();
    }

    public CFLoadingLayout getFooterLoadingLayout() {
        return (CFLoadingLayout) getFooterLayout();
    }

    @Override
    protected LoadingLayout createLoadingLayout(Context context, PullToRefreshBase.Mode mode, TypedArray attrs) {
        // Supplies the layout that the getters above cast to CFLoadingLayout.
        return PullToRefreshHelper.createLoadingLayout(context, mode, attrs);
    }

    @Override
    protected int getPullToRefreshScrollDuration() {
        return PullToRefreshHelper.getScrollDuration();
    }
}
