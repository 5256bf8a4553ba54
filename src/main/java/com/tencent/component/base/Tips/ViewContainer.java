/*
 * A FrameLayout that passes every key event it dispatches to an optional KeyEventHandler before
 * normal dispatch.
 */
package com.tencent.component.base.Tips;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;

public class ViewContainer extends FrameLayout {

    public interface KeyEventHandler {
        void onKeyEvent(KeyEvent event);
    }

    public KeyEventHandler keyEventHandler;

    public ViewContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewContainer(Context context) {
        super(context);
    }

    public void setKeyEventHandler(KeyEventHandler keyEventHandler) {
        this.keyEventHandler = keyEventHandler;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (keyEventHandler != null) keyEventHandler.onKeyEvent(event);
        // The handler only observes: it cannot consume the event, which still goes through normal
        // dispatch, whose result is returned.
        return super.dispatchKeyEvent(event);
    }
}
