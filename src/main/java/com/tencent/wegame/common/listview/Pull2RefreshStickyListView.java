/*
 * Adapts a StickyListHeadersListView to the pull-to-refresh base. The list can be pulled down from
 * the top and up from the bottom, and it also loads the next page while scrolling. The base class
 * asks isReadyForPullStart, isReadyForPullEnd and isListCountChange when a pull may begin. These
 * read the inner wrapped list's positions and the adapter count. Scroll events from the auto-load
 * list call autoPullUpToRefresh whenever the mode shows the footer.
 */
package com.tencent.wegame.common.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.handmark.pulltorefresh.IAdapterView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class Pull2RefreshStickyListView extends PullToRefreshBase<StickyListHeadersListView> implements IAdapterView {

  public Pull2RefreshStickyListView(Context context) {
    super(context);
  }

  public Pull2RefreshStickyListView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public Pull2RefreshStickyListView(Context context, Mode mode) {
    super(context, mode);
  }

  public Pull2RefreshStickyListView(Context context, Mode mode, AnimationStyle animStyle) {
    super(context, mode, animStyle);
  }

  @Override
  public Orientation getPullToRefreshScrollDirection() {
    return Orientation.VERTICAL;
  }

  @Override
  protected StickyListHeadersListView createRefreshableView(Context context, AttributeSet attrs) {
    // The auto-load list forwards its scroll events to this listener.
    final AutoLoadStickyListHeadersListView listview = new AutoLoadStickyListHeadersListView(context, attrs);
    listview.setOnAutoLoadScrollListener(new AbsListView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Called on every onScroll callback, whatever the visible positions are.
        if (isSupportAutoLoadNextPage()) {
          autoPullUpToRefresh();
        }
      }
    });
    return listview;
  }

  @Override
  protected boolean isReadyForPullEnd() {
    ListAdapter wrappedAdapter = getRefreshableView().getWrappedList().getAdapter();
    // Ready only once the last adapter row is laid out: first visible 5 plus 10 children gives 15,
    // which is at least 15 rows, so true. A null adapter counts as 0 rows.
    boolean result = getRefreshableView().getWrappedList().getFirstVisiblePosition() + getRefreshableView().getWrappedList().getChildCount() >= (wrappedAdapter == null ? 0 : wrappedAdapter.getCount());
    if (result) {
      // Even then the last child must end within the list's height; with no children at all the
      // result is false.
      View lastVisibleChild = getRefreshableView().getWrappedList().getChildAt(getRefreshableView().getWrappedList().getChildCount() - 1);
      if (lastVisibleChild != null) {
        result = lastVisibleChild.getBottom() <= getRefreshableView().getWrappedList().getHeight();
      } else {
        result = false;
      }
    }
    return result;
  }

  @Override
  protected boolean isReadyForPullStart() {
    boolean result = false;
    ListAdapter adapter = getRefreshableView().getAdapter();
    // Special case for an empty list that shows only header views: ready only if the top child and
    // its first child both sit at top 0.
    if ((adapter == null || adapter.isEmpty()) && getRefreshableView().getHeaderViewsCount() > 0 && getRefreshableView().getChildCount() > 0) {
      View topChild = getRefreshableView().getChildAt(0);
      if (topChild.getTop() != 0) {
        return result;
      }
      if (topChild instanceof ViewGroup && ((ViewGroup) topChild).getChildCount() > 0) {
        // A top child that is not a ViewGroup, or has no children, falls through to
        // isFirstItemVisible.
        return ((ViewGroup) topChild).getChildAt(0).getTop() == 0;
      }
    }
    result = isFirstItemVisible();
    return result;
  }

  /**
   * Adapter count seen at the previous isListCountChange call; starts at 0.
   */
  private int lastListCount;

  @Override
  protected boolean isListCountChange() {
    boolean result = false;
    if (getRefreshableView() != null) {
      ListAdapter adapter = getRefreshableView().getAdapter();
      if (adapter != null) {
        result = lastListCount != adapter.getCount();
        lastListCount = adapter.getCount();
      }
    }
    return result;
  }

  /**
   * The next page loads by itself only while the mode shows the footer, i.e. while there is a next
   * page to pull up for.
   */
  protected boolean isSupportAutoLoadNextPage() {
    return getMode().showFooterLoadingLayout();
  }

  public ListAdapter getAdapter() {
    return getRefreshableView().getAdapter();
  }

  @Override
  public void setAdapter(ListAdapter adapter) {
    // The adapter must also implement StickyListHeadersAdapter, or the cast throws
    // ClassCastException.
    getRefreshableView().setAdapter((StickyListHeadersAdapter) adapter);
  }

  @Override
  public AbsListView getListView() {
    return getRefreshableView().getWrappedList();
  }

  private boolean isFirstItemVisible() {
    final ListAdapter adapter = getRefreshableView().getAdapter();

    // A missing or empty adapter always counts as scrolled to the top.
    if (null == adapter || adapter.isEmpty()) {
      return true;
    } else {
      // Positions 0 and 1 both count as the start; the first child's top is compared with the
      // inner list's own top offset in its parent.
      if (getRefreshableView().getFirstVisiblePosition() <= 1) {
        View firstVisibleChild = getRefreshableView().getWrappedList().getChildAt(0);

        if (firstVisibleChild != null) {
          return firstVisibleChild.getTop() >= getRefreshableView().getWrappedList().getTop();
        }
      } else {
        return false;
      }
    }
    return false;
  }

  /**
   * resId must name a color resource, which is resolved to a color value; nothing happens without
   * a header layout.
   */
  public void setHeaderBackground(int resId) {
    LoadingLayout headerLayout = getHeaderLayout();
    if (headerLayout != null) {
      headerLayout.setBackgroundColor(getResources().getColor(resId));
    }
  }
}
