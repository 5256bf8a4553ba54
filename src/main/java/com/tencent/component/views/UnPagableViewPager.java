/*
 * Turns swipe paging on and off. While paging is disabled, the pager neither intercepts nor
 * handles touches, so its children get them; page changes made from code are not blocked by these
 * overrides.
 */
package com.tencent.component.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose pages can be kept from changing by swipes; code may still change them.
 */
public class UnPagableViewPager extends ViewPager {

    private boolean pagingEnabled = true;

    public UnPagableViewPager(Context context) {
        super(context);
    }

    public UnPagableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The short-circuit skips the pager's own touch handling entirely while paging is
        // disabled.
        return pagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return pagingEnabled && super.onTouchEvent(ev);
    }
}
