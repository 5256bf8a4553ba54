package com.tencent.qt.sns.activity.info.data;

import android.view.View;

/**
 * Small view helpers shared with the pages that reuse the info header look.
 */
public class InfoUtils {

    /**
     * The header's bottom strip tiles its background, as on the other header pages.
     */
    public static void setupView(View headBottom) {
        if (headBottom != null) {
            NewsUtils.setBackgroundTileRepeat(headBottom);
        }
    }

    public static String formatCount(int count) {
        return NewsUtils.formatCount(count);
    }
}
