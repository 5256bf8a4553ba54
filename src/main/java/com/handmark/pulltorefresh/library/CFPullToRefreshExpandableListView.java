/*
 * Pull-to-refresh container around an ExpandableListView. On API 9 and later the inner list is a
 * subclass that passes every overscroll, together with this container, to OverscrollHelper.
 * Empty-view calls made on the inner list are redirected to the container, and
 * setEmptyViewInternal reaches the list's own implementation. Loading layouts and the scroll
 * duration come from PullToRefreshHelper.
 */
package com.handmark.pulltorefresh.library;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

import com.handmark.pulltorefresh.library.internal.EmptyViewMethodAccessor;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;

public class CFPullToRefreshExpandableListView extends PullToRefreshAdapterViewBase {

    @Override
    protected View createRefreshableView(Context context, AttributeSet attrs) {
        return createExpandableListView(context, attrs);
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    public CFPullToRefreshExpandableListView(Context context) {
        super(context);
    }

    public CFPullToRefreshExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CFPullToRefreshExpandableListView(Context context, Mode mode) {
        super(context, mode);
    }

    public CFPullToRefreshExpandableListView(Context context, Mode mode, AnimationStyle style) {
        super(context, mode, style);
    }

    protected ExpandableListView createExpandableListView(Context context, AttributeSet attrs) {
        ExpandableListView expandableListView;
        // overScrollBy exists from API 9, so only those versions get the overriding subclass.
        // Older versions get the plain subclass, which only redirects empty-view calls.
        if (Build.VERSION.SDK_INT >= 9) {
            expandableListView = new OverscrollExpandableListView(context, attrs);
        } else {
            expandableListView = new CFPullToRefreshExpandableListView.ExpandableListViewWithEmptyView(context, attrs);
        }

        // Gives the inner list the platform android.R.id.list id.
        expandableListView.setId(android.R.id.list);
        return expandableListView;
    }

    @TargetApi(9)
    final class OverscrollExpandableListView extends CFPullToRefreshExpandableListView.ExpandableListViewWithEmptyView {

        public OverscrollExpandableListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                       int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {

            // The list's own overscroll result is computed first and returned unchanged; the
            // helper call only adds the container's response to the same deltas.
            final boolean returnValue = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                    maxOverScrollX, maxOverScrollY, isTouchEvent);

            // Call the OverscrollHelper which will do the magic
            OverscrollHelper.overScrollBy(CFPullToRefreshExpandableListView.this, deltaX, scrollX, deltaY, scrollY,
                    isTouchEvent);

            return returnValue;
        }
    }

    class ExpandableListViewWithEmptyView extends ExpandableListView implements EmptyViewMethodAccessor {

        public ExpandableListViewWithEmptyView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void setEmptyView(View emptyView) {
            // Setting an empty view on the inner list goes through the container's setEmptyView
            // instead of the list's own.
            CFPullToRefreshExpandableListView.this.setEmptyView(emptyView);
        }

        @Override
        public void setEmptyViewInternal(View emptyView) {
            // Bypasses the redirect above and reaches ExpandableListView.setEmptyView directly.
            super.setEmptyView(emptyView);
        }
    }

    @Override
    protected LoadingLayout createLoadingLayout(Context context, Mode mode, TypedArray attrs) {
        // The loading layout comes from the shared helper, as in the other CF views.
        return PullToRefreshHelper.createLoadingLayout(context, mode, attrs);
    }

    @Override
    protected int getPullToRefreshScrollDuration() {
        return PullToRefreshHelper.getScrollDuration();
    }
}
