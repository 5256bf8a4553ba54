/*
 * Measures children as a normal LinearLayout, then caps the first child's width so it can only
 * take the space left over by the other visible children. After the standard pass, the other
 * children are measured again at their natural width, and their widths plus margins are summed.
 * The first child, which must be a TextView, gets a max width equal to what remains inside the
 * padding. The cap is only set when it differs from the TextView's current one.
 */
package com.tencent.common.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.common.log.TLog;
import com.tencent.common.util.ReflectUtil;

public class FirstViewBetterLengthLinearLayout extends LinearLayout {
    public FirstViewBetterLengthLinearLayout(Context context) {
        super(context);
    }

    public FirstViewBetterLengthLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FirstViewBetterLengthLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FirstViewBetterLengthLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int childWidthSum = measureOtherChildren(heightMeasureSpec);
        setFirstChildMaxLength(childWidthSum);
    }

    private int measureOtherChildren(int heightMeasureSpec) {
        int width = 0;
        int childCount = getChildCount();
        // Starts at index 1 to skip the first child. GONE children take no space and are left out.
        for (int i = 1; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            // An UNSPECIFIED width gives each child its full natural width, so a 40px icon with
            // 8px margins on both sides adds 56.
            int otherMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(otherMeasureSpec, heightMeasureSpec);
            // The cast relies on the LinearLayout.LayoutParams this layout gives its children.
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            width += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
        }

        return width;
    }

    private void setFirstChildMaxLength(int childWidthSum) {
        if (getChildCount() <= 1) {
            return;
        }
        View firstView = getChildAt(0);
        if (!canSetMaxWidth(firstView)) {
            TLog.logException(new IllegalStateException("Set max width is not supported for this view:" + firstView));
            return;
        }

        LayoutParams lp = (LayoutParams) firstView.getLayoutParams();
        int childMargin = lp.leftMargin + lp.rightMargin;
        // Example: width 300, padding 10 on each side, other children 100 and first-child margins
        // 20 give 300-10-10-100-20=160. The result can be zero or negative when the other children
        // fill the row.
        int maxWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - childWidthSum - childMargin;
        // Comparing with the current cap avoids a setMaxWidth call on every measure.
        int lastMaxWidth = getViewMaxWidth(firstView);
        if (lastMaxWidth != maxWidth) {
            applyMaxWidth(firstView, maxWidth);
        }
    }

    private boolean canSetMaxWidth(View view) {
        return view instanceof TextView;
    }

    private void applyMaxWidth(View view, int maxWidth) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setMaxWidth(maxWidth);
        }
    }

    private int getViewMaxWidth(View view) {
        int maxWidth = 0;
        if (view instanceof TextView) {
            maxWidth = readMaxWidth((TextView) view);
        }
        return maxWidth;
    }

    private int readMaxWidth(TextView view) {
        int maxWidth = Integer.MAX_VALUE;
        // TextView.getMaxWidth exists only from API 16. Older platforms read the private mMaxWidth
        // field by reflection, and the default stays in place if that read fails.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            maxWidth = getNativeMaxWidth(view);
        } else {
            Object obj = ReflectUtil.getFieldValue(view, "mMaxWidth");
            if (obj instanceof Integer) {
                maxWidth = (int) obj;
            }
        }
        return maxWidth;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private int getNativeMaxWidth(TextView view) {
        return view.getMaxWidth();
    }
}
