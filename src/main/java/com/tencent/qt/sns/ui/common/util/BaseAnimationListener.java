package com.tencent.qt.sns.ui.common.util;

import android.view.animation.Animation;

/**
 * An animation listener that does nothing at each stage; a caller overrides only the stages it
 * needs.
 */
public class BaseAnimationListener implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
