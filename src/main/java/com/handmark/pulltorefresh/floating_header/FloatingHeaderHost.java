package com.handmark.pulltorefresh.floating_header;

/**
 * A screen that owns a floating header and hands it to the scroll views that float it.
 */
public interface FloatingHeaderHost {

    /**
     * The header for this scroll view; target tells the caller's purpose and may be null.
     */
    FloatingHeader getFloatingHeader(FloatingHeaderScrollView scrollView, Object target);
}
