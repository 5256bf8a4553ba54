/*
 * Adapts a pull-to-refresh grid that supports headers and footers to the DSRefreshableAdapterView
 * interface. Calls are forwarded to the pull-to-refresh base or to the inner
 * GridViewWithHeaderAndFooter. A pull-down gesture calls onRefreshStart and a pull-up calls
 * onRefreshEnd on the DS listener. Enabling either direction derives the new mode from the current
 * one through DSPullToRefreshModeHelper.
 */
package com.tencent.localdslist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.handmark.pulltorefresh.floating_header.GridViewWithHeaderAndFooter;
import com.handmark.pulltorefresh.floating_header.PullToRefreshHeaderFooterGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.tencent.dslist.DSRefreshableAdapterView;

public class DSPullToRefreshGridView extends PullToRefreshHeaderFooterGridView implements DSRefreshableAdapterView {

    public DSPullToRefreshGridView(Context context) {
        super(context);
    }

    public DSPullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public View getDSView() {
        return this;
    }

    @Override
    public ViewGroup getDSHeaderParentView() {
        // The inner grid is returned as a ViewGroup so it can serve as the header parent. The cast
        // throws at run time if that view is not a ViewGroup.
        return (ViewGroup) getRefreshableView();
    }

    @Override
    public void setDSAdapter(BaseAdapter adapter) {
        setAdapter(adapter);
    }

    @Override
    public void setOnDSRefreshListener(final OnDSRefreshListener listener) {
        // Installing this wrapper replaces any earlier refresh listener. With a null listener,
        // gestures are ignored.
        setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridViewWithHeaderAndFooter>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView) {
                if (listener != null) {
                    listener.onRefreshStart();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView) {
                if (listener != null) {
                    listener.onRefreshEnd();
                }
            }
        });
    }

    @Override
    public void enableDSPullDown(boolean enabled) {
        // The new mode is computed from getMode, so the pull-up setting is handed to the helper
        // along with the pull-down change.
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
        // Headers are added to the inner grid, which accepts them through
        // GridViewWithHeaderAndFooter.
        getRefreshableView().addHeaderView(view);
    }

    @Override
    public void stopDSRefreshing() {
        // Clears the refreshing state, whichever direction started it.
        onRefreshComplete();
    }
}
