/*
 * Adds paging on top of ProtoMessager. An inner PageCounter turns each page request into a send
 * that uses the listener and params stored by requestFirstPage. encodeParams encodes those stored
 * params with the counter's current index and page size. After decodeResult, the total and
 * increment that the subclass set during decoding move the counter. When autoLoadNext is on, the
 * next page is sent from inside decode while rows remain.
 */
package com.tencent.qtcf.protomessager;

import java.io.IOException;

public abstract class ProtoPagedMessager<PARAM, RESULT, STATUS> extends ProtoMessager<PARAM, RESULT, STATUS> {

    private PageCounter pageCounter;
    private OnProtoMessagerListener<RESULT, STATUS> pageListener;
    private PARAM[] pageParams;

    /**
     * Filled by the subclass through setTotal during decodeResult and copied into the counter on
     * each decode.
     */
    private int total;
    /**
     * Rows received in the last page. It is reset to 0 after each send, so a decode that never
     * sets it leaves the cursor where it is.
     */
    private int increment;
    private boolean autoLoadNext;

    public int getTotal() {
        return total;
    }

    protected void setTotal(int total) {
        this.total = total;
    }

    public int getIncrement() {
        return increment;
    }

    protected void setIncrement(int increment) {
        this.increment = increment;
    }

    public ProtoPagedMessager() {
        // Auto-loading of following pages is on by default.
        this(true);
    }

    public ProtoPagedMessager(boolean next) {
        autoLoadNext = next;

        pageCounter = new PageCounter() {

            @Override
            protected void requestPage(int start, int size) {
                send(pageListener, pageParams);
                // Runs after send returns. A decode that reports no rows therefore stops the
                // cursor and the chain of pages.
                increment = 0;
            }
        };
    }

    public void setPageSize(int size) {
        pageCounter.setPageSize(size);
    }

    protected int getPageSize() {
        return pageCounter.getPageSize();
    }

    protected int getCurrentIndex() {
        return pageCounter.getIndex();
    }

    public int getIndex() {
        return pageCounter.getIndex();
    }

    public void setAutoLoadNext(boolean next) {
        autoLoadNext = next;
    }

    protected void disableAutoLoad() {
        setAutoLoadNext(false);
    }

    public void requestFirstPage(OnProtoMessagerListener<RESULT, STATUS> listener, PARAM... params) {
        pageParams = params;
        pageListener = listener;

        pageCounter.reset();
        pageCounter.performRequest();
    }

    protected abstract byte[] encodePage(int currentIndex, int pageSize, PARAM... params);

    protected abstract RESULT decodeResult(byte[] data) throws IOException;

    @Override
    public final byte[] encodeParams(PARAM... params) {
        // Its argument is ignored in favour of pageParams. The index is read at encode time, so
        // each page is built with the cursor as it stands when sent.
        return encodePage(getCurrentIndex(), getPageSize(), pageParams);
    }

    @Override
    public final RESULT decode(byte[] response) throws IOException {
        RESULT result = decodeResult(response);
        pageCounter.setTotalNumber(getTotal());
        // Example: at index 0 with increment 20 and total 45, the index becomes 20, which is below
        // 45, so the next page goes out.
        if (getIncrement() > 0) {
            pageCounter.increaseIndex(getIncrement());
            if (autoLoadNext) {
                // This runs inside onMessage after requestInFlight was cleared, so the send is not
                // rejected as BUSY. The next page is sent before the current result reaches the
                // listener.
                pageCounter.requestNextPage();
            }
        }
        return result;
    }
}
