package com.handmark.pulltorefresh;

import android.widget.AbsListView;
import android.widget.ListAdapter;

/**
 * A list view, or a pull-to-refresh wrapper of one, that takes an adapter and gives its list.
 */
public interface IAdapterView {

    void setAdapter(ListAdapter adapter);

    AbsListView getListView();
}
