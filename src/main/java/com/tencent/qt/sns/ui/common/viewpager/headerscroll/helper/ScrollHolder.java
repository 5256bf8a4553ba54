package com.tencent.qt.sns.ui.common.viewpager.headerscroll.helper;

import android.view.MotionEvent;

/**
 * A page under a scrolling header; it tells whether it takes a touch to scroll its own content.
 */
public interface ScrollHolder {
    boolean canScroll(MotionEvent event);
}
