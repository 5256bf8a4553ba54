package com.tencent.qt.sns.ui.common.viewpager.headerscroll.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A frame that hands its touches to a listener: the listener decides which gestures it takes
 * from the children and then handles them.
 */
public class TouchCallbackLayout extends FrameLayout {

    public interface TouchEventListener {
        /**
         * Whether the layout takes this gesture away from its children.
         */
        boolean onLayoutInterceptTouchEvent(MotionEvent event);

        /**
         * Handles a gesture the layout took.
         */
        boolean onLayoutTouchEvent(MotionEvent event);
    }

    private TouchEventListener touchEventListener;

    public TouchCallbackLayout(Context context) {
        super(context);
    }

    public TouchCallbackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchCallbackLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTouchEventListener(TouchEventListener listener) {
        this.touchEventListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (touchEventListener != null && touchEventListener.onLayoutInterceptTouchEvent(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (touchEventListener != null && touchEventListener.onLayoutTouchEvent(ev)) {
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
