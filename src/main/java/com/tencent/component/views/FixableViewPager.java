package com.tencent.component.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping is switched on and off for all its instances at once, e.g. while
 * a screen inside one of its pages needs the horizontal drags.
 */
public class FixableViewPager extends ViewPager {

    private static boolean allowPaging = true;

    public FixableViewPager(Context context) {
        super(context);
    }

    public FixableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void setAllowPaging(boolean allow) {
        allowPaging = allow;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return allowPaging && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return allowPaging && super.onTouchEvent(ev);
    }
}
