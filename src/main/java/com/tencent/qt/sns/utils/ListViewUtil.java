/*
 * Shows or hides a view and sets its layout height to match, using at least 1 pixel.
 */
package com.tencent.qt.sns.utils;

import android.view.View;
import android.view.ViewGroup;

public class ListViewUtil {

    public static void setVisibilityAndHeight(boolean visible, View view) {
        int height = 1; // height is never set to 0
        if (visible) {
            view.setVisibility(View.VISIBLE);
            // measure(0, 0) passes UNSPECIFIED specs, so the measured height is the view's natural
            // content height.
            view.measure(0, 0);
            int viewHeight = view.getMeasuredHeight();
            height = viewHeight == 0 ? 1 : viewHeight;
        } else {
            view.setVisibility(View.GONE);
        }

        // Hidden views still get height 1. A view without layout params keeps its current height.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.height = height;
            view.setLayoutParams(layoutParams);
        }
    }

}
