/*
 * A RelativeLayout overlay whose onTouchEvent returns true for every event, so touches that reach
 * it are consumed instead of passing through to views beneath. Every constructor chains to the
 * three-argument one, which calls initView.
 */
package com.tencent.qt.sns.activity.main.guide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class GuideView extends RelativeLayout {

    public GuideView(Context context) {
        this(context, null);
    }

    public GuideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
