package com.tencent.qt.sns.activity.info.waterfalls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;

/**
 * Base of the waterfall list views: a scrolling list of the adapter's items that tells item
 * clicks with the item's list position (header views counted first).
 */
public abstract class PLA_AdapterView<T extends Adapter> extends ListView {

    public interface OnItemClickListener {
        void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id);
    }

    private OnItemClickListener itemClickListener;

    public PLA_AdapterView(Context context) {
        super(context);
    }

    public PLA_AdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PLA_AdapterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public OnItemClickListener getPlaItemClickListener() {
        return itemClickListener;
    }

    /**
     * Tells the listener that the item at list position (headers included) was clicked.
     */
    protected boolean performPlaItemClick(View view, int position, long id) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(this, view, position, id);
            return true;
        }
        return false;
    }
}
