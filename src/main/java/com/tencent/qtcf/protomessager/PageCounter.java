/*
 * Keeps a paging cursor for a subclass's requestPage. reset zeroes the cursor and total, and
 * performRequest asks for a page starting at the cursor. After each response the caller advances
 * the cursor by the rows it received and records the total, so requestNextPage sends only while
 * the cursor is below that total.
 */
package com.tencent.qtcf.protomessager;

import com.tencent.common.log.TLog;

public abstract class PageCounter {

    private int pageSize;// 每页大小
    /**
     * Counts items already received, not pages, because increaseIndex adds row counts.
     */
    private int index; // 当前页游标
    private int totalNumber;// 总数

    public PageCounter() {
        pageSize = 20;// default page size
    }

    public PageCounter(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * 重置内部游标信息 当有新的查询条件时，需要重置内部信息，并调用performRequest发送请求
     */
    public void reset() {
        index = 0;
        totalNumber = 0;
    }

    /**
     * 启动请求，具体请求由子类的requestPage实现
     */
    public void performRequest() {

        TLog.debug("PageCounter", "preformRequest: mIndex=" + index + ", mPageSize=" + pageSize + ", mTotalNumber=" + totalNumber);
        requestPage(index, pageSize);
    }

    /**
     * 设置翻页时页的大小，如果不设置，默认每页20条
     */
    public void setPageSize(int size) {
        pageSize = size;
    }

    public int getPageSize() {
        return pageSize;
    }

    /**
     * 根据返回每页的数量，增加游标
     */
    public void increaseIndex(int count) {
        TLog.debug("PageCounter", "increaseIndex: current index=" + index + ", will increase by "+ count);
        index += count;
    }

    /**
     * 根据返回的数据设置当前查询信息总的条数
     */
    public void setTotalNumber(int count) {
        TLog.debug("PageCounter", "setTotalNumber:  totalNumber=" + count);
        totalNumber = count;
    }

    public int getIndex() {
        return index;
    }

    /**
     * 请求下一页数据
     *
     * @return true: 有下一页，并启动请求 false： 没有下一页数据
     */
    public boolean requestNextPage() {
        // Example: total 45 with pages of 20, 20 and 5 moves the index to 20, 40 and then 45. At
        // 45 the check fails and no request is sent. Right after reset, with the total still 0,
        // this returns false.
        if (index < totalNumber) {
            performRequest();
            return true;
        } else {
            return false;
        }
    }

    protected abstract void requestPage(int start, int number);

}
