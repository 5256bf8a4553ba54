/*
 * When run, reads the items list held by the fragment's StorehouseActivity and passes it to the
 * fragment's setItems on the UI thread.
 */
package com.tencent.qt.sns.activity.user.weapon;

import android.support.v4.app.FragmentActivity;

import java.util.List;

/**
 * Hands a fragment whose views were just made the items its storehouse screen already holds.
 */
class LoadStoreItemsTask implements Runnable
{
    private final StorehouseFragment fragment;

    LoadStoreItemsTask(StorehouseFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void run()
    {
        FragmentActivity activity = this.fragment.getActivity();
        // A detached fragment, or one hosted by another activity, gives no StorehouseActivity, and
        // the task then does nothing.
        if (!(activity instanceof StorehouseActivity))
            return;
        final List<StoreItem> items = ((StorehouseActivity) activity).items;
        // With no items loaded yet, the fragment is left unchanged.
        if (items == null)
            return;
        // The list is read on the calling thread, but setItems is posted to the UI thread, so the
        // task may run on any thread.
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                LoadStoreItemsTask.this.fragment.setItems(items);
            }
        });
    }
}
