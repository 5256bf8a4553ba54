/*
 * Keeps two listener slots and registers a single dispatcher with the parent once, in the
 * constructor. The setters only change the slots, so either can be replaced or cleared with null
 * at any time without touching the parent's listener.
 */
package com.tencent.wegame.common.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * StickyListHeadersListView with a second scroll listener for loading the next page by itself.
 * A caller's setOnScrollListener does not replace it: every scroll callback goes to the auto-load
 * listener first, then to the caller's.
 */
public class AutoLoadStickyListHeadersListView extends StickyListHeadersListView {

  private AbsListView.OnScrollListener autoLoadScrollListener;

  private AbsListView.OnScrollListener onScrollListener;

  public AutoLoadStickyListHeadersListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Calls super, not this class's override, which would only store the dispatcher in the
    // caller's slot and leave the parent with no listener.
    super.setOnScrollListener(new AbsListView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (autoLoadScrollListener != null) {
          autoLoadScrollListener.onScrollStateChanged(view, scrollState);
        }
        if (onScrollListener != null) {
          onScrollListener.onScrollStateChanged(view, scrollState);
        }
      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (autoLoadScrollListener != null) {
          autoLoadScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        if (onScrollListener != null) {
          onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
      }
    });
  }

  public void setOnAutoLoadScrollListener(AbsListView.OnScrollListener listener) {
    autoLoadScrollListener = listener;
  }

  @Override
  public void setOnScrollListener(AbsListView.OnScrollListener listener) {
    // Only stores the listener; the dispatcher installed in the constructor calls it after the
    // auto-load one, and null stops the calls.
    onScrollListener = listener;
  }
}
