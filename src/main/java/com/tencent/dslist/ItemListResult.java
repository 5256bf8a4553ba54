/*
 * One page of loaded items, whether more exist, a message, and an opaque extra; null or empty
 * messages keep "".
 */
package com.tencent.dslist;

import android.text.TextUtils;

import java.util.List;

public class ItemListResult {

    public List<BaseItem> items;
    public boolean hasMore;
    public String message = "";
    public Object extra;

    public ItemListResult() {
    }

    public ItemListResult(final String message) {
        if (!TextUtils.isEmpty(message)) {
            this.message = message;
        }
    }

}
