/*
 * Adapter of BaseItem rows that takes its view-type count from the ItemBuilder. It attaches one
 * shared listener to each item as the item is fetched.
 */
package com.tencent.dslist;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class BaseItemAdapter extends CommonExAdapter {
    protected final Bundle args;
    protected final BaseItem.Listener listener;
    protected final ItemBuilder itemBuilder;

    public BaseItemAdapter(Context context, List<BaseItem> list, ItemBuilder itemBuilder, Bundle args, BaseItem.Listener listener) {
        super(context, list, itemBuilder.size());
        this.args = args;
        this.listener = listener;
        this.itemBuilder = itemBuilder;
    }

    public BaseItemAdapter(Context context, ItemBuilder itemBuilder, Bundle args, BaseItem.Listener listener) {
        this(context, new ArrayList<BaseItem>(), itemBuilder, args, listener);
    }

    @Override
    public Object getItem(int position) {
        return getBaseItem(position);
    }

    public BaseItem getBaseItem(int position) {
        // getItem routes here, so every item CommonAdapter binds in getView has its listener set
        // first. Out-of-range positions give null, which is returned as is.
        BaseItem item = (BaseItem) super.getItem(position);
        if (item != null) {
            item.setListener(listener);
        }
        return item;
    }
}
