/*
 * GridView that drops every ACTION_MOVE event at dispatch, while down, up and the other actions
 * still reach the normal grid handling.
 */
package com.tencent.qt.sns.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class MyGridView extends GridView {

    public MyGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGridView(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Swallow move events so the grid itself never scrolls
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // Returning true reports the move as handled without passing it on.
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

}
