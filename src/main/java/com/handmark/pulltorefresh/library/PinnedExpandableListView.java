/*
 * Expandable list that pins a copy of a group's header view over itself while the user scrolls
 * through that group's children. It registers itself as its own scroll listener. onScroll finds
 * the group that owns the row just below the top and compares it with pinnedGroup. The copy is
 * added to this list's parent, not to the list, so its BELOW rule places it only inside a
 * RelativeLayout.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import com.tencent.mvc.R;
import com.tencent.wegame.common.utils.DeviceUtils;

public class PinnedExpandableListView
extends CFExpandableListView
implements AbsListView.OnScrollListener {
	/**
	 * -1 when nothing is pinned. For example, starting from -1, a child row of group 2 just below
	 * the top pins group 2. Scrolling back until a group row sits there gives -1, which hides the
	 * header. An equal group changes nothing.
	 */
	public int pinnedGroup = -1;
	private View headerView;

	public PinnedExpandableListView( Context context) {
		super(context) ;
		super.setOnScrollListener(this) ;
	}

	public PinnedExpandableListView( Context context, AttributeSet attrs) {
		super(context, attrs) ;
		super.setOnScrollListener(this) ;
	}

	public PinnedExpandableListView( Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle) ;
		super.setOnScrollListener(this) ;
	}

	public void onScroll( AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		final int position = view.pointToPosition(0, 0) ;
		if (position == AdapterView.INVALID_POSITION) {
			return ;
		}
		final PinnedExpandableListView listView = (PinnedExpandableListView)view ;

		// group whose child sits just below the top row; -1 when that row is a group header
		long pos = listView.getExpandableListPosition(position + 1) ;
		int group = ExpandableListView.getPackedPositionGroup(pos) ;
		if (ExpandableListView.getPackedPositionChild(pos) < 0) {
			group = -1 ;
		}
		final ViewGroup parent = (ViewGroup)getParent() ;

		if (group < this.pinnedGroup) {
			this.pinnedGroup = group ;
			if (this.headerView != null) {
				this.headerView.setVisibility(View.GONE) ;
			}
		} else if (group > this.pinnedGroup) {
			this.pinnedGroup = group ;

			if (this.headerView != null) parent.removeView(this.headerView) ;
			// A new view is inflated each time, with no convertView, and drawn as expanded.
			this.headerView = getExpandableListAdapter().getGroupView(group, true, null, null) ;
			if (this.headerView != null) {
				this.headerView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Clicking collapses the pinned group. A posted task then re-adds the
						// header as the parent's last child and restores the first visible row
						// captured when this header was created.
						PinnedExpandableListView.this.collapseGroup(PinnedExpandableListView.this.pinnedGroup) ;
						PinnedExpandableListView.this.post(new Runnable() {
							public void run() {
								parent.removeView(headerView) ;
								parent.addView(headerView, createHeaderLayoutParams() ) ;
								setSelection( firstVisibleItem) ;
							}
						}) ;
					}
				}) ;
				// Added as the parent's last child so it draws above the list.
				parent.addView(this.headerView, parent.getChildCount(), createHeaderLayoutParams() ) ;
			}
		}
	}

	public void onScrollStateChanged( AbsListView view, int scrollState) {
	}

	/**
	 * Full width and 45 dp tall, placed below the region bar when this list holds one, otherwise
	 * below the search bar.
	 */
	private ViewGroup.LayoutParams createHeaderLayoutParams() {
		RelativeLayout.LayoutParams params =
				new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtils.dp2px(getContext(), 45.0f)) ;
		params.addRule( RelativeLayout.BELOW, findViewById( R.id.friend_region_bar) ==
				null ? R.id.friend_search_bar : R.id.friend_region_bar) ;
		return params ;
	}
}
