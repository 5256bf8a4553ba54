package com.tencent.qt.sns.activity.info;

import java.util.ArrayList;
import java.util.List;

/**
 * Paging state of a list loaded page by page: the page number reached, the page size, the
 * total count, a state number the loader keeps with it, and the items loaded so far.
 */
public class Page<T> {
    private int pageNo;
    private int pageSize;
    private int totalCount;
    private int state;
    private List<T> items = new ArrayList<T>();

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        this.items = items;
    }
}
