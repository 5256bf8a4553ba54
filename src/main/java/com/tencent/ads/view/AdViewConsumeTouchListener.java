/*
 * Returns true for every touch event, so touches stop at its view instead of reaching views
 * beneath.
 */
package com.tencent.ads.view;

import android.view.MotionEvent;
import android.view.View;

/**
 * 消费了触摸事件，防止触摸事件穿透到下方的View
 */
class AdViewConsumeTouchListener implements View.OnTouchListener {

    final AdView adView;

    AdViewConsumeTouchListener(AdView adView) {
        this.adView = adView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
