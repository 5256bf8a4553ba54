package com.tencent.qt.sns.ui.common.viewpager.headerscroll.delegate;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

/**
 * Tells whether a list takes a downward drag to scroll its own content, which it does while it is
 * not scrolled to its top.
 */
public class AbsListViewDelegate {

    public boolean isViewBeingDragged(MotionEvent event, AbsListView view) {
        if (view.getCount() == 0) {
            return false;
        }
        if (view.getFirstVisiblePosition() > 0) {
            return true;
        }
        View first = view.getChildAt(0);
        return first != null && first.getTop() < view.getPaddingTop();
    }
}
