package com.tencent.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that can take the touches from its children: while intercepting, a touch
 * stops at this layout, so the content below a floating view does not scroll.
 */
public class FloatingHeaderScrollPriorityRelativeLayout extends RelativeLayout {

    private boolean intercept;

    public FloatingHeaderScrollPriorityRelativeLayout(Context context) {
        super(context);
    }

    public FloatingHeaderScrollPriorityRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingHeaderScrollPriorityRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setIntercept(boolean intercept) {
        this.intercept = intercept;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return intercept || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return intercept || super.onTouchEvent(event);
    }
}
