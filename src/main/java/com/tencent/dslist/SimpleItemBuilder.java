/*
 * Item builder with the single key "_default_": non-null data maps to it and null maps to nothing.
 * createDefault builds one from a layout and an item class.
 */
package com.tencent.dslist;

import android.support.annotation.LayoutRes;

import java.util.Map;

public class SimpleItemBuilder extends ItemBuilder {

    public SimpleItemBuilder(final Map<String, ItemMetaData> metaDataMap) {
        super(metaDataMap);
    }

    @Override
    protected String keyOf(Object data) {
        return data != null ? "_default_" : null;
    }

    public static ItemBuilder createDefault(@LayoutRes int viewType, Class<? extends BaseItem> itemClass) {
        return new Factory(SimpleItemBuilder.class)
                .putItem("_default_", viewType, itemClass)
                .build();
    }

}
