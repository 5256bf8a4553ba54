/*
 * Tracks one pressed TouchClickableSpan across a touch gesture. DOWN hit-tests with spanAt(),
 * marks the span touching and selects its text; MOVE drops the press once the finger leaves that
 * span; UP or CANCEL releases it, and only UP over the same span clicks it. The pressed span is a
 * field of a shared singleton, so every TextView using this method shares one press at a time.
 * Touches that start off any span fall through to LinkMovementMethod.
 */
package com.tencent.wegame.common.clickablespan;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Link movement that marks the {@link TouchClickableSpan} under the finger as pressed while it
 * is held, and clicks it when released on it.
 */
public class TouchClickableMovementMethod extends LinkMovementMethod {

    private static TouchClickableMovementMethod instance;
    private TouchClickableSpan pressed;

    /**
     * Lazily created without locking; every caller gets the same instance and its pressed field.
     */
    public static TouchClickableMovementMethod getInstance() {
        if (instance == null) {
            instance = new TouchClickableMovementMethod();
        }
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            pressed = spanAt(widget, buffer, event);
            if (pressed != null) {
                pressed.setTouching(true);
                // Selecting the span's range highlights it, and invalidate() redraws so the span
                // can draw its touching state.
                Selection.setSelection(buffer, buffer.getSpanStart(pressed), buffer.getSpanEnd(pressed));
                widget.invalidate();
                return true;
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            // Leaving the span cancels the press so a later UP cannot click; moving back onto it
            // does not press it again.
            if (pressed != null && spanAt(widget, buffer, event) != pressed) {
                release(widget, buffer);
            }
            // While a span is held the move is consumed instead of passed to the parent.
            return pressed != null || super.onTouchEvent(widget, buffer, event);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Kept in a local because release() clears the field.
            TouchClickableSpan span = pressed;
            release(widget, buffer);
            if (span != null) {
                // CANCEL, or UP away from the span, releases without clicking but still consumes
                // the event.
                if (action == MotionEvent.ACTION_UP && spanAt(widget, buffer, event) == span) {
                    span.onClick(widget);
                }
                return true;
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }

    private void release(TextView widget, Spannable buffer) {
        if (pressed != null) {
            pressed.setTouching(false);
            pressed = null;
            Selection.removeSelection(buffer);
            widget.invalidate();
        }
    }

    private static TouchClickableSpan spanAt(TextView widget, Spannable buffer, MotionEvent event) {
        // Turns view coordinates into layout coordinates by removing the padding and adding the
        // scroll offset.
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        Layout layout = widget.getLayout();
        if (layout == null) {
            return null;
        }
        int line = layout.getLineForVertical(y);
        int offset = layout.getOffsetForHorizontal(line, x);
        // A zero-width query returns spans covering that offset; when several overlap, the first
        // returned wins.
        TouchClickableSpan[] spans = buffer.getSpans(offset, offset, TouchClickableSpan.class);
        return spans.length > 0 ? spans[0] : null;
    }
}
