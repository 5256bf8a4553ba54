package com.tencent.component.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A text shown in a few lines with a button under it that opens it to its full length and
 * closes it again. In a list, the open state of each row can be kept in a SparseBooleanArray
 * given with the text. The text view is the child with id expandable_text when the layout has
 * one; otherwise it is made in code.
 */
public class ExpandableTextView extends LinearLayout implements View.OnClickListener {

    private static final int COLLAPSED_LINES = 3;

    private TextView textView;
    private TextView button;
    private boolean collapsed = true;
    private boolean buttonGoneWhileCollapsed;
    private SparseBooleanArray collapsedStates;
    private int position;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    private void ensureViews() {
        if (textView != null) {
            return;
        }
        View found = findViewById(com.tencent.qt.sns.R.id.expandable_text);
        if (found instanceof TextView) {
            textView = (TextView) found;
        } else {
            textView = new TextView(getContext());
            addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        button = new TextView(getContext());
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        button.setTextColor(0xFF4A90E2);
        button.setOnClickListener(this);
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setText(CharSequence text) {
        ensureViews();
        textView.setText(text);
        apply();
    }

    /** Sets the text of a list row, opening or closing it as the row was left. */
    public void setText(CharSequence text, SparseBooleanArray states, int position) {
        this.collapsedStates = states;
        this.position = position;
        collapsed = states == null || states.get(position, true);
        setText(text);
    }

    public void setButtonGoneWhileCollapsed(boolean gone) {
        buttonGoneWhileCollapsed = gone;
        apply();
    }

    public void setTextColor(int color) {
        ensureViews();
        textView.setTextColor(color);
    }

    public void setTextSize(float size) {
        ensureViews();
        textView.setTextSize(size);
    }

    public CharSequence getText() {
        return textView == null ? "" : textView.getText();
    }

    private void apply() {
        if (textView == null) {
            return;
        }
        textView.setMaxLines(collapsed ? COLLAPSED_LINES : Integer.MAX_VALUE);
        button.setText(collapsed ? "Expand" : "Collapse");
        button.setVisibility(collapsed && buttonGoneWhileCollapsed ? GONE : VISIBLE);
    }

    @Override
    public void onClick(View v) {
        collapsed = !collapsed;
        if (collapsedStates != null) {
            collapsedStates.put(position, collapsed);
        }
        apply();
    }
}
