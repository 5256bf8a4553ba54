/*
 * Receives the storehouse item load for StorehouseActivity; loaded data is stored in the
 * activity's items and pushed to the fragments through updateFragmentItems.
 */
package com.tencent.qt.sns.activity.user.weapon;

import com.tencent.qt.sns.datacenter.ex.DataLoader;

import java.util.List;

/**
 * Hands the loaded storehouse items to the fragments; a failed load marks them as failed.
 */
class StoreLoadCallback implements DataLoader.DataListner<Object>
{
    private final StorehouseActivity activity;

    StoreLoadCallback(StorehouseActivity activity)
    {
        this.activity = activity;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onResult(DataLoader.ResultType type, Object data)
    {
        if (type == DataLoader.ResultType.LOAD_ERROR)
        {
            // On error items keeps its previous value; the fragments are notified, then updated
            // with that old list.
            this.activity.notifyFragments();
            this.activity.updateFragmentItems();
            return;
        }
        // Null data changes nothing; any non-null data is cast, unchecked, to a list of StoreItem.
        if (data != null)
        {
            this.activity.items = (List<StoreItem>) data;
            this.activity.updateFragmentItems();
        }
    }
}
