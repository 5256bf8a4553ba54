package com.tencent.qt.qtl.mvp;

import java.util.List;

/**
 * An adapter that takes a new list of items to show; update and setItems are one call.
 */
public interface ListUpdater<Item> {

    void setItems(List<Item> items);

    default void update(List<Item> items) {
        setItems(items);
    }

    /** Another name for {@link #setItems(List)}. */
    default void setData(List<Item> items) {
        setItems(items);
    }
}
