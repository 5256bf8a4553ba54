/*
 * LinearLayout that builds itself from annotations: each constructor saves the context, inflates
 * the subclass's @ContentView layout into itself, filling the parent, then fills @InjectView
 * fields by searching this view.
 */
package com.tencent.qt.sns.ui.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 使用此类的View可用使用@ContentView, @InjectView注解，
 * 不用再显示调用setContentView, findById
 * @see ContentView
 * @see InjectView
 */
@SuppressLint("NewApi")
public class BaseView extends LinearLayout{
    protected Context context;
    public BaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView(context);
    }

    public BaseView(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    /**
     * Runs inside the constructor, so explicit field initializers in a subclass execute afterwards
     * and overwrite whatever was injected here.
     */
    public void initView(Context context) {
        int contentId = InjectUtil.getContentViewId(this);
        if(contentId != 0) {
            View view = inflate(context, contentId, null);
            addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
        InjectUtil.injectViews(this, this);
    }
}
