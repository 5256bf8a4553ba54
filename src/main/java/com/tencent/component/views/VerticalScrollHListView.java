/*
 * Records where each gesture starts. On each move, once the drag has gone farther vertically than
 * horizontally, it lets the parent intercept again. Every event is still passed on to the list.
 */
package com.tencent.component.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A {@link HorizontalListView} inside a vertical scroller: a drag that is more vertical than
 * horizontal is left to the parent.
 */
public class VerticalScrollHListView extends HorizontalListView {

    private float downX;
    private float downY;

    public VerticalScrollHListView(Context context) {
        super(context);
    }

    public VerticalScrollHListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: a down at (10, 10) and a move to (14, 30) give 20 > 4, so the parent
                // may take over the scroll.
                if (Math.abs(ev.getY() - downY) > Math.abs(ev.getX() - downX) && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
