package com.tencent.qt.sns.zone;

import android.view.View;

import com.tencent.common.base.title.TitleBar;

/**
 * Reports the time spent on a page of the current zone by the life of its title bar: the zone's
 * current tab time starts when the bar is attached to a window and ends when it is detached.
 */
public class ZoneReporter {

    public static void bindTitleBar(TitleBar titleBar) {
        if (titleBar == null || titleBar.getView() == null) {
            return;
        }
        titleBar.getView().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                ZoneManager.getInstance().reportCurrentTabBegin();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                ZoneManager.getInstance().reportCurrentTabEnd();
            }
        });
    }
}
