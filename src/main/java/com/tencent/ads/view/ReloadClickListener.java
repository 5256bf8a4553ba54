/*
 * Forwards a click on any attached view to the ad view's notifyWarnerTipClick.
 */
package com.tencent.ads.view;

import android.view.View;

class ReloadClickListener implements android.view.View.OnClickListener {
    final AdView adView;

    ReloadClickListener(AdView adView) {
        this.adView = adView;
    }

    @Override
    public void onClick(View view) {
        adView.notifyWarnerTipClick();
    }
}
