// Stand-in for the pull-to-refresh library's internal EmptyViewMethodAccessor, which is not served
// by any registry: lets the wrapper reach the list's own setEmptyView.
package com.handmark.pulltorefresh.library.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {

	void setEmptyView(View emptyView);

	void setEmptyViewInternal(View emptyView);
}
