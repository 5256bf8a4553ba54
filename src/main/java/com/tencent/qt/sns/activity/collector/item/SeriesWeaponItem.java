/*
 * Binds one weapon tile with its name, category, hero-grade flag, quality styling and picture.
 * Unowned weapons get a half-transparent picture. Tapping opens the weapon's wiki detail page with
 * the source tag "collector".
 */
package com.tencent.qt.sns.activity.collector.item;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.tencent.dslist.BaseItem;
import com.tencent.dslist.ItemMetaData;
import com.tencent.dslist.ViewHolder;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.collector.CollectorCommon;
import com.tencent.qt.sns.activity.collector.pojo.Weapon;
import com.tencent.qt.sns.mobile.battle.MobileBattleUtils;
import com.tencent.qt.sns.mobile.wiki.MobileWeaponWikiDetailActivity;
import com.tencent.qt.sns.mobile.wiki.MobileWikiCommon;

public class SeriesWeaponItem extends BaseItem {

    public SeriesWeaponItem(Context context, Bundle viewParam, Object data, ItemMetaData metaData, int machineType, String machineTypeLabel) {
        super(context, viewParam, data, metaData, machineType, machineTypeLabel);
    }

    @Override
    public void onClick(Context context) {
        MobileWeaponWikiDetailActivity.start(context, ((Weapon)data).getWeaponId(), "collector");
    }

    @Override
    protected void onBindView(ViewHolder holder, int position, int count, boolean isLastItem) {
        Weapon weapon = (Weapon) this.data;
        holder.setText(R.id.title_view, weapon.getWeaponName());
        // The weapon type is an int and is converted to a String before the category-name lookup.
        holder.setText(R.id.count_view, MobileWikiCommon.getWeaponCategoryName(String.valueOf(weapon.getWeaponType())));
        // GONE, not INVISIBLE, so the flag takes up no space on weapons that are not hero grade.
        holder.setVisibility(R.id.hero_flag_view, weapon.isHeroGrade() ? View.VISIBLE : View.GONE);
        bindQualityView(holder,weapon);

        // 未获得的武器图片半透明显示
        holder.findView(R.id.pic_view).setAlpha(weapon.isGet() ? 1 : 0.5f);

        CollectorCommon.getPaddingHelper().applyPadding(holder.getRootView(), position, count);
    }

    /**
     * Looks up the display data for the weapon's quality level and uses it for the picture's
     * display options, the bottom logo and the colors of the top and bottom containers.
     */
    private void bindQualityView(ViewHolder hodler, Weapon weapon){
        CollectorCommon.QualityLevelShowData data = CollectorCommon.getQualityLevelShowData(weapon.getQualityLevel());
        // The picture URL is built from the weapon id, and the display options are built from the
        // quality's warehouse logo resource.
        ImageLoader.getInstance().displayImage(MobileBattleUtils.getWeaponImageUrl(weapon.getWeaponId()), (ImageView) hodler.findView(R.id.pic_view), CollectorCommon.displayOptionsFor(data.warehouseLogoRes));
        hodler.setImageResource(R.id.bottom_cf_logo_view,data.logoRes);
        hodler.setBackgroundColor(R.id.top_container_view, data.getTopBgColor(context));
        hodler.setBackgroundColor(R.id.bottom_container_view, data.getBgColor(context));
    }
}
