/*
 * Converts a loaded equipment show into WeaponInfo slots for a WarehouseFragment, stores them in
 * weaponList and redraws through updateWeaponInfo, unless the fragment has since moved to another
 * area.
 */
package com.tencent.qt.sns.activity.user.view;

import com.tencent.qt.sns.activity.user.weapon.StoreWeapon;
import com.tencent.qt.sns.activity.user.weapon.WeaponInfo;
import com.tencent.qt.sns.datacenter.ex.DataLoader;

import java.util.List;

/**
 * Shows the loaded equipment show, as long as the page still shows the area it was loaded for.
 */
class WeaponLoadCallback implements DataLoader.DataListner<List<StoreWeapon>> {
    private final WarehouseFragment fragment;
    private final int areaId;

    WeaponLoadCallback(WarehouseFragment fragment, int areaId) {
        this.fragment = fragment;
        this.areaId = areaId;
    }

    @Override
    public void onResult(DataLoader.ResultType type, List<StoreWeapon> weapons) {
        // Only a final, non-null list replaces what is shown; intermediate results are skipped.
        if (type == DataLoader.ResultType.INTERMEDIATE || weapons == null) {
            return;
        }
        // A battle card now naming area 2 while this load was for area 1 makes the reply stale, so
        // it is dropped; with no battle card the result is still shown.
        if (fragment.battleCard != null && fragment.battleCard.areaId != areaId) {
            return;
        }
        fragment.weaponList = WeaponInfo.fromStoreWeapons(weapons);
        fragment.updateWeaponInfo();
    }
}
