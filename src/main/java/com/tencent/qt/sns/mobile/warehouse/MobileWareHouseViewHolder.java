/*
 * Fields name the views of one warehouse card by id within layout_warehouse_weapon_item, through
 * the ContentView and InjectView annotations, for the adapter to fill.
 */
package com.tencent.qt.sns.mobile.warehouse;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qt.sns.R;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectView;

@ContentView(layoutId = R.layout.layout_warehouse_weapon_item)
public class MobileWareHouseViewHolder extends BaseViewHolder {

    @InjectView(viewId = R.id.tv_name)
    public TextView nameView;

    @InjectView(viewId = R.id.tv_desc)
    public TextView descView;

    /**
     * Shown only for items held in more than one copy.
     */
    @InjectView(viewId = R.id.tv_all)
    public TextView countView;

    /**
     * Opens the copy list when the item has several copies; otherwise the adapter clears its
     * listener.
     */
    @InjectView(viewId = R.id.bottom_container)
    public View bottomContainer;

    @InjectView(viewId = R.id.iv_icon)
    public ImageView iconView;

    @InjectView(viewId = R.id.iv_master_level)
    public ImageView masterLevelView;

    @InjectView(viewId = R.id.iv_hero_logo)
    public ImageView heroLogoView;

    @InjectView(viewId = R.id.iv_cf_logo)
    public ImageView cfLogoView;

    /**
     * Gets the adapter's computed card height and opens the item's wiki page on click.
     */
    @InjectView(viewId = R.id.top_container)
    public View topContainer;

    /**
     * Made invisible for a null item.
     */
    @InjectView(viewId = R.id.mobile_weapon_item)
    public View weaponItemView;

}
