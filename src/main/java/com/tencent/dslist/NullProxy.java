/*
 * A GetItemListProxy that does nothing: fetchItemList never invokes the callback, so no result or
 * failure is reported.
 */
package com.tencent.dslist;

import android.content.Context;
import android.os.Bundle;

public class NullProxy implements GetItemListProxy {
    @Override
    public void fetchItemList(final Context context, final Bundle extra, final ItemBuilder itemBuilder, final boolean isRefresh, final Object cookie, final Callback<ItemListResult> callback) {
    }
}
