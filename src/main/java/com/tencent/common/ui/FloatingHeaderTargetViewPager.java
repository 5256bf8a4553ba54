/*
 * Records whether the normal ViewPager dispatch consumed each touch event, so code that holds this
 * pager as a Target can ask afterwards and then clear the mark.
 */
package com.tencent.common.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager under a floating header that tells whether it consumed the last touch event
 * (see {@link FloatingHeaderScrollPriorityHelper.Target}).
 */
public class FloatingHeaderTargetViewPager extends ViewPager implements FloatingHeaderScrollPriorityHelper.Target {

    private boolean touchHandled;

    public FloatingHeaderTargetViewPager(Context context) {
        super(context);
    }

    public FloatingHeaderTargetViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each event overwrites the last result, so a consumed DOWN followed by an unconsumed MOVE
        // leaves false.
        touchHandled = super.dispatchTouchEvent(ev);
        return touchHandled;
    }

    @Override
    public boolean hasTouchHandled() {
        return touchHandled;
    }

    @Override
    public void resetTouch() {
        // Stays false until the next dispatched event sets it again.
        touchHandled = false;
    }
}
