/*
 * Adapts a floating-header pull-to-refresh list to the DSRefreshableAdapterView interface, so
 * callers can drive it without knowing the concrete widget. Most methods forward either to the
 * pull-to-refresh base or to the inner ListView from getRefreshableView, which receives added
 * headers and acts as the header parent. A pull-down gesture calls the listener's onRefreshStart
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

import com.handmark.pulltorefresh.floating_header.FloatingHeaderPullRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.tencent.dslist.DSRefreshableAdapterView;

public class DSFloatingHeaderPullToRefreshListView extends FloatingHeaderPullRefreshListView implements DSRefreshableAdapterView {
    public DSFloatingHeaderPullToRefreshListView(Context context) {
        super(context);
    }

    public DSFloatingHeaderPullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public View getDSView() {
        return this;
    }

    @Override
    public ViewGroup getDSHeaderParentView() {
        return getRefreshableView();
    }


    @Override
    public void setDSAdapter(BaseAdapter adapter) {
        setAdapter(adapter);
    }

    @Override
    public void setOnDSRefreshListener(final OnDSRefreshListener listener) {
        // Replaces any earlier refresh listener. A null listener still installs this wrapper,
        // which then ignores both gestures.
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
        // Passes the current mode in, so the pull-up setting is available to the helper when the
        // pull-down setting changes.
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
        // Headers go on the inner ListView, not on the pull-to-refresh wrapper.
        getRefreshableView().addHeaderView(view);
    }

    @Override
    public void stopDSRefreshing() {
        // Ends the refreshing state of the base view, whichever gesture started it.
        onRefreshComplete();
    }
}
