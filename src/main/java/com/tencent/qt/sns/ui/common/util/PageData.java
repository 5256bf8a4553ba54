/*
 * Plain holder for one page of results: its items plus total, page number and page size, with no
 * checks or computation.
 */
package com.tencent.qt.sns.ui.common.util;

import java.util.List;

public class PageData<T> {
    private int total;
    private int page;
    private int pageSize;
    private List<T> items;

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
