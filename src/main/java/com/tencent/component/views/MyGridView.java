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
}
