/*
 * Reports a click to the ad view's listener as a return event; without a listener the click does
 * nothing.
 */
package com.tencent.ads.view;

import android.view.View;

class ReturnClickListener implements android.view.View.OnClickListener {
    final AdView adView;

    ReturnClickListener(AdView adView) {
        this.adView = adView;
    }

    @Override
    public void onClick(View view) {
        if (adView.mAdListener != null) {
            adView.mAdListener.onReturnClicked();
        }
    }
}
