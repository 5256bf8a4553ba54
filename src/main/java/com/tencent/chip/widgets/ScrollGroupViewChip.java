/*
 * GroupViewChip that defaults to the scroll_view_chip layout, with a BuildParams that adds nothing
 * to the parent's.
 */
package com.tencent.chip.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.chip.GroupViewChip;
import com.tencent.chip.R;

public class ScrollGroupViewChip extends GroupViewChip {

    public static class BuildParams extends GroupViewChip.BuildParams {

        public BuildParams() {
        }

        public BuildParams(Context context, AttributeSet attributeSet) {
            super(context, attributeSet);
        }
    }

    public ScrollGroupViewChip(Context context) {
        this(context, null);
    }

    public ScrollGroupViewChip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Falls back only when construction so far left the layout resource at zero, so a layout
        // set earlier is kept.
        if (this.getLayoutRes() == 0) {
            setLayoutRes(R.layout.scroll_view_chip);
        }
    }
}
