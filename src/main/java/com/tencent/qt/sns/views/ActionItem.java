package com.tencent.qt.sns.views;

import android.content.Context;
import android.graphics.drawable.Drawable;

// 点击列表action定制
public class ActionItem {
    /**
     * Action title
     */
    public CharSequence title;

    /**
     * Action icon
     */
    public Drawable icon;


    /**
     * Icon and title are stored as given, and may be null.
     */
    public ActionItem(Drawable icon, CharSequence title) {
        this.icon = icon;
        this.title = title;
    }

    /**
     * Constructor
     *
     * @param context    Context
     * @param titleId    Action title resource id
     * @param iconResId Action icon resource id
     */
    public ActionItem(Context context, int titleId, int iconResId) {
        // The context is used only to look up resources and is not kept.
        this.title = context.getResources().getText(titleId);
        this.icon = context.getResources().getDrawable(iconResId);
    }

    /**
     * Constructor
     *
     * @param context         Context
     * @param title           Action title
     * @param iconId Action icon resource id
     */
    public ActionItem(Context context, CharSequence title, int iconId) {
        this.title = title;
        this.icon = context.getResources().getDrawable(iconId);
    }
}
