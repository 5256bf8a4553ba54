/*
 * Click listener that hands every click on its view to the owning AdView's doClick.
 */
package com.tencent.ads.view;

import android.view.View;

/**
 * AdView的点击监听类
 */
class AdViewClickListener implements View.OnClickListener {

    final AdView adView;

    AdViewClickListener(AdView adView) {
        this.adView = adView;
    }

    @Override
    public void onClick(View v) {
        adView.doClick();
    }
}
