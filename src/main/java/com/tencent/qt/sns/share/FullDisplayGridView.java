/*
 * GridView that lays out all its rows at full height and swallows drag moves, so it never scrolls
 * by itself and fits inside a dialog.
 */
package com.tencent.qt.sns.share;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

public class FullDisplayGridView extends GridView
{
    public FullDisplayGridView(Context context)
    {
        super(context);
    }

    public FullDisplayGridView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public FullDisplayGridView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can hold; with AT_MOST the grid
        // measures the height of all its rows, not a scrolling window.
        int  expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE>> 2, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_MOVE) {
            // Moves are swallowed here, but down and up still reach the grid, so taps on items
            // still work.
            return true;
        }
        return super.dispatchTouchEvent(e);
    }
}
