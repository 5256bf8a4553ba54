/*
 * Static view helpers. They set a background or image, with a color fallback when decoding runs
 * out of memory, and resize a view through its layout params. They also resolve a size against a
 * MeasureSpec and read a view's screen rectangle, height or width, measuring the view when its
 * layout params give no positive value.
 */
package com.tencent.qt.sns.utils;

import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tencent.common.base.BaseApp;
import com.tencent.common.log.TLog;
import com.tencent.qtcf.step.CFContext;
import com.tencent.wegame.common.utils.DeviceUtils;

public class ViewUtil {
    /**
     * backgroundResId is a color resource id used only when the resource triggers
     * OutOfMemoryError; null leaves the view unchanged, and other exceptions are only logged.
     */
    public static void setBackground(View view, int resId, Integer backgroundResId) {
        try {
            view.setBackgroundResource(resId);
        } catch (Exception e) {
            TLog.printStackTrace(e);
        } catch (OutOfMemoryError e) {
            if (backgroundResId != null)
                view.setBackgroundColor(CFContext.getContext().getResources().getColor(backgroundResId));
        }
    }

    /**
     * Same fallback as setBackground, but the color is wrapped in a ColorDrawable for the image
     * slot.
     */
    public static void setImage(ImageView view, int resId, Integer backgroundResId) {
        try {
            view.setImageResource(resId);
        } catch (Exception e) {
            TLog.printStackTrace(e);
        } catch (OutOfMemoryError e) {
            if (backgroundResId != null)
                view.setImageDrawable(new ColorDrawable(CFContext.getContext().getResources().getColor(backgroundResId)));
        }
    }

    /**
     * Does nothing for a null view or one without layout params; setLayoutParams is called again
     * so the new height triggers a fresh layout.
     */
    public static void setHeight(View itemView, int height) {
        if (itemView != null) {
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.height = height;
                itemView.setLayoutParams(layoutParams);
            }
        }
    }

    public static void setSize(View itemView, int width, int height) {
        if (itemView != null) {
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.height = height;
                layoutParams.width = width;
                itemView.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * EXACTLY and AT_MOST both return the spec size, even when AT_MOST allows more than size: size
     * 100 with AT_MOST 80 gives 80, and with AT_MOST 200 gives 200. UNSPECIFIED returns size.
     */
    public static int resolveMeasuredSize(int size, int measureSpace) {
        int wantedSize = size;
        int specModel = View.MeasureSpec.getMode(measureSpace);
        int specSize = View.MeasureSpec.getSize(measureSpace);

        switch (specModel) {
            case View.MeasureSpec.EXACTLY:
            case View.MeasureSpec.AT_MOST:
                wantedSize = specSize;
                break;
        }
        return wantedSize;
    }


    public static Rect getScreenRect(View view) {
        Rect frame = null;
        final int[] firstPosition;

        firstPosition = new int[2];

        // When getLocationOnScreen throws NullPointerException the result is null, so callers must
        // check it; otherwise the rect is the on-screen position plus the current width and
        // height.
        try {
            view.getLocationOnScreen(firstPosition);
        } catch (NullPointerException e) {
            // no location available: report no rect
            return frame;
        }

        frame = new Rect();
        frame.left = firstPosition[0];
        frame.top = firstPosition[1];
        frame.right = frame.left + view.getWidth();
        frame.bottom = frame.top + view.getHeight();
        return frame;
    }

    public static int getViewHeight(View view) {
        int height;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // MATCH_PARENT and WRAP_CONTENT are negative and 0 is not positive, so all three fall
        // through to measuring at the full screen width with unbounded height.
        if (params != null && params.height > 0) {
            height = params.height;
        } else {
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(DeviceUtils.getScreenWidth(BaseApp.getInstance()), View.MeasureSpec.EXACTLY);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(widthMeasureSpec, heightMeasureSpec);
            height = view.getMeasuredHeight();
        }
        return height;
    }

    public static int getViewWidth(View view) {
        int width;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null && params.width > 0) {
            width = params.width;
        } else {
            // Both dimensions are unbounded here, so the result is the view's own preferred width.
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(widthMeasureSpec, heightMeasureSpec);
            width = view.getMeasuredWidth();
        }
        return width;
    }

}
