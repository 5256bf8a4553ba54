/*
 * Base for list row holders: construction inflates the @ContentView layout, using the given
 * context's inflater or the shared one from UIUtil when context is null, then injects @InjectView
 * fields from it; the caller takes the view once with takeView.
 */
package com.tencent.qt.sns.ui.common.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * ViewHolder的基类，使用此类的ViewHolder可用使用@ContentView, @InjectView注解，
 * 不用再显示调用setContentView, findById
 * @see ContentView
 * @see InjectView
 */
public abstract class BaseViewHolder {
    private View view;

    public BaseViewHolder() {
        this(null);
    }

    protected BaseViewHolder(Context context) {
        int contentId = InjectUtil.getContentViewId(this);
        if(contentId != 0) {
            if (context == null) {
                view = UIUtil.getLayoutInflater().inflate(contentId, null, false);
            } else {
                LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = layoutInflater.inflate(contentId, null, false);
            }
        }

        InjectUtil.injectViews(this, view);
    }

    /**
     * A second call returns null, since the reference is cleared on hand-off.
     */
    public View takeView() {
        View v = view;
        view = null;
        return v;
    }

}
