/*
 * Holds the icon, name, price and tag views of one grid cell; they are injected from
 * listitem_voucher_weapon, and WeaponAdapter fills them.
 */
package com.tencent.qt.sns.cfvoucher;

import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.common.util.inject.ContentView;
import com.tencent.common.util.inject.InjectView;
import com.tencent.qt.sns.R;
import com.tencent.uicomponent.BaseViewHolder;

@ContentView(value = R.layout.listitem_voucher_weapon)
public class WeaponViewHolder extends BaseViewHolder {
    @InjectView(value = R.id.iv_icon)
    public ImageView iconImage;
    @InjectView(value = R.id.tv_name)
    public TextView nameText;
    @InjectView(value = R.id.tv_price)
    public TextView priceText;
    @InjectView(value = R.id.iv_tag)
    public ImageView tagImage;
}
