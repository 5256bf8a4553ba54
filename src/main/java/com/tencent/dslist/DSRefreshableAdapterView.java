/*
 * Contract for a list widget with headers, an empty view and refresh at both ends. The list
 * fragments drive the widget only through this interface.
 */
package com.tencent.dslist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public interface DSRefreshableAdapterView {

    void setOnDSRefreshListener(OnDSRefreshListener listener);

    void enableDSPullDown(boolean enable);

    void enableDSPullUp(boolean enable);

    void stopDSRefreshing();

    ViewGroup getDSHeaderParentView();

    void addDSHeaderView(View view);

    void setDSEmptyView(View view);

    void setDSAdapter(BaseAdapter adapter);

    View getDSView();


    /**
     * BaseItemListFragment treats onRefreshStart as reloading from the start and onRefreshEnd as
     * loading the next page.
     */
    interface OnDSRefreshListener {
        void onRefreshStart();

        void onRefreshEnd();
    }
}
