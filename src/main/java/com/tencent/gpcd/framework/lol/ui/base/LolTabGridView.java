/*
 * GridView subclass that stores a requested column count and applies it, capped at 4, whenever an
 * adapter is set or refreshColumns runs; setMyNumColumns alone changes nothing on screen.
 */
package com.tencent.gpcd.framework.lol.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;

public class LolTabGridView extends WrapContentGridView {


    private int columns = 3;

    public LolTabGridView(Context context) {
        super(context);
    }

    public LolTabGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LolTabGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public void setMyNumColumns(int columns) {
        this.columns = columns;
    }


    @Override
    public void setAdapter(ListAdapter adapter) {
        updateColumns(adapter);
        super.setAdapter(adapter);
    }

    public void updateColumns(ListAdapter adapter) {
        if (adapter != null) {
            // Example: a request of 6 gives 4 columns and a request of 2 gives 2; without an
            // adapter nothing is applied.
            setNumColumns(columns > 3 ? 4 : columns);
        }
    }

    public void refreshColumns() {
        updateColumns(getAdapter());
    }

}
