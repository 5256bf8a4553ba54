package com.tencent.qt.sns.activity.info.views.imagezoom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A pager of zoomable pictures: while the picture under the finger is zoomed and can still move,
 * the drag moves the picture instead of turning the page.
 */
public class ImageTouchViewPager extends ViewPager {

    public ImageTouchViewPager(Context context) {
        super(context);
    }

    public ImageTouchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (v instanceof ImageViewTouch) {
            return ((ImageViewTouch) v).canScroll(dx);
        }
        return super.canScroll(v, checkV, dx, x, y);
    }
}
