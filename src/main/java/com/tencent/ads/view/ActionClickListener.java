/*
 * Forwards every click on the attached view to the ad view's doClick method.
 */
package com.tencent.ads.view;

import android.view.View;

class ActionClickListener implements android.view.View.OnClickListener {
    final AdView adView;

    ActionClickListener(AdView adView) {
        this.adView = adView;
    }

    @Override
    public void onClick(View view) {
        adView.doClick();
    }
}
