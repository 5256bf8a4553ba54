/*
 * A FrameLayout that reports gesture start, end and cancel to a listener, but only for events that
 * its normal dispatch consumed. The listener field is never null, since both the initializer and
 * the setter fall back to a ConsumedGestureListenerAdapter.
 */
package com.tencent.dslist;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class TouchAwareFrameLayout extends FrameLayout {

    private ConsumedGestureListener gestureListener = new ConsumedGestureListenerAdapter();

    public TouchAwareFrameLayout(@NonNull Context context) {
        super(context);
    }

    public TouchAwareFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setConsumedGestureListener(ConsumedGestureListenerAdapter gestureListener){
        this.gestureListener = (gestureListener == null ? new ConsumedGestureListenerAdapter() : gestureListener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Dispatches first, so the callbacks fire only for events that this layout or its children
        // actually handled.
        boolean consumed = super.dispatchTouchEvent(ev);

        // If ACTION_DOWN is not consumed, Android sends no further events of that gesture here, so
        // no end or cancel is reported either. Move events are never reported.
        if (consumed){
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN){
                gestureListener.onGestureStart();
            }
            else if (ev.getActionMasked() == MotionEvent.ACTION_UP){
                gestureListener.onGestureEnd();
            }
            else if (ev.getActionMasked() == MotionEvent.ACTION_CANCEL){
                gestureListener.onGestureCancel();
            }
        }

        return consumed;
    }
}
