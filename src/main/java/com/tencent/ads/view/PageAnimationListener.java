/*
 * Releases the AdPage when its animation ends; start and repeat events are ignored.
 */
package com.tencent.ads.view;

import android.view.animation.Animation;

/**
 * AdPage动画监听类
 */
class PageAnimationListener implements Animation.AnimationListener {

    final AdPage adPage;

    PageAnimationListener(AdPage adPage) {
        this.adPage = adPage;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Release happens only after the animation ends, not when it starts.
        adPage.release();
    }
}
