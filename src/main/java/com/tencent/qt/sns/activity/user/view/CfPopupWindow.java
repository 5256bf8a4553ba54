package com.tencent.qt.sns.activity.user.view;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A popup shown below an anchor. A MATCH_PARENT height would cover the anchor on Android 7.0 and
 * later, so there the height is cut to the space below the anchor before showing.
 */
public class CfPopupWindow extends PopupWindow {

    public CfPopupWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
    }

    @Override
    public void showAsDropDown(View anchor) {
        fitBelow(anchor, 0);
        super.showAsDropDown(anchor);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        fitBelow(anchor, yoff);
        super.showAsDropDown(anchor, xoff, yoff);
    }

    private void fitBelow(View anchor, int yoff) {
        if (Build.VERSION.SDK_INT >= 24 && getHeight() == ViewGroup.LayoutParams.MATCH_PARENT) {
            Rect visibleFrame = new Rect();
            anchor.getGlobalVisibleRect(visibleFrame);
            int screenHeight = anchor.getResources().getDisplayMetrics().heightPixels;
            setHeight(screenHeight - visibleFrame.bottom - yoff);
        }
    }
}
