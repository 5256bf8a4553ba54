package com.tencent.ads.view;

import android.graphics.drawable.ShapeDrawable;
import android.view.MotionEvent;
import android.view.View;

/**
 * 点击按钮的触摸监听器，按下时改变按钮颜色
 */
class AdViewTouchListener implements View.OnTouchListener {

    private final ShapeDrawable background;

    final AdView adView;

    AdViewTouchListener(AdView adView, ShapeDrawable background) {
        this.adView = adView;
        this.background = background;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only DOWN, UP and CANCEL change colors; other actions keep the current look.
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN: {
            // Pressed look: darker background and half-transparent text. ACTION_UP or
            // ACTION_CANCEL restores the normal colors.
            background.getPaint().setColor(0xcce56300);
            adView.mClickButton.invalidate();
            adView.mClickButton.setTextColor(0x80ffffff);
            break;
        }
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL: {
            background.getPaint().setColor(0xccff7000);
            adView.mClickButton.invalidate();
            adView.mClickButton.setTextColor(0xffffffff);
            break;
        }
        default:
            break;
        }
        // 返回false，让事件继续向下传递
        return false;
    }
}
