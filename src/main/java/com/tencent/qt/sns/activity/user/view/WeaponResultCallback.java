/*
 * Stores the equipment show reloaded after a slot change into the WarehouseFragment's weaponList
 * as WeaponInfo slots and redraws it through updateWeaponInfo, whatever area the reply is for.
 */
package com.tencent.qt.sns.activity.user.view;

import com.tencent.qt.sns.activity.user.weapon.StoreWeapon;
import com.tencent.qt.sns.activity.user.weapon.WeaponInfo;
import com.tencent.qt.sns.datacenter.ex.DataLoader;

import java.util.List;

/**
 * Shows the equipment show as reloaded after the user changed a slot.
 */
class WeaponResultCallback implements DataLoader.DataListner<List<StoreWeapon>> {
    private final WarehouseFragment fragment;

    WeaponResultCallback(WarehouseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(DataLoader.ResultType type, List<StoreWeapon> weapons) {
        // Only a final, non-null reply changes the screen; intermediate results are ignored.
        if (type == DataLoader.ResultType.INTERMEDIATE || weapons == null) {
            return;
        }
        fragment.weaponList = WeaponInfo.fromStoreWeapons(weapons);
        fragment.updateWeaponInfo();
    }
}
