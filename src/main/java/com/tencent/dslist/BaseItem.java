/*
 * Abstract list row that holds its context, args, data and metadata, binds itself into a
 * ViewHolder and reports user actions to a listener. bindView sets a click handler that calls
 * onClick, then hands off to the subclass's onBindView. dispatchInteract forwards events to
 * whatever listener the adapter attached.
 */
package com.tencent.dslist;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

public abstract class BaseItem implements Item {
    protected final Context context;
    protected final Bundle args;
    protected final Object data;
    protected final ItemMetaData metaData;
    protected final int viewType;
    protected final String key;
    protected Listener listener;

    public BaseItem(Context context, Bundle args, Object data, ItemMetaData metaData, int viewType, String key) {
        this.context = context;
        this.args = args;
        this.data = data;
        this.metaData = metaData;
        this.viewType = viewType;
        this.key = key;
    }

    @Override
    public int getViewType() {
        return viewType;
    }

    @Override
    public int getItemType() {
        // The item type is read from metaData on each call, not stored in the item.
        return metaData.getItemType();
    }

    public Object getData() {
        return data;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public abstract void onClick(Context context);

    /**
     * The event is dropped when no listener is set. BaseItemAdapter sets the listener each time
     * the item is fetched.
     */
    protected void dispatchInteract(Object... objects) {
        if (this.listener != null) {
            this.listener.onUserInteract(this, objects);
        }
    }

    @Override
    public final void bindView(ViewHolder viewHolder, int position, int total, boolean getFromConvertView) {
        // A new click listener is set on every bind, so a recycled root view always calls onClick
        // of the item bound last.
        viewHolder.getRootView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseItem.this.onClick(BaseItem.this.context);
            }
        });
        onBindView(viewHolder, position, total, getFromConvertView);
    }

    protected abstract void onBindView(ViewHolder viewHolder, int position, int total, boolean getFromConvertView);

    public interface Listener {
        void onUserInteract(BaseItem item, Object... args);
    }
}
