/*
 * Forwards full-screen button clicks to the AdView's listener only while getScreenOrientation
 * reports 1.
 */
package com.tencent.ads.view;

import android.view.View;

/**
 * 全屏按钮点击事件
 */
class AdViewFullScreenListener implements View.OnClickListener {

    final AdView adView;

    AdViewFullScreenListener(AdView adView) {
        this.adView = adView;
    }

    @Override
    public void onClick(View v) {
        int screenOrientation = adView.getScreenOrientation();
        // With no listener set, or any other orientation, the click does nothing.
        if (adView.mAdListener != null && screenOrientation == 1) {
            adView.mAdListener.onFullScreenClicked();
        }
    }
}
