package com.handmark.pulltorefresh.floating_header;

import android.view.View;

/**
 * Hears an item click: the list view, the clicked position and the adapter's item there.
 */
public interface ItemClickListener {

    void onItemClick(View parent, int position, Object item);
}
