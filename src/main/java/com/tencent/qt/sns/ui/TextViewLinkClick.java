/*
 * Text view that keeps a tap on a link from also running its own click handling. onTouchEvent
 * clears linkHit before each event, LocalLinkMovementMethod sets it when a ClickableSpan is under
 * the touch, and performClick short-circuits while the flag is set.
 */
package com.tencent.qt.sns.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.tencent.common.log.TLog;

/**
 * 当点击链接的时候，拦截 performClick 事件
 * 防止点击链接, 也响应父 View 的点击事件
 */
public class TextViewLinkClick extends TextFaceView {

    public boolean linkHit;

    public TextViewLinkClick(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TextViewLinkClick(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewLinkClick(Context context) {
        super(context);
    }

    @Override
    public boolean performClick() {
        TLog.info("jsmith", "TextViewLinkClick performClick linkHit:"+linkHit);
        boolean ret;
        // Reports the click as handled without running the inherited click logic, so the view's
        // click listener does not fire for link taps; this needs linkHit to be set during the same
        // touch before performClick runs.
        if (linkHit){
            ret = true;
        }else{
            ret = super.performClick();
            TLog.info("jsmith", "TextViewLinkClick performClick linkHit:"+linkHit+" performClick:"+ret);
        }

        return ret;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        linkHit = false;
        
        boolean result = super.onTouchEvent(event);

        TLog.info("jsmith", "TextViewLinkClick onTouchEvent touch:"+result);
        return result;
    }

    @Override
    public boolean hasFocusable() {
        TLog.info("jsmith", "TextViewLinkClick hasFocusable" );
        return false;
    }
}
