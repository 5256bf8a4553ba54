/*
 * Relays landing-page presented and closed events to the ad view's listener when one is set; the
 * will-close event is ignored.
 */
package com.tencent.ads.view;

class LandingPageCallback implements AdPageListener {
    final AdView adView;

    LandingPageCallback(AdView adView) {
        this.adView = adView;
    }

    @Override
    public void onLandingViewWillClose() {
    }

    @Override
    public void onLandingViewPresented() {
        if (adView.mAdListener != null) {
            adView.mAdListener.onLandingViewPresented();
        }
    }

    @Override
    public void onLandingViewClosed() {
        if (adView.mAdListener != null) {
            adView.mAdListener.onLandingViewClosed();
        }
    }
}
