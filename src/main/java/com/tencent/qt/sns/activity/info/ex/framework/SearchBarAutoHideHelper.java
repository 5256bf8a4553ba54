/*
 * Keeps a list view, a header view and that header's position, along with runnables that select
 * either the header row or the row right after it.
 */
package com.tencent.qt.sns.activity.info.ex.framework;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

public class SearchBarAutoHideHelper {
	
	public SearchBarAutoHideHelper(ListView listView, ListViewOnScrollListenerManager scrollListenerManager, View header) {
		this.listView = listView;
		this.headerView = header;
		this.headerIndex = findHeaderIndex(listView, header);
		this.scrollListenerManager = scrollListenerManager;
	}
	
	/**
	 * Needs the header already added and the adapter already set, because ListView wraps its
	 * adapter in HeaderViewListAdapter when headers exist; each header position's view is then
	 * compared by identity. Returns -1 for null arguments, no headers, another adapter type or no
	 * match.
	 */
	private static int findHeaderIndex(ListView listView, View header) {
		int headerIndex = -1;
		if (listView != null && header != null && listView.getHeaderViewsCount() > 0) {
			ListAdapter adapter = listView.getAdapter();
			if (adapter instanceof HeaderViewListAdapter) {
				HeaderViewListAdapter headerViewListAdapter = (HeaderViewListAdapter)adapter;
				int count = headerViewListAdapter.getHeadersCount();
				for (int index = 0; index < count; ++index) {
					View h = headerViewListAdapter.getView(index, null, null);
					if (h == header) {
						return index;
					}
				}
			}
		}
		return headerIndex;
	}

	protected final ListView listView;
	protected final View headerView;
	protected final ListViewOnScrollListenerManager scrollListenerManager;
	protected final int headerIndex;
	
	private Runnable selectHeaderRunnable = new Runnable() {
		public void run() {
			listView.setSelection(headerIndex);
		}
	};
	
	private Runnable selectBelowHeaderRunnable = new Runnable() {
		public void run() {
			listView.setSelection(headerIndex + 1);
		}
	};
}
