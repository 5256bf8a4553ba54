/*
 * Draws a two-state switch and flips it on touch. The open flag is its only state. setState writes
 * the flag without telling the listener, while a finished tap inverts it and then calls the
 * listener; both ask for a redraw, so onDraw paints the track colour and thumb position that match
 * the flag. A disabled switch is painted in the disabled grey and lets its touches pass on.
 */
package com.tencent.qt.sns.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * An on/off switch: a rounded track, green while open and grey while closed, with a round thumb
 * at the matching end. A tap flips it and tells the listener; setState changes it silently.
 */
public class SlideSwitch extends View {

    public interface SlideListener {
        void onStateChanged(SlideSwitch slideSwitch, boolean open);
    }

    private static final int COLOR_OPEN = Color.rgb(0x4c, 0xaf, 0x50);
    private static final int COLOR_CLOSED = Color.rgb(0xbd, 0xbd, 0xbd);
    private static final int COLOR_DISABLED = Color.rgb(0xe0, 0xe0, 0xe0);

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF trackRect = new RectF();
    private boolean open;
    private SlideListener slideListener;

    public SlideSwitch(Context context) {
        this(context, null);
    }

    public SlideSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
    }

    public void setSlideListener(SlideListener listener) {
        this.slideListener = listener;
    }

    /**
     * Leaves the listener uncalled, so setting the switch from stored state does not fire
     * onStateChanged.
     */
    public void setState(boolean open) {
        this.open = open;
        invalidate();
    }

    public boolean isOpen() {
        return open;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Asks for 52 by 30 dp unless the parent's spec fixes or caps the size; at density 2 that
        // is 104 by 60 pixels.
        int width = resolveSize((int) (52 * density), widthMeasureSpec);
        int height = resolveSize((int) (30 * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets a disabled switch's touches go to the views behind it.
        if (!isEnabled()) {
            return false;
        }
        // Because every event is consumed, the view keeps getting the gesture up to ACTION_UP,
        // where it flips once; the listener sees the new value.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            open = !open;
            invalidate();
            if (slideListener != null) {
                slideListener.onStateChanged(this, open);
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        float radius = height / 2f;
        trackRect.set(0, 0, width, height);
        paint.setColor(!isEnabled() ? COLOR_DISABLED : (open ? COLOR_OPEN : COLOR_CLOSED));
        canvas.drawRoundRect(trackRect, radius, radius, paint);
        // For a 30 pixel high view: radius 15, inset 3, thumb radius 12, leaving a 3 pixel rim of
        // track. The thumb's centre sits 15 pixels from the left end when closed, or from the
        // right end when open.
        float inset = height * 0.1f;
        float thumbRadius = radius - inset;
        float cx = open ? width - radius : radius;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, radius, thumbRadius, paint);
    }
}
