/*
 * Fills WeaponViewHolder cells from VoucherWeapon items. It loads the icon with a gray
 * placeholder, shows the name and price, picks a tag from the item's count, and gives every icon
 * one height computed from the screen width.
 */
package com.tencent.qt.sns.cfvoucher;

import android.view.View;
import android.widget.LinearLayout;

import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qtcf.step.CFContext;
import com.tencent.uicomponent.ListAdapterEx;

public class WeaponAdapter extends ListAdapterEx<WeaponViewHolder, VoucherWeapon> {
    // two columns with 25dp spacing, icon aspect ratio 350:160
    private int itemHeight = (int) ((DeviceManager.getScreenWidth(CFContext.getContext())
            - DeviceManager.dpToPx(CFContext.getContext(), 25.0F)) / 2.0F * 160.0F / 350.0F);

    @Override
    public void bindViewHolder(WeaponViewHolder viewHolder, VoucherWeapon item, int i) {
        try {
            TGPImageLoader.displayImage(item.getImageUrl(), viewHolder.iconImage, R.drawable.cf_ware_house_logo_gray);
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
            viewHolder.iconImage.setImageResource(R.drawable.cf_ware_house_logo_gray);
        }
        viewHolder.nameText.setText(item.description);
        viewHolder.priceText.setText(item.label + "火线币");
        // Each branch sets the tag's visibility explicitly, so a recycled cell never keeps the
        // previous item's tag.
        if (item.count == VoucherConstants.typeDefault) {
            viewHolder.tagImage.setImageResource(R.drawable.tag_new_goods);
            viewHolder.tagImage.setVisibility(View.VISIBLE);
        } else if (item.count == VoucherConstants.typeAlternate) {
            viewHolder.tagImage.setImageResource(R.drawable.tag_expire_soon);
            viewHolder.tagImage.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tagImage.setVisibility(View.GONE);
        }

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.iconImage.getLayoutParams();
        // Applies the shared height so all icons line up. Example: on a 1080px screen at 3×
        // density, (1080 − 75) / 2 × 160 / 350 ≈ 229px.
        if (lp.height != itemHeight) {
            lp.height = itemHeight;
        }
    }
}
