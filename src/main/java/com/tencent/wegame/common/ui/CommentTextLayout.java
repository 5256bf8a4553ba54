/*
 * Builds a vertical pair of text views in code: the comment text and, below it, a toggle hidden
 * until needed. The collapsed flag and maxLine drive apply, which sets the text's line limit at
 * once and decides the toggle's visibility and label in a post. setText resets to collapsed, and
 * each toggle click flips the flag, reapplies and then reports the new state to the listener.
 */
package com.tencent.wegame.common.ui;

import android.content.Context;
import android.text.Layout;
import android.text.method.MovementMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.wegame.common.utils.CollapsibleTextViewHelper;

/**
 * A comment's text cut to a number of lines, with a button under it that opens the whole text
 * and closes it again; the expand listener hears each change.
 */
public class CommentTextLayout extends LinearLayout {

    private final TextView textView;
    private final TextView toggle;
    /**
     * Integer.MAX_VALUE means no limit, so until setMaxLine is called the toggle never shows.
     */
    private int maxLine = Integer.MAX_VALUE;
    private boolean collapsed = true;
    private CollapsibleTextViewHelper.ExpandListener expandListener;

    public CommentTextLayout(Context context) {
        this(context, null);
    }

    public CommentTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        textView = new TextView(context);
        textView.setTextColor(0xFF333333);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        toggle = new TextView(context);
        toggle.setTextColor(0xFF4A90E2);
        toggle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        toggle.setVisibility(GONE);
        toggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips before apply so the line limit and label follow the new state; the
                // listener gets the flipped value, true when just closed.
                collapsed = !collapsed;
                apply();
                if (expandListener != null) {
                    expandListener.onExpand(collapsed);
                }
            }
        });
        addView(toggle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setText(CharSequence text) {
        textView.setText(text);
        collapsed = true;
        apply();
    }

    /** Lines shown while closed; Integer.MAX_VALUE shows the whole text. */
    public void setMaxLine(int lines) {
        maxLine = lines;
        apply();
    }

    public void setExpandListener(CollapsibleTextViewHelper.ExpandListener listener) {
        expandListener = listener;
    }

    public void setMovementMethod(MovementMethod method) {
        textView.setMovementMethod(method);
    }

    private void apply() {
        // While open the limit is lifted; the line count is read in a post rather than now, when
        // the new text may not be laid out yet.
        textView.setMaxLines(collapsed ? maxLine : Integer.MAX_VALUE);
        textView.post(new Runnable() {
            @Override
            public void run() {
                Layout layout = textView.getLayout();
                // The toggle shows when closed text runs past maxLine, or whenever the text is
                // open, so it can close again; a null layout hides it. Example: maxLine 3 and 5
                // lines shows Expand closed and Collapse open; 2 lines closed hides it.
                boolean longer = layout != null && maxLine != Integer.MAX_VALUE
                        && (layout.getLineCount() > maxLine || !collapsed);
                toggle.setVisibility(longer ? VISIBLE : GONE);
                toggle.setText(collapsed ? "Expand" : "Collapse");
            }
        });
    }
}
