package com.tencent.qt.sns.activity.setting;

import android.view.View;

/**
 * Click on the check icon of one video quality: that quality becomes the selected one, is saved,
 * and the icons are redrawn.
 */
class QualityClickListener implements View.OnClickListener {
    private final VideoCacheSettingActivity activity;
    private final int quality;

    QualityClickListener(VideoCacheSettingActivity activity, int quality) {
        this.activity = activity;
        this.quality = quality;
    }

    @Override
    public void onClick(View v) {
        activity.selectedQuality = quality;
        activity.saveDefaultQuality();
        activity.refreshQualityIcons();
    }
}
