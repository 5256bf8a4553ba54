package com.tencent.qt.sns.activity.info;

import android.view.View;

import com.tencent.qt.sns.ui.common.util.InjectUtil;

/**
 * A holder over a view that is already on screen: bind() keeps the view and fills the
 * subclass's @InjectView fields from it.
 */
public abstract class ViewHolder {
    private View rootView;

    public void bind(View view) {
        this.rootView = view;
        InjectUtil.injectViews(this, view);
    }

    public View getRootView() {
        return rootView;
    }
}
