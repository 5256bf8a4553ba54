/*
 * Makes every scroll last one configurable duration, 1000 ms unless setDuration changes it,
 * whatever duration the caller passes.
 */
package com.tencent.qt.sns.lottery;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class FixedSpeedScroller extends Scroller {

    private int duration = 1000;

    public FixedSpeedScroller(Context context) {
        super(context);
    }

    public FixedSpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The caller's duration argument is dropped in favour of this.duration, so setDuration is
        // the only way to change how long a scroll takes.
        super.startScroll(startX, startY, dx, dy, this.duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, this.duration);
    }

    /**
     * Affects only scrolls started after this call, since startScroll reads the field when it
     * runs.
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }


}
