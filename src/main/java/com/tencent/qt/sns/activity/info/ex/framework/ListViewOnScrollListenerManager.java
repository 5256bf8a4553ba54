/*
 * Fans each scroll event of one list out to any number of OnScrollListeners, in the order they
 * were added. The constructor installs a single dispatching listener, either directly on an
 * AbsListView or through a pull-to-refresh list's addOnScrollListener. After that,
 * addOnScrollListener only adds to the set, and listeners added later still receive events because
 * the set is read on each event.
 */
package com.tencent.qt.sns.activity.info.ex.framework;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import com.handmark.pulltorefresh.floating_header.FloatingHeaderPullRefreshListView;

import java.util.LinkedHashSet;
import java.util.Set;

public class ListViewOnScrollListenerManager {

	private final AbsListView listView;
	
	/**
	 * LinkedHashSet keeps registration order and ignores a listener added twice; nothing removes
	 * entries.
	 */
	private Set<OnScrollListener> listeners = new LinkedHashSet<OnScrollListener>();
	
	public ListViewOnScrollListenerManager(AbsListView absListView) {
		this.listView = absListView;
		// An AbsListView holds one scroll listener, so this replaces any set earlier, and a later
		// setOnScrollListener call elsewhere would cut the manager off.
		this.listView.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				for (OnScrollListener listener : listeners) {
					listener.onScrollStateChanged(view, scrollState);
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				for (OnScrollListener listener : listeners) {
					listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			}
		});
	}
	
	public ListViewOnScrollListenerManager(FloatingHeaderPullRefreshListView pullRefreshListView) {
		this.listView = pullRefreshListView.getListView();
		pullRefreshListView.addOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				for (OnScrollListener listener : listeners) {
					listener.onScrollStateChanged(view, scrollState);
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				for (OnScrollListener listener : listeners) {
					listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			}
		});
	}
	
	public void addOnScrollListener(OnScrollListener listener) {
		if (listener != null) {
			this.listeners.add(listener);
		}
	}
}
