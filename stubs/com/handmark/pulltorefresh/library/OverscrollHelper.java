// Stand-in for the pull-to-refresh library's OverscrollHelper, which is not served by any registry:
// turns a fling's over-scroll past either end of the content into a short showing of the loading layout.
package com.handmark.pulltorefresh.library;



public final class OverscrollHelper {

	public static void overScrollBy(PullToRefreshBase<?> view, int deltaX, int scrollX, int deltaY, int scrollY, boolean isTouchEvent) {
		overScrollBy(view, deltaX, scrollX, deltaY, scrollY, 0, isTouchEvent);
	}

	public static void overScrollBy(PullToRefreshBase<?> view, int deltaX, int scrollX, int deltaY, int scrollY, int scrollRange, boolean isTouchEvent) {
		final int delta, scroll;
		if (view.getPullToRefreshScrollDirection() == PullToRefreshBase.Orientation.HORIZONTAL) {
			delta = deltaX;
			scroll = scrollX;
		} else {
			delta = deltaY;
			scroll = scrollY;
		}

		if (view.isPullToRefreshOverScrollEnabled() && !view.isRefreshing()) {
			final PullToRefreshBase.Mode mode = view.getMode();
			if (mode.permitsPullToRefresh() && !isTouchEvent && delta != 0) {
				final int newScroll = delta + scroll;
				if (newScroll < 0) {
					if (mode.showHeaderLoadingLayout()) {
						if (view.getState() == PullToRefreshBase.State.RESET) {
							view.setState(PullToRefreshBase.State.OVERSCROLLING);
						}
						// Only the new over-scroll is scrolled to here; the library adds the
						// view's current scroll offset to it.
						view.setHeaderScroll(newScroll);
					}
				} else if (newScroll > scrollRange) {
					if (mode.showFooterLoadingLayout()) {
						if (view.getState() == PullToRefreshBase.State.RESET) {
							view.setState(PullToRefreshBase.State.OVERSCROLLING);
						}
						view.setHeaderScroll(newScroll - scrollRange);
					}
				} else if (Math.abs(newScroll) <= 1 || Math.abs(newScroll - scrollRange) <= 1) {
					view.setState(PullToRefreshBase.State.RESET);
				}
			} else if (isTouchEvent && view.getState() == PullToRefreshBase.State.OVERSCROLLING) {
				view.setState(PullToRefreshBase.State.RESET);
			}
		}
	}

}
