/*
 * A pull-to-refresh list that records whether its last dispatched touch event was consumed, for
 * FloatingHeaderScrollPriorityHelper. hasTouchHandled reports that result, and resetTouch clears
 * it until the next dispatch.
 */
package com.tencent.qt.qtl.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.common.ui.FloatingHeaderScrollPriorityHelper;

public class PullToRefreshListTargetView extends PullToRefreshListView implements FloatingHeaderScrollPriorityHelper.Target {
    private boolean touchHandled;

    public PullToRefreshListTargetView(Context context) {
        super(context);
    }

    public PullToRefreshListTargetView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public PullToRefreshListTargetView(Context context, PullToRefreshBase.Mode mode) {
        super(context, mode);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The result of each dispatch overwrites the previous one, so only the latest event is
        // reflected.
        touchHandled = super.dispatchTouchEvent(event);
        return touchHandled;
    }

    @Override
    public boolean hasTouchHandled() {
        return touchHandled;
    }

    @Override
    public void resetTouch() {
        // This stays false until the next dispatchTouchEvent.
        touchHandled = false;
    }
}
