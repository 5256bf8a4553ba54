package com.tencent.qt.sns.ui.common.viewpager.headerscroll.tools;

/**
 * The host of pages under a collapsible header; each page registers itself under its index.
 */
public interface ScrollableFragmentListener {
    void registerListener(ScrollableListener listener, int index);

    void unregisterListener(ScrollableListener listener, int index);
}
