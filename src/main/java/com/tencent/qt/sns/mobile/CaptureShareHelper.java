package com.tencent.qt.sns.mobile;

import android.view.View;

/**
 * Size and position of the views that a share capture is cut from.
 */
public class CaptureShareHelper {

    /**
     * Measures the view with no size limit and returns {width, height}.
     */
    public static int[] measureViewSize(View view) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        return new int[]{view.getMeasuredWidth(), view.getMeasuredHeight()};
    }

    /**
     * {width, height} of the view; one not laid out yet is measured first.
     */
    public static int[] getViewSize(View view) {
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            return new int[]{view.getWidth(), view.getHeight()};
        }
        return measureViewSize(view);
    }

    /**
     * The bottom-right corner of the view on screen, {right, bottom}.
     */
    public static int[] getViewLocation(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int[] size = getViewSize(view);
        return new int[]{location[0] + size[0], location[1] + size[1]};
    }
}
