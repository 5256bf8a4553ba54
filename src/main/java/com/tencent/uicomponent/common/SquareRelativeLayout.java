/*
 * Only passes its two constructors on to the app's square RelativeLayout under this package name.
 * There is no one-argument constructor, so it can be created only with attributes, as layout
 * inflation does.
 */
package com.tencent.uicomponent.common;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's square RelativeLayout ({@link com.tencent.qt.sns.activity.info.ex.common.SquareRelativeLayout})
 * under this package.
 */
public class SquareRelativeLayout extends com.tencent.qt.sns.activity.info.ex.common.SquareRelativeLayout {

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
