package com.tencent.component.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's full-height grid ({@link com.tencent.qt.sns.views.MyGridView}) under this package.
 */
public class MyGridView extends com.tencent.qt.sns.views.MyGridView {

    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // As tall as all its rows: it does not scroll, the page around it does.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
