/*
 * Base for fragments whose layout holds a DSRefreshableAdapterView under the id _list_view_.
 * initView wires the widget in a fixed order: empty view, header views, refresh callbacks, then
 * the adapter from buildAdapter. Subclasses fill in the header, empty-view, adapter and refresh
 * hooks.
 */
package com.tencent.dslist;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tencent.dslistframework.R;

import java.util.LinkedHashMap;
import java.util.Map;

abstract public class BaseListFragment extends SmartLoadFragment  {

    protected View contentRootView;
    protected DSRefreshableAdapterView adapterView;
    protected BaseAdapter adapter;

    protected Context getRealContext() {
        return getContext();
    }

    @Override
    protected void onPostInitView() {
    }

    @Override
    protected abstract int getLayoutResId();

    @Override
    protected void initView(View contentRootView) {
        this.contentRootView = contentRootView;
        // The layout named by getLayoutResId must contain this id, and that view must implement
        // DSRefreshableAdapterView.
        this.adapterView = (DSRefreshableAdapterView) contentRootView.findViewById(R.id._list_view_);
        setEmptyView(contentRootView);
        addHeaderViews();
        // The widget's two refresh events map onto two overridable hooks, which do nothing here.
        adapterView.setOnDSRefreshListener(new DSRefreshableAdapterView.OnDSRefreshListener() {
            @Override
            public void onRefreshStart() {
                BaseListFragment.this.onRefreshFromStart();
            }

            @Override
            public void onRefreshEnd() {
                BaseListFragment.this.onRefreshFromEnd();
            }
        });
        // buildAdapter may return null. The result is passed to the widget as is and kept in
        // adapter for notifyDataSetChanged.
        adapter = buildAdapter();
        adapterView.setDSAdapter(adapter);
    }

    protected final void setEmptyView(View contentRootView) {
        View emptyView = buildEmptyView(contentRootView);
        if (emptyView != null) {
            adapterView.setDSEmptyView(emptyView);
        }
    }

    protected View buildEmptyView(View contentRootView) {
        return null;
    }

    protected void addHeaderViews() {
        // Views are added in the map's insertion order, and null entries are skipped.
        LinkedHashMap<String, View> headerViews = buildHeaderViews(adapterView.getDSHeaderParentView());
        if (headerViews != null) {
            for (Map.Entry<String, View> entry : headerViews.entrySet()) {
                if (entry.getValue() != null) {
                    adapterView.addDSHeaderView(entry.getValue());
                }
            }
        }
    }

    @NonNull
    protected LinkedHashMap<String, View> buildHeaderViews(ViewGroup parent) {
        return new LinkedHashMap<>();
    }

    protected abstract BaseAdapter buildAdapter();

    protected void onRefreshFromStart() {
    }

    protected void onRefreshFromEnd() {
    }

    public void notifyDataSetChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
