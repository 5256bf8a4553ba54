package com.tencent.common.base.title;

import android.content.Context;

/**
 * Title bar measures.
 */
public class TitleBarUtils {

    /** The system status bar height in pixels. */
    public static int getStatusBarHeight(Context context) {
        return Math.round(TitleView.getStatusBarHeight(context));
    }
}
