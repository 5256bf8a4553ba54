package com.tencent.wegame.common.ui.keyboard;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's edit text with its own copy actions ({@link com.tencent.qt.sns.ui.common.util.ResetCopyActionEditText})
 * under this package.
 */
public class ResetCopyActionEditText extends com.tencent.qt.sns.ui.common.util.ResetCopyActionEditText {

    public ResetCopyActionEditText(Context context) {
        super(context);
    }

    public ResetCopyActionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResetCopyActionEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
