/*
 * Adapts the standard pull-to-refresh list to DSRefreshableAdapterView by forwarding each call to
 * the base view or to its inner ListView. A pull-down gesture calls the listener's onRefreshStart
 * and a pull-up calls onRefreshEnd. Enabling either direction recomputes the mode from the current
 * one through DSPullToRefreshModeHelper.
 */
package com.tencent.localdslist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.dslist.DSRefreshableAdapterView;

public class DSPullToRefreshListView extends PullToRefreshListView implements DSRefreshableAdapterView {
    public DSPullToRefreshListView(Context context) {
        super(context);
    }

    public DSPullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public View getDSView() {
        return this;
    }

    @Override
    public ViewGroup getDSHeaderParentView() {
        // The inner ListView, not the wrapper, is the parent for header views.
        return getRefreshableView();
    }

    @Override
    public void setDSAdapter(BaseAdapter adapter) {
        setAdapter(adapter);
    }

    @Override
    public void setOnDSRefreshListener(final OnDSRefreshListener listener) {
        // Replaces any earlier refresh listener. A null listener installs a wrapper that does
        // nothing on either gesture.
        setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (listener != null) {
                    listener.onRefreshStart();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (listener != null) {
                    listener.onRefreshEnd();
                }
            }
        });
    }

    @Override
    public void enableDSPullDown(boolean enabled) {
        // The current mode goes to the helper, so the pull-up setting is considered when pull-down
        // is toggled.
        setMode(DSPullToRefreshModeHelper.enablePullDown(getMode(), enabled));
    }

    @Override
    public void enableDSPullUp(boolean enable) {
        setMode(DSPullToRefreshModeHelper.enablePullUp(getMode(), enable));
    }

    @Override
    public void setDSEmptyView(View view) {
        setEmptyView(view);
    }

    @Override
    public void addDSHeaderView(View view) {
        getRefreshableView().addHeaderView(view);
    }

    @Override
    public void stopDSRefreshing() {
        // Ends the base view's refreshing state after a refresh started by either gesture.
        onRefreshComplete();
    }
}
