/*
 * Splits taps into single and double clicks using a 250 ms window on a main-thread handler; a
 * single click is delivered only after that window passes without a second tap.
 */
package com.tencent.qt.sns.ui.common;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * 区分单击和双击事件
 */
public class DoubleClickListener implements View.OnClickListener {

    private boolean firstClick = true;
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 单击事件(也会延迟一定时间 [见 handler Runnable 代码])，但是没有双击，主要用来相应替换 onClick 事件
     */
    protected void onSingleClick(View view) {
    }
    /**
     * 双击事件
     */
    protected void onDoubleClick(View view) {
    }

    @Override
    final public void onClick(final View view) {
        // Cancels any pending single click. For example, taps at 0 ms and 100 ms drop the 250 ms
        // runnable and fire onDoubleClick instead, and a third tap starts a new pair.
        handler.removeCallbacksAndMessages(null);

        if (firstClick) {
            firstClick = false;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    firstClick = true;
                    onSingleClick(view);
                }
            }, 250);
        } else {
            firstClick = true;
            onDoubleClick(view);
        }
    }
}
