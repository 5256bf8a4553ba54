/*
 * Source of item lists: receives context, extras, builder, refresh flag and paging cookie, and
 * reports an ItemListResult through the callback.
 */
package com.tencent.dslist;

import android.content.Context;
import android.os.Bundle;

public interface GetItemListProxy {
    void fetchItemList(final Context context, final Bundle extra, final ItemBuilder itemBuilder, final boolean isRefresh, final Object cookie, final Callback<ItemListResult> callback);
}
