/*
 * Optional browser side for empty views: it takes empty and valid flags and reports whether the
 * empty view is showing.
 */
package com.tencent.common.mvp.base;

public interface EmptyBrowser {
    void updateEmptyState(boolean empty, boolean valid);

    boolean isEmptyVisible();
}
