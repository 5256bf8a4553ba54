/*
 * TextView subclass whose constructors and setText only pass through to TextView, so it adds no
 * behavior of its own.
 */
package com.tencent.qt.sns.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextFaceView extends TextView {
    public TextFaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TextFaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextFaceView(Context context) {
        super(context);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
    }
}
