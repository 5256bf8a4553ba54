/*
 * TextView that always reports itself focused, which lets the MARQUEE ellipsizing set on the
 * warner tip scroll without real focus.
 */
package com.tencent.ads.view;

import android.content.Context;
import android.widget.TextView;

class FocusableTextView extends TextView {
    final SkipButtonLayout skipButtonLayout;

    FocusableTextView(SkipButtonLayout skipButtonLayout, Context context) {
        super(context);
        this.skipButtonLayout = skipButtonLayout;
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
