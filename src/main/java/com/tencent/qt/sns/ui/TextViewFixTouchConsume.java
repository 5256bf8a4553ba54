/*
 * Lets a TextView react to taps on ClickableSpan links without swallowing other touches. When
 * LocalLinkMovementMethod is set as the view's movement method, it maps each down or up touch to a
 * text offset, then fires or highlights the span under it and raises a per-view flag. onTouchEvent
 * clears that flag before delegating. When consumeLinkTouch is on, it returns the flag as its
 * result, so touches that miss a link go on to parent views.
 */
package com.tencent.qt.sns.ui;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Useage: simply replace your tv with this
 */
public class TextViewFixTouchConsume extends TextView {
    /**
     * When true, onTouchEvent reports a touch as handled only if it hit a link.
     */
    boolean consumeLinkTouch = true;

	public TextViewFixTouchConsume(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TextViewFixTouchConsume(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextViewFixTouchConsume(Context context) {
		super(context);
	}

    /**
     * Written by LocalLinkMovementMethod during super.onTouchEvent and reset at the start of each
     * touch event, so a hit from an earlier event never carries into the next.
     */
    boolean linkClicked = false;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
        linkClicked = false;

        boolean ret = super.onTouchEvent(event);

        if (consumeLinkTouch) ret = linkClicked;

		return ret;
	}

    /**
     * Always reports no focusable content, so a container that checks hasFocusable treats this
     * view as non-focusable even when link handling made it focusable.
     */
    @Override
    public boolean hasFocusable() {
        return false;
    }

    public static class LocalLinkMovementMethod extends LinkMovementMethod {
		static LocalLinkMovementMethod sInstance;

		public static LocalLinkMovementMethod getInstance() {
			if (sInstance == null)
				sInstance = new LocalLinkMovementMethod();

			return sInstance;
		}

		@Override
		public boolean onTouchEvent(TextView widget, Spannable buffer,
                                    MotionEvent event) {
			int action = event.getAction();

			if (action == MotionEvent.ACTION_UP ||
				action == MotionEvent.ACTION_DOWN) {
				int x = (int) event.getX();
				int y = (int) event.getY();

				// Converts view coordinates to layout coordinates: padding is removed, then the
				// scroll offset is added so scrolled text maps to the right line.
				x -= widget.getTotalPaddingLeft();
				y -= widget.getTotalPaddingTop();

				x += widget.getScrollX();
				y += widget.getScrollY();

				Layout layout = widget.getLayout();
				int line = layout.getLineForVertical(y);
				int off = layout.getOffsetForHorizontal(line, x);

				ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

				// Only the first span at the offset is used; an up fires it, while a down selects
				// its text as a pressed highlight.
				if (link.length != 0) {
					if (action == MotionEvent.ACTION_UP) {
						link[0].onClick(widget);
					} else if (action == MotionEvent.ACTION_DOWN) {
						Selection.setSelection(buffer,
							buffer.getSpanStart(link[0]),
							buffer.getSpanEnd(link[0]));
					}

                    // Flags the hit on whichever of the two known view types owns the event, so
                    // their onTouchEvent or performClick can tell link taps from plain taps.
                    if (widget instanceof TextViewFixTouchConsume) {
                        ((TextViewFixTouchConsume) widget).linkClicked = true;
                    } else if (widget instanceof TextViewLinkClick) {
                        ((TextViewLinkClick)widget).linkHit = true;
                    }

					return true;
				} else {
					// A miss clears any selection left by an earlier down and still lets Touch
					// handle scrolling, but returns false so the event is not consumed here.
					Selection.removeSelection(buffer);
					Touch.onTouchEvent(widget, buffer, event);
					return false;
				}
			}

			// Other actions, such as moves and cancels, go straight to Touch.
			return Touch.onTouchEvent(widget, buffer, event);
		}
	}
}
