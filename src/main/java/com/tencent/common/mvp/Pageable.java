/*
 * Paging contract: refresh, load the next page, and ask whether earlier or later pages exist.
 */
package com.tencent.common.mvp;

public interface Pageable<Page> {

    void refresh();

    void loadMore();

    boolean hasPreviousPage();

    boolean hasNextPage();

}
