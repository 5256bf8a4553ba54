package com.tencent.component.base.ui.indicator;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The row of page tabs of a pager: the {@link TitleMoveIndicator} under this name.
 */
public class TabPageIndicator extends TitleMoveIndicator {

    public TabPageIndicator(Context context) {
        super(context);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
