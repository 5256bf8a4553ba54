/*
 * Listens to the storehouse grid's scrolling and shows the fragment's back-to-top cursor image
 * only while the first visible item is past position 0, hiding it again at the top.
 */
package com.tencent.qt.sns.activity.user.weapon;

import android.view.View;
import android.widget.AbsListView;

/**
 * Shows the back-to-top cursor once the grid is scrolled past its first row.
 */
class GridScrollListener implements AbsListView.OnScrollListener
{
    private final StorehouseFragment fragment;

    GridScrollListener(StorehouseFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // Scroll events before the cursor image exists change nothing; position 0 gives GONE, and
        // any later position gives VISIBLE.
        if (this.fragment.cursorImage != null)
            this.fragment.cursorImage.setVisibility(firstVisibleItem > 0 ? View.VISIBLE : View.GONE);
    }
}
