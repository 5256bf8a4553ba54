package com.tencent.uicomponent;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The view that dims the screen around highlighted areas ({@link com.tencent.qt.sns.ui.HighLightView}),
 * used by the wizard screens.
 */
public class HighLightView extends com.tencent.qt.sns.ui.HighLightView {

    public HighLightView(Context context) {
        super(context);
    }

    public HighLightView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HighLightView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
