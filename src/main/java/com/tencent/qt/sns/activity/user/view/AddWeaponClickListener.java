package com.tencent.qt.sns.activity.user.view;

import android.view.View;

import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.user.weapon.StorehouseSelectActivity;
import com.tencent.protocol.cf_data_proxy_extra_protos.wealth_types;

/**
 * An add button (or a shown item) of the equipment show opens the item choice for its slot; the
 * fragment reloads the show when the choice was saved.
 */
class AddWeaponClickListener implements View.OnClickListener {
    private final WarehouseFragment fragment;

    AddWeaponClickListener(WarehouseFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The slot of a view: 1 role, 2 main, 3 side, 4 melee, 5 to 7 throwables; 0 for any other
     * view.
     */
    static int slotOf(int viewId) {
        if (viewId == R.id.btn_wepaon_actor_add || viewId == R.id.imageView_weapon_actor) return 1;
        if (viewId == R.id.btn_wepaon_main_add || viewId == R.id.imageView_weapon_main) return 2;
        if (viewId == R.id.btn_wepaon_sub_add || viewId == R.id.imageView_weapon_sub) return 3;
        if (viewId == R.id.btn_wepaon_fight_add || viewId == R.id.imageView_weapon_fight) return 4;
        if (viewId == R.id.btn_wepaon_throw1_add || viewId == R.id.imageView_weapon_throw1) return 5;
        if (viewId == R.id.btn_wepaon_throw2_add || viewId == R.id.imageView_weapon_throw2) return 6;
        if (viewId == R.id.btn_wepaon_throw3_add || viewId == R.id.imageView_weapon_throw3) return 7;
        return 0;
    }

    static void openSlot(WarehouseFragment fragment, int slot) {
        if (slot == 0 || fragment.dataView == null || fragment.battleCard == null || fragment.getActivity() == null) {
            return;
        }
        int type = slot == 1 ? wealth_types.WEALTH_TYPE_D_JUESE.getValue() : wealth_types.WEALTH_TYPE_W_WUQI.getValue();
        StorehouseSelectActivity.start(fragment, type, fragment.dataView.getUUid(), fragment.battleCard.areaId, slot);
    }

    @Override
    public void onClick(View v) {
        openSlot(fragment, slotOf(v.getId()));
    }
}
