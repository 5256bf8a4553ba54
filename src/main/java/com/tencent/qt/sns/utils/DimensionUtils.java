package com.tencent.qt.sns.utils;

import android.view.View;
import android.view.ViewGroup;

import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qtcf.step.CFContext;

/**
 * View sizing helpers of the user pages. Sizes are given in pixels; dp values are turned into
 * pixels with the application's display density. Background, height and size setters are those
 * of ViewUtil.
 */
public class DimensionUtils extends ViewUtil {

    public static int dpToPx(float dp) {
        return DeviceManager.dpToPx(CFContext.getContext(), dp);
    }

    public static int dp2px(float dp) {
        return dpToPx(dp);
    }

    /**
     * Views whose layout params carry no margins are left alone.
     */
    public static void setMargins(View view, int left, int top, int right, int bottom) {
        if (view != null && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            params.setMargins(left, top, right, bottom);
            view.setLayoutParams(params);
        }
    }

    public static void applyBackground(View view, int resId, Integer backgroundResId) {
        setBackground(view, resId, backgroundResId);
    }
}
