/*
 * Returns the display width in pixels from the context's current display metrics.
 */
package com.tencent.qt.sns.views;

import android.content.Context;
import android.util.DisplayMetrics;

public class ConstantUtil {
    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        return screenWidth;
    }
}
