/*
 * Returns true for every touch event, so touches on the page are consumed and never reach the
 * views behind it.
 */
package com.tencent.ads.view;

import android.view.MotionEvent;
import android.view.View;

/**
 * AdPage触摸监听类，消费所有触摸事件
 */
class PageTouchListener implements View.OnTouchListener {

    final AdPage adPage;

    PageTouchListener(AdPage adPage) {
        this.adPage = adPage;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

}
