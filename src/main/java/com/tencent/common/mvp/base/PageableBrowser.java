package com.tencent.common.mvp.base;

/**
 * A browser of a paged model: it hears whether the data is empty and whether there are pages
 * before and after the ones shown.
 */
public interface PageableBrowser {

    void updatePageState(boolean empty, boolean hasPreviousPage, boolean hasNextPage);
}
