/*
 * Binds one weapon slot of the asset section: a default background image, the weapon name and an
 * add button. setWeaponItem stores the item and refreshes. bindHolder first resets the slot, then
 * shows the add button only when a click listener was given. When an item resolves to a non-empty
 * image URL, it hides the button again and loads that image over the default.
 */
package com.tencent.qt.sns.mobile.v3.viewadapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.tencent.dslist.ViewAdapter;
import com.tencent.dslist.ViewHolder;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.protocol.cf_data_proxy_extra_protos.wealth_types;
import com.tencent.qt.base.share.utils.StringUtil;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.mobile.v3.BattleUtils;
import com.tencent.qt.sns.mobile.v3.item.PCWeaponItem;

public class PCAssetItemViewAdapter extends ViewAdapter {
    private PCWeaponItem weaponItem;
    /**
     * Default background drawable for this slot; only values above zero are applied.
     */
    private int imageResId;
    /**
     * May be null, and that both hides the add button and clears the root click handler.
     */
    private View.OnClickListener clickListener;


    public PCAssetItemViewAdapter(Context context, int imageResId, View.OnClickListener clickListener) {
        super(context, R.layout.layout_asset_weapon_item);
        this.imageResId = imageResId;
        this.clickListener = clickListener;
    }

    public void setWeaponItem(PCWeaponItem weaponItem) {
        this.weaponItem = weaponItem;
        refresh();
    }

    @Override
    protected void bindHolder(ViewHolder holder, boolean changed) {
        ImageView iv_weapon = (ImageView)holder.findView(R.id.iv_weapon);
        if(imageResId>0){
            iv_weapon.setImageResource(imageResId);
        }
        // The name is cleared first so that a reused view shows no stale name when weaponItem is
        // null.
        holder.setText(R.id.tv_name, "");
        holder.setVisibility(R.id.btn_wepaon_actor_add, clickListener != null ? View.VISIBLE : View.GONE);
        if (weaponItem != null) {
            // The image URL is built from the weapon wealth type and the item's code; an empty
            // result keeps the default image and the add button.
            String url=BattleUtils.getImageUrl(wealth_types.WEALTH_TYPE_W_WUQI.getValue(),weaponItem.getCode());
            if(!TextUtils.isEmpty(url)){
                holder.setVisibility(R.id.btn_wepaon_actor_add, View.GONE);
                ImageLoader.getInstance().displayImage(url,iv_weapon);
            }
            holder.setText(R.id.tv_name, StringUtil.nullToEmpty(weaponItem.getName()));
        }
        // Passing null here removes any click handler set by an earlier bind.
        holder.getRootView().setOnClickListener(clickListener);
    }
}
