// Stand-in for the ad SDK piece com.tencent.ads.view.AdPageListener: the landing page (AdPage) tells
// its owner when it is shown, about to close and closed.
package com.tencent.ads.view;

public interface AdPageListener {
    void onLandingViewPresented();

    void onLandingViewWillClose();

    void onLandingViewClosed();
}
