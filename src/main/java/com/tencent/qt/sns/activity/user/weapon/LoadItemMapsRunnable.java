package com.tencent.qt.sns.activity.user.weapon;

import com.tencent.qtcf.step.CFContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the item lists of the three types that are not loaded yet, keyed by item code, so the
 * storehouse items can take their categories and tags from them.
 */
class LoadItemMapsRunnable implements Runnable
{
    private final StorehouseActivity activity;

    LoadItemMapsRunnable(StorehouseActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        StoreItemProfile profile = new StoreItemProfile(CFContext.getContext());
        if (this.activity.equipmentItems == null)
            load(profile, StoreItem.Type.EQUIPMENT);
        if (this.activity.roleItems == null)
            load(profile, StoreItem.Type.ROLE);
        if (this.activity.goodsItems == null)
            load(profile, StoreItem.Type.GOODS);
    }

    private void load(StoreItemProfile profile, final StoreItem.Type type)
    {
        // The result is delivered on the main thread, where the maps and the fragments are updated.
        profile.loadWeaponList(type, new StoreItemProfile.WeaponItemResult()
        {
            @Override
            public void onWeaponListLoaded(boolean hasListData, List<StoreItem> items)
            {
                if (!hasListData || items == null)
                    return;
                Map<String, StoreItem> map = new HashMap<>();
                for (StoreItem item : items)
                    map.put(item.code, item);
                if (type == StoreItem.Type.EQUIPMENT)
                    LoadItemMapsRunnable.this.activity.equipmentItems = map;
                else if (type == StoreItem.Type.ROLE)
                    LoadItemMapsRunnable.this.activity.roleItems = map;
                else
                    LoadItemMapsRunnable.this.activity.goodsItems = map;
                LoadItemMapsRunnable.this.activity.updateFragmentItems();
            }
        });
    }
}
