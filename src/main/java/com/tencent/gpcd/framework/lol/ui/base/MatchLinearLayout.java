/*
 * After the normal measure pass, finds the widest child, sets every narrower child's layout width
 * to that pixel value and requests another layout. This stretching happens at most once per
 * instance, so children that change width later are not equalized again.
 */
package com.tencent.gpcd.framework.lol.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 子控件宽度相同
 */
public class MatchLinearLayout extends LinearLayout {


    public MatchLinearLayout(Context context) {
        super(context);

    }

    public MatchLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public MatchLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private boolean measured = false;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int maxWidth = getChildMaxWith();
        // A zero width means there are no children or all measured at zero. The flag is set only
        // after a stretch, so equal widths keep being checked on each measure. Example: widths 80,
        // 120 and 100 all become 120.
        if (maxWidth != 0 && !measured) {
            if (stretchChildren(maxWidth)) {
                this.requestLayout();
                this.measured = true;
            }
        }
    }

    private int getChildMaxWith() {
        int maxWith = 0;
        int count = getChildCount();

        for (int i = 0; i < count; i++) {
            if (maxWith < getChildAt(i).getMeasuredWidth()) {
                maxWith = getChildAt(i).getMeasuredWidth();
            }
        }
        return maxWith;
    }


    private boolean stretchChildren(int maxWith) {
        boolean stretched = false;
        int count = getChildCount();

        for (int i = 0; i < count; i++) {
            View childView = getChildAt(i);
            if (maxWith > childView.getMeasuredWidth()) {
                // This overwrites WRAP_CONTENT or MATCH_PARENT with a fixed pixel width.
                childView.getLayoutParams().width = maxWith;
                stretched = true;
            }
        }
        return stretched;
    }



}
