package com.tencent.qt.qtl.activity;

import android.view.MotionEvent;

/**
 * A screen whose touches a {@link Delegate} may take before its views get them.
 */
public interface Interactive {

    interface Delegate {
        /** True to consume the event so the screen's views do not get it. */
        boolean interceptTouchEvent(MotionEvent event);
    }

    /** Whether the screen may show a back button in its title bar; screens may refuse it. */
    default boolean showBackButtonAllowedCheck() {
        return true;
    }
}
