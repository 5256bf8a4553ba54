package com.tencent.qt.sns.ui.common.viewpager.headerscroll.helper;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Decides whether a vertical drag moves the header instead of the page under it, and follows the
 * drag: the header offset runs from 0 (fully shown) to the header height (fully hidden).
 */
public class HeaderScrollHelper {

    public interface HeaderScrollCallback {
        /**
         * Whether the current page takes this touch to scroll its own content.
         */
        boolean isCurrentPageTouchable(MotionEvent event);

        void onScrollProgress(float progress);

        void onScrollOffset(float currentOffset, float maxOffset);

        void onScrollStateChanged(boolean isScrolling, float offset);
    }

    private final HeaderScrollCallback callback;
    private final int touchSlop;
    private float initialY;
    private float lastY;
    private float offset;
    private float maxOffset;
    private boolean scrolling;

    public HeaderScrollHelper(Context context, HeaderScrollCallback callback) {
        this.callback = callback;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Returns true when the gesture should move the header: a vertical move past the touch slop
     * that starts on the header, or that the current page does not take.
     */
    public boolean handleIntercept(MotionEvent event, int headerHeight) {
        maxOffset = headerHeight;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = event.getY();
                lastY = initialY;
                scrolling = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - initialY;
                if (Math.abs(dy) > touchSlop) {
                    boolean onHeader = initialY < headerHeight - offset;
                    if (onHeader || !callback.isCurrentPageTouchable(event)) {
                        lastY = event.getY();
                        setScrolling(true);
                        return true;
                    }
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * Moves the header with the drag; returns whether the touch was used.
     */
    public boolean handleTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - lastY;
                lastY = event.getY();
                setOffset(offset - dy);
                setScrolling(true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setScrolling(false);
                return true;
            default:
                return false;
        }
    }

    private void setOffset(float newOffset) {
        float clamped = Math.max(0, Math.min(maxOffset, newOffset));
        if (clamped != offset) {
            offset = clamped;
            callback.onScrollOffset(offset, maxOffset);
            callback.onScrollProgress(maxOffset > 0 ? offset / maxOffset : 0);
        }
    }

    private void setScrolling(boolean scrolling) {
        if (this.scrolling != scrolling) {
            this.scrolling = scrolling;
            callback.onScrollStateChanged(scrolling, offset);
        }
    }
}
