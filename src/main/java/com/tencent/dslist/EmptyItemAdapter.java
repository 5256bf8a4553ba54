/*
 * Supplies an adapter that always shows one EmptyItem built from a zero-height layout. It does
 * this by refilling its items in prepareItems, whatever list the caller passed in. EmptyItem
 * ignores clicks and binds nothing, so the list shows no visible content.
 */
package com.tencent.dslist;

import android.content.Context;
import android.os.Bundle;

import com.tencent.dslistframework.R;

import java.util.List;

public class EmptyItemAdapter extends BaseItemAdapter {

    /**
     * Shared builder that maps the "_default_" key to EmptyItem, using the zero-height layout as
     * its view type.
     */
    public static final ItemBuilder emptyItemBuilder = SimpleItemBuilder.createDefault(R.layout.layout_zero_height_item, EmptyItem.class);

    public EmptyItemAdapter(final Context context, final List<BaseItem> items, final ItemBuilder builder, final Bundle extra, final BaseItem.Listener listener) {
        super(context, items, builder, extra, listener);
    }

    public EmptyItemAdapter(final Context context, final ItemBuilder builder, final Bundle extra, final BaseItem.Listener listener) {
        super(context, builder, extra, listener);
    }

    public EmptyItemAdapter(final Context context) {
        this(context, emptyItemBuilder, null, null);
    }

    @Override
    protected void prepareItems() {
        super.prepareItems();
        // Clearing after super.prepareItems drops anything the base class loaded, so exactly one
        // item remains.
        items.clear();
        // The data argument 0 is boxed to a non-null Integer, so SimpleItemBuilder.keyOf returns
        // "_default_" and the lookup succeeds; null data would produce no item.
        items.add(emptyItemBuilder.createItem(context, null, 0));
    }

    public static class EmptyItem extends BaseItem {

        public EmptyItem(final Context context, final Bundle extra, final Object data, final ItemMetaData metaData, final int itemIndex, final String itemKey) {
            super(context, extra, data, metaData, itemIndex, itemKey);
        }

        @Override
        public void onClick(final Context context) {
        }

        @Override
        protected void onBindView(final ViewHolder holder, final int position, final int itemCount, final boolean isTriggerByScrolling) {
        }
    }

}
