/*
 * Vertical container that shrinks or restores a header view as the user drags over a list, then
 * snaps the header fully closed or fully open on release. Callers set the header, content and list
 * views, then call setupLayout, which adds both views and records the header's first measured
 * height. onInterceptTouchEvent decides when a vertical drag is taken away from the list.
 * onTouchEvent then resizes the header through applyDragOffset while the finger moves, and through
 * setToFinalState on release. The expanded, pulling and dragging flags are shared by both handlers
 * and steer which drags get intercepted.
 */
package com.tencent.qt.sns.activity.cfteam;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ListView;

public class ScrollZoomView extends LinearLayout {
    // zoomView最大高度
    private int maxZoomHeight;
    // zoomView baseHeight
    private int baseZoomHeight;
    // 是否正在拖动的标志位
    private boolean dragging;

    /**
     * Latest and gesture-start Y positions in this view's coordinates; their difference is the
     * drag distance in pixels.
     */
    private float touchY;
    private float downY;
    private View zoomView;
    private View contentView;

    /**
     * Only its first visible position is read, to tell whether the list is at its top; while it is
     * null, downward drags are intercepted only if a pull has already started.
     */
    private ListView listView;

    // 当ZoomView已经处于拉伸状态时为true
    private boolean expanded = true;

    // 当有拉动动作时为true
    private boolean pulling;

    public ScrollZoomView(Context context) {
        super(context);
    }

    public ScrollZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("NewApi")
    public ScrollZoomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * zoomView and contentView must be set before this call, since both are added here in order,
     * header first.
     */
    public void setupLayout() {
        setOrientation(LinearLayout.VERTICAL);
        addView(zoomView);
        addView(contentView);
        // The height is read after a layout pass because getHeight is 0 before one; the listener
        // removes itself so later layouts do not overwrite the recorded heights.
        zoomView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                // 获取初始高度
                baseZoomHeight = maxZoomHeight = zoomView.getHeight();
                ViewTreeObserver obs = ScrollZoomView.this.getViewTreeObserver();
                if (obs != null) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        obs.removeGlobalOnLayoutListener(this);
                    } else {
                        obs.removeOnGlobalLayoutListener(this);
                    }
                }

            }
        });
    }

    /**
     * Null arguments are ignored, so any view set earlier is kept; the other two setters work the
     * same way.
     */
    public void setZoomView(View v) {
        if (null != v) {
            zoomView = v;
        }
    }

    public void setContentView(View v) {
        if (null != v) {
            contentView = v;
        }
    }

    public void setmListView(ListView l) {
        if (null != l) {
            listView = l;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_MOVE:
            if (ev.getAction() == MotionEvent.ACTION_DOWN || dragging) {
            }
            if (ev.getAction() == MotionEvent.ACTION_MOVE && expanded) {
            }
        case MotionEvent.ACTION_DOWN:
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // A release or cancel ends the drag here as well, so the next gesture does not start
            // with a stale flag.
            dragging = false;
            break;
        }

        boolean shouldIntercept = false;
        switch (ev.getAction()) {

        case MotionEvent.ACTION_DOWN:
            // The start point is recorded here because, when a child consumes ACTION_DOWN, this
            // view's onTouchEvent never receives it, yet later moves still need downY.
            downY = touchY = ev.getY();

            break;

        case MotionEvent.ACTION_MOVE:
            touchY = ev.getY();
            // 如果下拉
            if (touchY - downY > 0.0f && listView != null && listView.getFirstVisiblePosition() == 0) {
                // A move is taken in three cases: a downward drag while the list shows its first
                // item, an upward drag while the header is open, or any move once a pull has
                // begun, so the rest of the gesture stays with this view.
                shouldIntercept = true;
            } else if (touchY - downY < 0.0f && expanded) {
                shouldIntercept = true;
            } else if (pulling) {
                shouldIntercept = true;
            }
            break;
        }

        return shouldIntercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        Log.d("ScrollZoomView", "onTouch:" + action);

        switch (action) {
        case MotionEvent.ACTION_DOWN:
            downY = touchY = event.getY();

            break;

        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            // The header snaps only if a move was handled here; a bare tap leaves its height
            // unchanged.
            if (dragging) {
                dragging = false;
                if (pulling) {
                    pulling = false;
                    touchY = event.getY();
                    // Net vertical movement since ACTION_DOWN, rounded to whole pixels; only its
                    // sign matters for the final state.
                    int distance = Math.round((touchY - downY) / 1.0f);
                    setToFinalState(distance);
                }
            }
            break;

        case MotionEvent.ACTION_MOVE:
            touchY = event.getY();
            // The offset is measured from the gesture start, not from the previous move, so each
            // call sets an absolute height.
            int distance = Math.round((touchY - downY) / 1.0f);
            applyDragOffset(distance);
            pulling = true;
            dragging = true;
            break;
        }
        // Always consuming the event keeps later moves and the release coming to this view.
        return true;
    }

    /**
     * With a base of 300 px, distance -120 gives 180, and -400 clamps to 0 and marks the header
     * collapsed. Because setupLayout makes max equal to base, any positive distance gives 300 and
     * marks the header expanded.
     */
    private void applyDragOffset(int distance) {
        if (zoomView != null) {
            ViewGroup.LayoutParams layoutParams = zoomView.getLayoutParams();
            if (distance < 0) {
                layoutParams.height = Math.max(baseZoomHeight + distance, 0);
                if (layoutParams.height == 0) {
                    expanded = false;
                }
            } else {
                layoutParams.height = Math.min(baseZoomHeight + distance, maxZoomHeight);
                if (layoutParams.height == maxZoomHeight) {
                    expanded = true;
                }
            }
            zoomView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Any net upward movement, even one pixel, collapses the header to 0; zero or downward
     * movement restores maxZoomHeight.
     */
    private void setToFinalState(int distance) {
        if (zoomView != null) {
            ViewGroup.LayoutParams layoutParams = zoomView.getLayoutParams();
            if (distance < 0) {
                layoutParams.height = 0;
                expanded = false;
            } else {
                layoutParams.height = maxZoomHeight;
                expanded = true;
            }
            zoomView.setLayoutParams(layoutParams);
        }
    }
}
