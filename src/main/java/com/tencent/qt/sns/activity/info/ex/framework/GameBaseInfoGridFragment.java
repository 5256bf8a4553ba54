/*
 * Shows the info feed in a grid that accepts header views, taking clicked items from the adapter
 * and adding each ready view as a grid header.
 */
package com.tencent.qt.sns.activity.info.ex.framework;

import android.view.View;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.floating_header.GridViewWithHeaderAndFooter;
import com.tencent.qt.sns.R;

public class GameBaseInfoGridFragment extends GameBaseInfoFragment<GridViewWithHeaderAndFooter> {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_info_grid;
    }

    @Override
    public Object onAdapterItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked position is passed to the adapter unchanged.
        return adapter.getItemAt(position);
    }

    @Override
    public void onViewReady(View view) {
        listView.getRefreshableView().addHeaderView(view);
    }

}
