/*
 * Shows a player's asset section with two point balances, one role slot and five weapon slots. The
 * setters store cfPoint, gpPoint or the weapon map and refresh. bindHolder fills in the points and
 * binds the role image from the map entry at baseWeaponIndex. It then attaches a new
 * PCAssetItemViewAdapter to each weapon view, using keys baseWeaponIndex+1 through +5. Clicks pass
 * through itemClickListener, which reads the slot index from the clicked view's tag and reports it
 * to the AssetLisener along with a wealth type.
 */
package com.tencent.qt.sns.mobile.v3.viewadapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.tencent.common.util.NumberUtils;
import com.tencent.dslist.ViewHolder;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.protocol.cf_data_proxy_extra_protos.wealth_types;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.mobile.v3.BattleUtils;
import com.tencent.qt.sns.mobile.v3.item.PCWeaponItem;

import java.util.HashMap;

public class PCAssetSectionViewAdapter extends BaseSectionViewAdapter {
    /**
     * Map key and tag value of the role slot; weapon slots use the next five keys. It is static,
     * so its value is shared by every instance.
     */
    private static int baseWeaponIndex = 1;
    private static final int[] WEAPON_VIEW_IDS = new int[]{
            R.id.weapon_1_view, R.id.weapon_2_view, R.id.weapon_3_view, R.id.weapon_4_view, R.id.weapon_5_view
    };

    /**
     * Default background for each weapon slot, matched by position to WEAPON_VIEW_IDS, so both
     * arrays must keep the same length.
     */
    private static final int[] WEAPON_BG_IDS = new int[]{
            R.drawable.pc_asset_weapon_defaul_bg_1, R.drawable.pc_asset_weapon_defaul_bg_2,
            R.drawable.pc_asset_weapon_defaul_bg_3, R.drawable.pc_asset_weapon_defaul_bg_4,
            R.drawable.pc_asset_weapon_defaul_bg_5
    };

    private long cfPoint;
    private int gpPoint;

    /**
     * setWeaponItems swaps a null map for an empty one, so the get and size calls in bindHolder
     * have a map to work on.
     */
    public HashMap<Integer, PCWeaponItem> weaponItems = new HashMap<>();

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the slot key, with baseWeaponIndex given as the default; for example, tag
            // 3 is the second weapon slot and is reported with the weapon type and index 3, while
            // the role key is reported with the role type.
            int index = NumberUtils.getIntValueOr((Integer) v.getTag(), baseWeaponIndex);
            int type = wealth_types.WEALTH_TYPE_W_WUQI.getValue();
            if (index == baseWeaponIndex) {
                type = wealth_types.WEALTH_TYPE_D_JUESE.getValue();
            }
            // Without a listener the click is ignored.
            if (listener != null) listener.onAssetClick(type, index);
        }
    };
    private AssetLisener listener;
    private boolean editable;

    public PCAssetSectionViewAdapter(Context context, boolean editable, View.OnClickListener footerClickListener, AssetLisener listener) {
        super(context, "资产", R.layout.layout_pc_asset_section_title_extra, R.layout.layout_pc_asset_section_body,
                "查看我的仓库", footerClickListener);
        this.listener = listener;
        this.editable = editable;
    }

    public void setCfPoint(long cfPoint) {
        this.cfPoint = cfPoint;
        refresh();
    }

    public void setGpPoint(int gpPoint) {
        this.gpPoint = gpPoint;
        refresh();
    }

    public void setWeaponItems(HashMap<Integer, PCWeaponItem> weaponItems) {
        this.weaponItems = weaponItems == null ? new HashMap<Integer, PCWeaponItem>() : weaponItems;
        refresh();
    }

    @Override
    protected void bindHolder(ViewHolder holder, boolean changed) {
        super.bindHolder(holder, changed);

        holder.setText(R.id.tv_cf_point, NumberUtils.longToString(cfPoint));
        holder.setText(R.id.tv_gp_point, NumberUtils.integerToString(gpPoint));
        // The footer link to the warehouse appears only in editable mode.
        holder.setVisibility(getFooterContainerId(), editable ? View.VISIBLE : View.GONE);
        // The root view always reports the role slot, whether or not the section is editable, so a
        // tap outside the weapon views is treated as a role click.
        holder.getRootView().setOnClickListener(itemClickListener);
        holder.getRootView().setTag(baseWeaponIndex);

        ImageView iv_role = (ImageView) holder.findView(R.id.iv_role);
        PCWeaponItem pc = weaponItems.get(baseWeaponIndex);
        holder.setVisibility(R.id.btn_wepaon_actor_add, editable ? View.VISIBLE : View.GONE);
        // The default role image and the add-button state are set before loading, so a missing
        // role entry does not keep an image from an earlier bind.
        holder.setImageResource(R.id.iv_role, R.drawable.pc_asset_role_defaul_bg);
        if (null != pc) {
            String url = BattleUtils.getImageUrl(wealth_types.WEALTH_TYPE_D_JUESE.getValue(), pc.getCode());
            // A non-empty extra_info overrides the URL built from the role code.
            if (!TextUtils.isEmpty(pc.getExtra_info())) url = pc.getExtra_info();
            if (!TextUtils.isEmpty(url)) {
                holder.setVisibility(R.id.btn_wepaon_actor_add, View.GONE);
                ImageLoader.getInstance().displayImage(url, iv_role);
            }
        }

        // Weapon slots react to clicks only in editable mode; otherwise their adapters get a null
        // listener and hide their add buttons.
        View.OnClickListener clickListener = editable ? itemClickListener : null;
        for (int i = 0; i < WEAPON_VIEW_IDS.length; i++) {
            View view = holder.findView(WEAPON_VIEW_IDS[i]);
            // Tags run from baseWeaponIndex+1 to +5, which is 2 to 6 with the default index 1.
            view.setTag(baseWeaponIndex + i + 1);
            // A new item adapter is created on every bind and attached to the existing slot view.
            PCAssetItemViewAdapter pcAssetItemViewAdapter = new PCAssetItemViewAdapter(context, WEAPON_BG_IDS[i], clickListener);
            // With an empty map setWeaponItem is skipped and slots keep only their default
            // background; with a non-empty map, a missing key passes null, which also leaves the
            // default.
            if(weaponItems.size()>0){
                pcAssetItemViewAdapter.setWeaponItem(weaponItems.get(baseWeaponIndex + i + 1));
            }
            pcAssetItemViewAdapter.attach(view);
        }

    }

    /**
     * Receives the wealth type and slot index picked in this section.
     */
    public interface AssetLisener {
        public void onAssetClick(int wealthType, int wealthIdx);
    }
}
