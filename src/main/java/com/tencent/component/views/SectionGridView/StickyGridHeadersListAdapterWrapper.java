/*
 * Adapts a plain ListAdapter to the sectioned contract with no sections. Item calls pass straight
 * to the wrapped adapter, and header calls return null or zero. Observer registrations are counted
 * so that one inner listener sits on the wrapped adapter only while this wrapper has observers of
 * its own.
 */
package com.tencent.component.views.SectionGridView;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

public class StickyGridHeadersListAdapterWrapper extends BaseAdapter implements StickyGridHeadersBaseAdapter {

	private ListAdapter adapter;
	/**
	 * Observers currently registered here; the inner listener is attached when this goes from 0 to
	 * 1 and detached when it returns to 0.
	 */
	private int observerCount;

	/**
	 * Change notifications from the wrapped adapter are forwarded while this wrapper has
	 * observers, so they refresh too. A null adapter counts as empty.
	 */
	public StickyGridHeadersListAdapterWrapper(ListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		super.registerDataSetObserver(observer);
		// Post-increment, so only the registration that finds the count at 0 hooks the inner
		// listener, which is therefore added once however many observers join.
		if (observerCount++ == 0 && adapter != null) {
			adapter.registerDataSetObserver(dataSetObserver);
		}
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		super.unregisterDataSetObserver(observer);
		// Pre-decrement, so the inner listener is removed only when the last observer leaves.
		if (--observerCount == 0 && adapter != null) {
			adapter.unregisterDataSetObserver(dataSetObserver);
		}
	}

	/**
	 * Relays the wrapped adapter's change and invalidation events to this wrapper's own observers.
	 */
	private DataSetObserver dataSetObserver = new DataSetObserver() {

		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
		}
	};

	public int getCount() {
		return adapter == null ? 0 : adapter.getCount();
	}

	public Object getItem(int position) {
		return adapter == null ? null : adapter.getItem(position);
	}

	public long getItemId(int position) {
		return adapter.getItemId(position);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return adapter.getView(position, convertView, parent);
	}

	public View getHeaderView(int section, View convertView, ViewGroup parent) {
		return null;
	}

	public int getItemViewType(int position) {
		return adapter.getItemViewType(position);
	}

	public int getViewTypeCount() {
		return adapter == null ? 1 : adapter.getViewTypeCount();
	}

	/**
	 * Reports zero sections and zero items per header, because a plain list carries no section
	 * data.
	 */
	public int getNumberOfSections() {
		return 0;
	}

	public int getCountForHeader(int section) {
		return 0;
	}

	public boolean hasStableIds() {
		return adapter.hasStableIds();
	}
}
