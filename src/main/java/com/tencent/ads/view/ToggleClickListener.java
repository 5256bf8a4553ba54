/*
 * Handles the skip click. In TrueView mode it acts only once skipping is allowed: it records the
 * skip and the played position in the monitor state, then forces a skip. Otherwise it just reports
 * the skip click.
 */
package com.tencent.ads.view;

import android.view.View;

class ToggleClickListener implements android.view.View.OnClickListener {
    final AdView adView;

    ToggleClickListener(AdView adView) {
        this.adView = adView;
    }

    @Override
    public void onClick(View view) {
        if (adView.mTrueViewEnabled) {
            if (adView.mSkipAllowed) {
                adView.mMonitor.state.skipped = true;
                adView.mMonitor.state.skipPosition = adView.mPlayedDuration;
                adView.notifyForceSkip();
            }
        } else {
            adView.notifySkipClicked();
        }
    }
}
