package com.tencent.qt.sns.ui.common.viewpager.headerscroll.tools;

import android.view.MotionEvent;

/**
 * A page under a collapsible header; it tells whether a touch is scrolling its own content.
 */
public interface ScrollableListener {
    boolean isViewBeingDragged(MotionEvent event);
}
