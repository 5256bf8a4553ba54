/*
 * Binds warehouse items of a single wealth type into grid cells. The constructor works out the
 * image height and icon margin once, from the screen width and the type. bindView then applies
 * them to a holder only where its layout params differ. It also sets the name, the count or expiry
 * text, the hero or normal colours, and a placeholder logo that ImageLoader replaces with the item
 * image.
 */
package com.tencent.qt.sns.activity.user.weapon;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.common.util.NumberUtils;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.protocol.cf_data_proxy_extra_protos.wealth_types;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.mobile.v3.BattleUtils;
import com.tencent.qt.sns.mobile.v3.item.PCWeaponItem;
import com.tencent.qt.sns.mobile.warehouse.MobileWareHouseViewHolder;
import com.tencent.qt.sns.ui.common.util.ListAdapter;
import com.tencent.qt.sns.utils.TimeUtils;

import java.util.List;

public class MyWareHouseAdapter extends ListAdapter<MobileWareHouseViewHolder, PCWeaponItem> {
    private int itemImageHeight;
    private int itemMargin;
    private Activity activity;
    private int wealthType;

    public MyWareHouseAdapter(Activity activity, int wealthType) {
        this.activity = activity;
        this.wealthType = wealthType;

        // half the screen width minus spacing, scaled to a 350:160 aspect ratio
        itemImageHeight = (int) ((DeviceManager.getScreenWidth(activity) - DeviceManager.dpToPx(activity, 25)) / 2.0f * 160.0f / 350.0f);
        // Role items get no inset around the icon; weapons and items get 5 dp on every side.
        if (wealthType == wealth_types.WEALTH_TYPE_D_JUESE.getValue()) {
            itemMargin = 0;
        } else {
            itemMargin = DeviceManager.dpToPx(activity, 5);
        }
    }

    @Override
    public void setData(List<PCWeaponItem> data) {
        // Existing items are cleared in place before the new list is appended, so setData replaces
        // rather than adds.
        if (this.data != null) {
            this.data.clear();
        }

        addData(data);
    }

    @Override
    public void bindView(MobileWareHouseViewHolder holder, PCWeaponItem data, int position) {
        // A null item keeps its cell's space in the grid but hides its content.
        if (data == null) {
            holder.weaponItemView.setVisibility(View.INVISIBLE);
        } else {
            holder.weaponItemView.setVisibility(View.VISIBLE);

            holder.nameView.setText(data.getName());
            // Clears any click listener left on the bottom container from an earlier bind.
            holder.bottomContainer.setOnClickListener(null);

            holder.countView.setVisibility(View.INVISIBLE);
            // A count above 1 shows the quantity. Otherwise an expire time of 0 means permanent,
            // and any other value is formatted as hours by TimeUtils.
            if (data.getCount() > 1) {
                holder.descView.setText(String.format("共%d个", NumberUtils.getIntValue(data.getCount())));
            } else {
                if (NumberUtils.getLongValue(data.getExpireTime()) == 0) {
                    holder.descView.setText("永久");
                } else
                    holder.descView.setText(TimeUtils.formatHours(NumberUtils.getLongValue(data.getExpireTime())));
            }

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.topContainer.getLayoutParams();
            // The bottom container's top margin is set to the same height, so it starts directly
            // below the image area. Both are written only when the height differs.
            if (layoutParams.height != itemImageHeight) {
                layoutParams.height = itemImageHeight;
                FrameLayout.LayoutParams layoutParamsBottom = (FrameLayout.LayoutParams) holder.bottomContainer.getLayoutParams();
                layoutParamsBottom.topMargin = itemImageHeight;
            }

            FrameLayout.LayoutParams layoutImageViewParams = (FrameLayout.LayoutParams) holder.iconView.getLayoutParams();
            if (layoutImageViewParams.leftMargin != itemMargin) {
                layoutImageViewParams.setMargins(itemMargin, itemMargin, itemMargin, itemMargin);
            }

            // The gray logo is the default placeholder, and only hero items switch to the yellow
            // one.
            int id = R.drawable.cf_ware_house_logo_gray;
            holder.masterLevelView.setVisibility(View.GONE);
            if (data.isHero()) {
                holder.heroLogoView.setVisibility(View.VISIBLE);
                holder.cfLogoView.setImageResource(R.drawable.cf_logo_yellow);
                holder.bottomContainer.setBackgroundColor(activity.getResources().getColor(R.color.mobile_ware_house_bg_yellow));
                holder.topContainer.setBackgroundColor(activity.getResources().getColor(R.color.mobile_ware_house_top_bg_yellow));

                id = R.drawable.cf_ware_house_logo_yellow;
            } else {
                holder.heroLogoView.setVisibility(View.INVISIBLE);
                holder.cfLogoView.setImageResource(R.drawable.cf_logo_gray);
                holder.bottomContainer.setBackgroundColor(activity.getResources().getColor(R.color.mobile_ware_house_bg_gray));
                holder.topContainer.setBackgroundColor(activity.getResources().getColor(R.color.white));
            }

            holder.iconView.setImageResource(id);
            // The image URL is built from the adapter's wealth type and the item code, and the
            // placeholder set above shows until it loads.
            ImageLoader.getInstance().displayImage(BattleUtils.getImageUrl(wealthType, data.getCode()), holder.iconView);
        }
    }
}
