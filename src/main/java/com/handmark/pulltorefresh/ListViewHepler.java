package com.handmark.pulltorefresh;

import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;

/**
 * List helpers. isLastItemVisible(list): whether the list shows its last item fully (an empty
 * list counts as being at its end).
 */
public class ListViewHepler {

    public static boolean isLastItemVisible(AbsListView listView) {
        Adapter adapter = listView.getAdapter();
        if (adapter == null || adapter.getCount() == 0) {
            return true;
        }
        int last = adapter.getCount() - 1;
        if (listView.getLastVisiblePosition() < last) {
            return false;
        }
        View lastChild = listView.getChildAt(last - listView.getFirstVisiblePosition());
        return lastChild == null || lastChild.getBottom() <= listView.getHeight() - listView.getPaddingBottom();
    }
}
