/*
 * Holds the EmptyListener callback, which ListEmptyView fires when its refresh button is tapped.
 */
package com.tencent.tgp.component.pageable;

public interface IListEmptyView {
	public interface EmptyListener {
		void onRefresh();
	}
}
