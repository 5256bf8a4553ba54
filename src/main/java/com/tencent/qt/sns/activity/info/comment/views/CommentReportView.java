/*
 * Builds a full-width, content-height pop-up from the report layout, with a slide animation and
 * focus so it can take keyboard input. The inner reportWindow carries the content, not the
 * inherited window. When it is dismissed it sets the host window's alpha back to 1, undoing any
 * dimming a caller applied.
 */
package com.tencent.qt.sns.activity.info.comment.views;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.tencent.qt.sns.R;

public class CommentReportView extends PopupWindow {

	protected final View anchorView;
    private final Context context;

    private View contentView;
    private PopupWindow reportWindow;
    
    public CommentReportView(Context context, View anchorView) {
    	super(anchorView);
        this.anchorView = anchorView;
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.comment_report_layout, null);
        initWindow();
    }
    
    private void initWindow() {
        // Full width, and the height of the content.
        reportWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        reportWindow.update();
        // INPUT_METHOD_NEEDED places the pop-up so the soft keyboard can be used while it is
        // shown.
        reportWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        reportWindow.setTouchable(true);
        reportWindow.setOutsideTouchable(false);
        reportWindow.setAnimationStyle(R.style.animation);
        reportWindow.setFocusable(true);
        // The Context passed to the constructor must be an Activity, or this cast throws
        // ClassCastException on dismiss.
        reportWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Window window = ((Activity) context).getWindow();
                WindowManager.LayoutParams params = window.getAttributes();
                params.alpha = 1f;
                window.setAttributes(params);
            }
        });
    }
     
}
