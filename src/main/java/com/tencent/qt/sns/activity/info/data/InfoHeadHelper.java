package com.tencent.qt.sns.activity.info.data;

import android.view.View;

/**
 * Sets up the bottom strip of the news page header: its background tiles instead of
 * stretching.
 */
public class InfoHeadHelper {

    public static void initHeadBottom(View headBottom) {
        if (headBottom != null) {
            NewsUtils.setBackgroundTileRepeat(headBottom);
        }
    }
}
