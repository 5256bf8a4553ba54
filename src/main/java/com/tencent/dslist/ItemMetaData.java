package com.tencent.dslist;

import java.io.Serializable;

/**
 * What an item key stands for: the view type of its rows and the {@link BaseItem} class that
 * builds them. Serializable, so a builder's map of it travels in a Parcel.
 */
public class ItemMetaData implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int itemType;
    private final Class<? extends BaseItem> itemClass;

    public ItemMetaData(int itemType, Class<? extends BaseItem> itemClass) {
        this.itemType = itemType;
        this.itemClass = itemClass;
    }

    public int getItemType() {
        return itemType;
    }

    public Class<? extends BaseItem> getItemClass() {
        return itemClass;
    }
}
