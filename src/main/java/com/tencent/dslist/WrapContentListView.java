/*
 * A ListView that always measures its height in AT_MOST mode, so it sizes itself to its rows up to
 * a cap. The cap comes from android:maxHeight or setMaxHeight. With no positive cap, a very large
 * bound is used, so the list measures the full height of its rows.
 */
package com.tencent.dslist;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ListView;

public class WrapContentListView extends ListView {

    private int maxHeight;

    public WrapContentListView(Context context) {
        super(context);
        applyAttributes(context, null);
    }

    public WrapContentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    public WrapContentListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs){
        if (context != null && attrs != null) {
            // android:maxHeight is read at index 0 of this one-element array. A missing attribute
            // leaves 0, which means no cap.
            TypedArray ta = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.maxHeight});
            maxHeight = ta.getDimensionPixelSize(0, 0);
            ta.recycle();
        }
    }

    public void setMaxHeight(int maxHeight, boolean triggerLayoutAgain){
        this.maxHeight = maxHeight;
        // With false, the new cap takes effect only on the next layout pass that happens anyway.
        if (triggerLayoutAgain) {
            requestLayout();
        }
    }

    public void setMaxHeight(int maxHeight){
        setMaxHeight(maxHeight, false);
    }

    public int getMaxHeight(){
        return maxHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is 536870911, which fits within MeasureSpec's 30-bit size field.
        // The width spec is passed through unchanged. For example, a maxHeight of 300 limits the
        // list to at most 300px.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((maxHeight > 0 ? maxHeight : Integer.MAX_VALUE >> 2), MeasureSpec.AT_MOST));
    }
}
