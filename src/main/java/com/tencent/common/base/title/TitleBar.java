package com.tencent.common.base.title;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * A screen's own title bar, laid out in its layout: the {@link TitleView} with the names its
 * callers use.
 */
public class TitleBar extends TitleView {

    public TitleBar(ViewGroup rootView) {
        super(rootView);
    }

    /** Height of the bar including the status bar above it where the bar draws under it. */
    public static int getHeight(Context context) {
        return getTitleBarHeightWithStatus(context);
    }

    /** Height of the bar's background, status bar included. */
    public static int getBackgroundHeight(Context context) {
        return getTitleBarHeightWithStatus(context);
    }

    public View getView() {
        return getRootView();
    }

    public void setTitle(CharSequence title) {
        setBarTitle(title);
    }

    public void setTitleColor(int color) {
        setTextColor(color);
    }

    /** Shows the status bar part where the bar draws under the status bar. */
    public void applyStyle() {
        showStatusBar();
    }

    public void setLeftView(View view) {
        addLeftView(view);
    }
}
