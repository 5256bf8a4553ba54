/*
 * A RelativeLayout that cuts see-through holes, called punches, in its own rendering and reports
 * taps on them. addCircle and addRect store the shapes. While any shape exists, draw renders the
 * layout and its children into a temporary bitmap, clears each shape in it, then copies the result
 * to the real canvas. onTouchEvent tests the same shapes to decide, per gesture, which punch
 * listeners to fire on release, or whether to report a tap outside every punch.
 */
package com.tencent.qtcf.punch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.tencent.qt.sns.R;
import com.tencent.qt.sns.utils.CCommonUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class PunchLayout extends RelativeLayout {

    /**
     * Shapes are kept in insertion order, and drawing and hit testing both walk circles first,
     * then rectangles. No two entries share the same geometry, since the add methods remove an
     * equal one first.
     */
    private List<PunchCircle> circles = new LinkedList<PunchCircle>();
    private List<PunchRect> rects = new LinkedList<PunchRect>();
    private Paint paint;
    private boolean pressOnPunch;
    /**
     * Listeners of the punches under the finger at ACTION_DOWN, narrowed on each move to those
     * still under it. These are the ones fired at ACTION_UP, and every new press replaces the
     * list.
     */
    private List<OnPunchClickListener> clickListeners;
    /**
     * Ring image drawn around each circle punch; 0 turns the ring off.
     */
    private int circleImageRes = R.drawable.cfic_cling_punch;
    private OnPunchOutSideClickListener outsideClickListener;
    /**
     * True while the gesture began outside every punch and has not yet moved onto one.
     */
    private boolean outsideClickPending;


    public PunchLayout(Context context) {
        this(context, null);
    }

    public PunchLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    public PunchLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        // MULTIPLY gives a result alpha of source alpha times destination alpha, so with the fully
        // transparent colour below every covered pixel ends with zero alpha, which is what turns
        // each shape into a hole.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        paint.setColor(0xFFFFFF);
        paint.setAlpha(0x00);
    }

    /**
     * Takes effect at the next redraw, because this does not invalidate.
     */
    public void setCirclePunchImage(int resImageId) {
        circleImageRes = resImageId;
    }

    public void setOnPunchOutSideClickListener(OnPunchOutSideClickListener listener) {
        outsideClickListener = listener;
    }

    /**
     * equals ignores the listener, so an equal circle is removed before the append. For example,
     * addCircle(100, 100, 50, a) followed by addCircle(100, 100, 50, b) leaves one circle, now
     * last, whose listener is b. A null listener gives a hole that ignores taps.
     */
    public void addCircle(int centerX, int centerY, int radius, OnPunchClickListener listener) {
        PunchCircle punchCircle = new PunchCircle(centerX, centerY, radius);
        punchCircle.listener = listener;
        circles.remove(punchCircle);
        circles.add(punchCircle);
        invalidate();
    }

    /**
     * Same replace-then-append rule as addCircle, keyed on the four edges.
     */
    public void addRect(int left, int top, int right, int bottom, OnPunchClickListener listener) {
        PunchRect punchRect = new PunchRect(left, top, right, bottom);
        punchRect.listener = listener;
        rects.remove(punchRect);
        rects.add(punchRect);
        invalidate();
    }

    public void clear() {
        if (circles.size() > 0 || rects.size() > 0) {
            circles.clear();
            rects.clear();
            invalidate();
        }
    }

    /**
     * Children are rendered into the overlay before the punches so the holes cut through them too,
     * letting what lies beneath this view show through. A zero measured size falls back to plain
     * drawing, as createBitmap rejects a zero width or height. A full-size bitmap is allocated and
     * recycled on every draw.
     */
    @Override
    public void draw(Canvas canvas) {
        boolean punchesAvailable = circles.size() > 0 || rects.size() > 0;
        if (punchesAvailable && getMeasuredWidth() > 0 && getMeasuredHeight() > 0) {
            Bitmap overlayBitmap = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas overlayCanvas = new Canvas(overlayBitmap);
            super.draw(overlayCanvas);
            drawPunches(overlayCanvas);
            canvas.drawBitmap(overlayBitmap, 0, 0, null);
            if (!overlayBitmap.isRecycled()) {
                overlayBitmap.recycle();
            }
        } else {
            super.draw(canvas);
        }
    }

    private void drawPunches(Canvas overlayCanvas) {
        for (PunchCircle punchCircle : circles) {
            drawCirclePunch(punchCircle, overlayCanvas);
        }
        for (PunchRect punchRect : rects) {
            drawRectPunch(punchRect, overlayCanvas);
        }
    }

    /**
     * If dip2px returns 30, a radius of 50 gives ring bounds 80 either side of the center, a 160px
     * square around a 100px hole.
     */
    private void drawCirclePunch(PunchCircle punchCircle, Canvas canvas) {
        int centerX = punchCircle.centerX;
        int centerY = punchCircle.centerY;
        int radius = punchCircle.radius;
        canvas.drawCircle(centerX, centerY, radius, paint);
        if (circleImageRes != 0) {
            int drawableRes = circleImageRes;
            int padding = CCommonUtil.dip2px(getContext(), 10.0F);
            Drawable drawable = getResources().getDrawable(drawableRes);
            int realRadius = radius + padding;
            drawable.setBounds(centerX - realRadius,
                    centerY - realRadius,
                    centerX + realRadius,
                    centerY + realRadius);
            drawable.draw(canvas);
        }
    }

    /**
     * A negative inset grows the rectangle: edges 100,100,200,150 with a padding of 15 become
     * 85,85,215,165.
     */
    private void drawRectPunch(PunchRect punchRect, Canvas canvas) {
        Rect realRect = punchRect.toRect();
        int padding = CCommonUtil.dip2px(getContext(), 5.0F);
        realRect.inset(-padding, -padding);
        canvas.drawRect(realRect, paint);
    }

    /**
     * Tests against the unpadded shapes, so the ring or the padding counts as outside. Both tests
     * are strict: for a circle at (100,100) with radius 50, a touch at (130,140) is exactly 50
     * away and misses. Overlapping shapes each add their listener, so one point can yield several.
     */
    private List<OnPunchClickListener> findClickListeners(float x, float y) {
        List<OnPunchClickListener> result = new ArrayList<OnPunchClickListener>();

        for (PunchCircle punchCircle : circles) {
            double distance = Math.sqrt(Math.pow(x - punchCircle.centerX, 2.0) + Math.pow(y - punchCircle.centerY, 2.0));
            if (distance < punchCircle.radius && punchCircle.listener != null) {
                result.add(punchCircle.listener);
            }
        }

        for (PunchRect punchRect : rects) {
            if (x > punchRect.left &&
                    x < punchRect.right &&
                    y > punchRect.top &&
                    y < punchRect.bottom &&
                    punchRect.listener != null) {
                result.add(punchRect.listener);
            }
        }
        return result;
    }

    /**
     * The back key hides the layout and is consumed instead of being passed on.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setVisibility(View.GONE);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Returns true for every event so the layout keeps receiving the rest of the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            clickListeners = findClickListeners(event.getX(), event.getY());
            pressOnPunch = clickListeners.size() > 0;
            outsideClickPending = !pressOnPunch;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            List<OnPunchClickListener> onPunchClickListeners = findClickListeners(event.getX(), event.getY());
            // Once the finger crosses any punch, the outside tap is cancelled for the whole
            // gesture, even if it is released outside.
            if (onPunchClickListeners.size() > 0 && outsideClickPending) {
                outsideClickPending = false;
            }
            // Listeners whose punch the finger left are dropped and never added back. So pressing
            // a punch, dragging off and back on, then releasing fires nothing.
            if (clickListeners != null) {
                Iterator<OnPunchClickListener> iterator = clickListeners.iterator();
                while (iterator.hasNext()) {
                    if (!onPunchClickListeners.contains(iterator.next())) {
                        iterator.remove();
                    }
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            pressOnPunch = false;
            if (clickListeners != null) {
                for (OnPunchClickListener listener : clickListeners) {
                    listener.onClick();
                }
            }

            if (outsideClickPending) {
                if (outsideClickListener != null) {
                    outsideClickListener.onOutsideClick();
                }
                outsideClickPending = false;
            }

        }
        return true;
    }


    private static class PunchCircle {
        public int centerX;
        public int centerY;
        public int radius;
        public OnPunchClickListener listener;

        public PunchCircle(int centerX, int centerY, int radius) {
            this.centerX = centerX;
            this.centerY = centerY;
            this.radius = radius;
        }

        @Override
        public boolean equals(Object o) {
            if (o != null && o instanceof PunchCircle) {
                PunchCircle other = (PunchCircle) o;
                return (other.centerX == centerX && other.centerY == centerY && other.radius == radius);
            } else {
                return false;
            }

        }

        @Override
        public int hashCode() {
            ByteBuffer buffer = ByteBuffer.allocate(12);
            buffer.putInt(centerX);
            buffer.putInt(centerY);
            buffer.putInt(radius);
            return buffer.hashCode();
        }

    }

    private static class PunchRect {
        public int left;
        public int top;
        public int right;
        public int bottom;
        public OnPunchClickListener listener;

        public PunchRect(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }

        public Rect toRect() {
            return new Rect(left, top, right, bottom);
        }

        @Override
        public boolean equals(Object o) {
            if (o != null && o instanceof PunchRect) {
                PunchRect other = (PunchRect) o;
                return (other.left == left && other.top == top && other.right == right && other.bottom == bottom);
            } else {
                return false;
            }

        }

        @Override
        public int hashCode() {
            ByteBuffer buffer = ByteBuffer.allocate(16);
            buffer.putInt(left);
            buffer.putInt(top);
            buffer.putInt(right);
            buffer.putInt(bottom);
            return buffer.hashCode();
        }

    }

    /**
     * Called on release for a punch pressed and released within its shape.
     */
    public static interface OnPunchClickListener {
        void onClick();
    }

    public static interface OnPunchOutSideClickListener {
        public void onOutsideClick();
    }
}
