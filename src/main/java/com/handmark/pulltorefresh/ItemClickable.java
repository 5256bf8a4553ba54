package com.handmark.pulltorefresh;

import com.handmark.pulltorefresh.floating_header.ItemClickListener;

/**
 * A view whose item clicks go to an {@link ItemClickListener} with the clicked item.
 */
public interface ItemClickable {

    void setItemClickListener(ItemClickListener listener);
}
