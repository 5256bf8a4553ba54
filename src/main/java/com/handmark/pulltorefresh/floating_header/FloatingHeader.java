/*
 * Contract for a header that reports its height, follows a scroll offset pushed to
 * updateFloatHeaderScroll, and notifies listeners when its height changes.
 */
package com.handmark.pulltorefresh.floating_header;

public interface FloatingHeader {

    public interface OnHeaderHeightChangedListener {
        void onHeaderHeightChanged();
    }

    void addOnHeaderHeightChangedListener(OnHeaderHeightChangedListener onHeaderHeightChangedListener);

    int getHeaderHeight();

    int getScroll();

    void updateFloatHeaderScroll(int i);
}
