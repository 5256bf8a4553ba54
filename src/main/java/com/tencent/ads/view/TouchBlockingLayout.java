package com.tencent.ads.view;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/** Intercepts every touch event so that its children never receive one. */
class TouchBlockingLayout extends FrameLayout {
    final AdView adView;

    TouchBlockingLayout(AdView adView, Context context) {
        super(context);
        this.adView = adView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Claiming the gesture at its first event sends all later events to this layout's own
        // handling.
        return true;
    }
}
