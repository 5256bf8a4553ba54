/*
 * Adds a floating header to a pull-to-refresh ScrollView. The inner view is
 * InternalScrollViewSDK9. It reports every scroll change to the delegate and to one optional
 * OnScrollListener, passes overscroll to OverscrollHelper so the outer widget can start a pull,
 * and stops focused children from being scrolled into view. setupFloatHeader inserts the header
 * view as the first child of the ScrollView's content, so a ViewGroup child must already be set.
 * The refresh hooks and instance state are forwarded to the delegate after the superclass.
 */
package com.handmark.pulltorefresh.floating_header;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.OverscrollHelper;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

/**
 * 浮动头部，可下拉刷新
 */
@SuppressWarnings("all")
public class FloatingHeaderPullRefreshScrollView extends PullToRefreshScrollView implements FloatingHeader.OnHeaderHeightChangedListener, FloatingHeaderFollowable, FloatingHeaderScrollView {

    private FloatingHeaderPullRefreshImpl floatHeaderScrollViewProxy;

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        return createScrollView(context, attrs);
    }

    public FloatingHeaderPullRefreshScrollView(Context context) {
        super(context);
        initFloatHeaderProxy(null);
    }

    public FloatingHeaderPullRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFloatHeaderProxy(attrs);
    }

    public FloatingHeaderPullRefreshScrollView(Context context, Mode mode) {
        super(context, mode);
        initFloatHeaderProxy(null);
    }

    public FloatingHeaderPullRefreshScrollView(Context context, Mode mode, AnimationStyle animStyle) {
        super(context, mode, animStyle);
        initFloatHeaderProxy(null);
    }

    private void initFloatHeaderProxy(AttributeSet attrs) {
        floatHeaderScrollViewProxy = new FloatingHeaderPullRefreshImpl(this, attrs);
    }

    @Override
    public void setupFloatHeader(@NonNull FloatingHeader floatingHeader) {
        floatingHeader.addOnHeaderHeightChangedListener(this);
        // The ScrollView must already hold a ViewGroup as its single child; otherwise the cast or
        // the addView call fails.
        View headerView = floatHeaderScrollViewProxy.attachHeader(floatingHeader, getHeaderLayout());
        //noinspection ConstantConditions
        if (headerView != null) {
            ((ViewGroup) getRefreshableView().getChildAt(0)).addView(headerView, 0);
        }
    }

    @Override
    public void setEnableFloatingHeaderScroll(boolean enable) {
        floatHeaderScrollViewProxy.setScrollEnabled(enable);
    }

    public int getScroll() {
        return floatHeaderScrollViewProxy.getScroll();
    }

    @Override
    public void onHeaderHeightChanged() {
        if (floatHeaderScrollViewProxy != null) {
            floatHeaderScrollViewProxy.onHeaderHeightChanged();
        }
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
     * Subclasses can override this to supply another ScrollView, but they lose the scroll
     * reporting and overscroll handling unless they add them again.
     */
    protected ScrollView createScrollView(Context context, AttributeSet attrs) {
        return new InternalScrollViewSDK9(context, attrs);
    }

    /**
     * Only one listener is kept: setting a new one replaces the old one, and passing null clears
     * it.
     */
    private OnScrollListener scrollListener;

    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    /**
     * Called from both scroll hooks of the inner ScrollView.
     */
    private void updateFloatHeader() {
        if (floatHeaderScrollViewProxy != null) {
            floatHeaderScrollViewProxy.onScrollChanged();
        }
    }

    @TargetApi(9)
    public class InternalScrollViewSDK9 extends ScrollView {

        @Override
        public void scrollTo(int x, int y) {
            int oldX = getScrollX();
            int oldY = getScrollY();
            super.scrollTo(x, y);
            // If the position changed, View.scrollTo has already invoked onScrollChanged, which
            // notified the header and the listener. The early return avoids a second notification,
            // while a scrollTo to the current position still notifies from here.
            if (oldX != this.getScrollX() || oldY != this.getScrollY()) {
                return;
            }
            updateFloatHeader();

            if (scrollListener != null) {
                scrollListener.onScrolled(getScrollY());
            }
        }

        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            super.onScrollChanged(l, t, oldl, oldt);
            updateFloatHeader();

            if (scrollListener != null) {
                scrollListener.onScrolled(t);
            }
        }

        public InternalScrollViewSDK9(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
                                       int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
                                       boolean isTouchEvent) {
            // The framework result is returned unchanged; OverscrollHelper receives the deltas and
            // the scroll range so the outer widget can turn overscroll at either edge into a pull.
            final boolean returnValue = super.overScrollBy(deltaX, deltaY, scrollX, scrollY,
                    scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);

            // Does all of the hard work...
            OverscrollHelper.overScrollBy(FloatingHeaderPullRefreshScrollView.this, deltaX, scrollX, deltaY, scrollY,
                    getScrollRange(), isTouchEvent);

            return returnValue;
        }

        /**
         * The scroll range is the child height minus the inner visible height, floored at 0. For
         * example, a child of 1500 in a view of 1000 with padding 20 top and 30 bottom gives 1500
         * - 950 = 550. A shorter child or no child gives 0.
         */
        private int getScrollRange() {
            int scrollRange = 0;
            if (getChildCount() > 0) {
                View child = getChildAt(0);
                scrollRange = Math.max(0, child.getHeight()
                        - (getHeight() - getPaddingBottom() - getPaddingTop()));
            }
            return scrollRange;
        }

        /*
         * Keeps the framework from scrolling a newly focused child into view.
         *
         * This method always returns 0;
         */
        @Override
        protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
            return 0;
        }

        /*
         * Doesn't intercept touch events while disabled.
         */
        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // A disabled view never intercepts, so touches reach the children and the outer pull
            // handling.
            return isEnabled() && super.onInterceptTouchEvent(ev);
        }
    }

    /**
     * Receives the inner ScrollView's vertical scroll offset in pixels after each change.
     */
    public interface OnScrollListener {
        void onScrolled(int scrollY);
    }

    @Override
    protected void onPtrRestoreInstanceState(Bundle savedInstanceState) {
        super.onPtrRestoreInstanceState(savedInstanceState);
        // The delegate writes to and reads from the same bundle as the superclass, after it.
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
