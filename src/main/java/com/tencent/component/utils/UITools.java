/*
 * Converts dp to pixels with rounding: 3dp at density 1.5 is 4.5, and adding 0.5 truncates to 5.
 */
package com.tencent.component.utils;

import android.content.Context;

/**
 * UI measures.
 */
public class UITools {

    public static int dip2px(float dp, Context context) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
