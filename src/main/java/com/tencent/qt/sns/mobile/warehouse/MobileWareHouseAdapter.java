/*
 * Turns warehouse items from two game proxy protocols into cards for a list. Each protocol item is
 * wrapped in a WealthItem whose constructor records its source as 1 or 2. bindView routes on that
 * source to one of two bind methods that fill the same view holder. The constructor fixes the
 * card's top height and icon margin once, from the screen width and wealth type, and both bind
 * paths apply them. Tapping a card opens the item's wiki page, or, when several copies are held, a
 * screen listing the copies.
 */
package com.tencent.qt.sns.mobile.warehouse;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.common.mta.MtaHelper;
import com.tencent.common.util.ByteStringUtils;
import com.tencent.common.util.NumberUtils;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.protocol.cfm_game_proxy_protos.ItemInfo;
import com.tencent.protocol.cfm_game_proxy_protos.wealth_type;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.mobile.battle.MobileBattleUtils;
import com.tencent.qt.sns.mobile.wiki.MobileWeaponWikiDetailActivity;
import com.tencent.qt.sns.mobile.wiki.MobileWikiItemDetailActivity;
import com.tencent.qt.sns.ui.common.util.ListAdapter;
import com.tencent.qt.sns.utils.TimeUtils;

import java.util.List;

public class MobileWareHouseAdapter extends ListAdapter<MobileWareHouseViewHolder, MobileWareHouseAdapter.WealthItem> {
    /**
     * Pixel height of each card's top container, computed once in the constructor.
     */
    private int itemHeight;
    private Activity activity;
    /**
     * Wealth category of the whole list. It picks weapon or tool image URLs and the wiki page
     * opened on click.
     */
    private int wealthType;
    /**
     * Icon margin in pixels: 0 for role lists, 5dp for every other wealth type.
     */
    private int itemMargin;

    public MobileWareHouseAdapter(Activity activity, int wealthType) {
        this.activity = activity;
        this.wealthType = wealthType;
        // Half of the screen width left after 25dp is taken off; for a 1080px screen with 25dp at
        // 75px, that is (1080 - 75) / 2 = 502.5.
        float itemWidth = (DeviceManager.getScreenWidth(activity) - DeviceManager.dpToPx(activity, 25)) / 2.0F;
        // Keeps a 160:350 ratio to that width and truncates it: 502.5 * 160 / 350 = 229.7, stored
        // as 229.
        itemHeight = (int) (itemWidth * 160 / 350);
        if (wealthType == wealth_type.ROLE_TYPE.getValue()) {
            itemMargin = 0;
        } else {
            itemMargin = DeviceManager.dpToPx(activity, 5);
        }
    }

    @Override
    public void setData(List<WealthItem> data) {
        // Clears the held list before appending, so a call replaces the content instead of adding
        // to it.
        if (this.data != null) this.data.clear();
        addData(data);
    }

    @Override
    public void bindView(MobileWareHouseViewHolder holder, final WealthItem item, int position) {
        // The value set by the WealthItem constructor picks the bind path. With no default branch,
        // any other value leaves the recycled holder untouched.
        switch (item.sourceType) {
            case 1:
                bindInfoItem(holder, item);
                break;
            case 2:
                bindWarehouseItem(holder, item);
                break;
        }
    }

    /**
     * Binds a first-protocol item, which also carries hero, master level and component fields.
     */
    private void bindInfoItem(MobileWareHouseViewHolder holder, final WealthItem item) {
        if (item == null) {
            holder.weaponItemView.setVisibility(View.INVISIBLE);
        } else {
            holder.weaponItemView.setVisibility(View.VISIBLE);

            holder.nameView.setText(item.itemName);
            // With more than one copy, the count badge shows and the bottom strip opens the copy
            // list; the description reads 共N件, so three copies show 共3件.
            if (item.count > 1) {
                holder.countView.setVisibility(View.VISIBLE);
                holder.bottomContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobileWareHouseDetailActivity.start(activity, item.itemId, item.count, item.itemName);
                    }
                });
                holder.descView.setText(String.format("共%d件", item.count));
            } else {
                // Holders are recycled, so the listener left by an earlier multi-copy item must be
                // removed here, or a single item would still open the copy list.
                holder.bottomContainer.setOnClickListener(null);
                holder.countView.setVisibility(View.INVISIBLE);

                // For a single copy, the text is picked in this order: component progress when a
                // total is known (3 of 10 shows 3/10件), then a component count above one, then 永久
                // when expireTime is 0, then the formatted expiry.
                if (item.totalComponentNum > 0) {
                    holder.descView.setText(String.format("%d/%d件", item.componentNum, item.totalComponentNum));
                } else if (item.componentNum > 1) {
                    holder.descView.setText(String.format("共%d个", item.componentNum));
                } else if (item.expireTime == 0) {
                    holder.descView.setText("永久");
                } else {
                    holder.descView.setText(TimeUtils.formatHours(item.expireTime));
                }
            }

            holder.topContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MtaHelper.traceEvent("手游仓库_查看详情");
                    // A weapon id longer than eight digits loses its last three digits before the
                    // wiki lookup, so 123456789 opens the page for 123456.
                    String itemId = String.valueOf(item.itemId);
                    if (!TextUtils.isEmpty(itemId)) {
                        if (wealthType == wealth_type.WEAPON_TYPE.getValue()) {
                            if (itemId.length() > 8) {
                                itemId = itemId.substring(0, itemId.length() - 3);
                            }
                            MobileWeaponWikiDetailActivity.start(activity, itemId, "仓库");
                        } else {
                            MobileWikiItemDetailActivity.start(activity, itemId, wealthType);
                        }
                    }
                }
            });

            // Params are written only when they differ, so an already sized recycled view skips
            // the write. The bottom container's top margin moves with the height so that it starts
            // where the top part ends.
            FrameLayout.LayoutParams topContainerParams = (FrameLayout.LayoutParams) holder.topContainer.getLayoutParams();
            if (topContainerParams.height != itemHeight) {
                topContainerParams.height = itemHeight;
                ((FrameLayout.LayoutParams) holder.bottomContainer.getLayoutParams()).topMargin = itemHeight;
            }

            // Only the left margin is compared, since all four are always set to the same value.
            FrameLayout.LayoutParams iconViewParams = (FrameLayout.LayoutParams) holder.iconView.getLayoutParams();
            if (iconViewParams.leftMargin != itemMargin) {
                iconViewParams.setMargins(itemMargin, itemMargin, itemMargin, itemMargin);
            }

            if (item.isHeroType == 1) {
                holder.heroLogoView.setVisibility(View.VISIBLE);
            } else {
                holder.heroLogoView.setVisibility(View.INVISIBLE);
            }

            int masterLevel = item.masterLevel;
            // Levels 1 to 5 are resolved at run time to drawables named master_level_1 to
            // master_level_5. The image is set only when getIdentifier returns a positive id.
            if (masterLevel > 0 && masterLevel <= 5) {
                int resId = activity.getResources().getIdentifier(String.format("master_level_%d", masterLevel), "drawable",
                        activity.getPackageName());
                if (resId > 0) {
                    holder.masterLevelView.setVisibility(View.VISIBLE);
                    holder.masterLevelView.setImageResource(resId);
                }
            } else {
                holder.masterLevelView.setVisibility(View.INVISIBLE);
            }
            int iconResId = R.drawable.cf_ware_house_logo_gray;

            // In this protocol, quality 4 is gold and 3 is purple; any other value gets the gray
            // look with a white top. The second protocol uses 5 and 4 for the same looks.
            int qualityLevel = item.quality;
            if (qualityLevel == 4) {   //金色
                holder.cfLogoView.setImageResource(R.drawable.cf_logo_yellow);

                holder.bottomContainer.setBackgroundColor(activity.getResources().getColor(R.color.mobile_ware_house_bg_yellow));
                holder.topContainer.setBackgroundColor(activity.getResources().getColor(R.color.mobile_ware_house_top_bg_yellow));
                iconResId = R.drawable.cf_ware_house_logo_yellow;
            } else if (qualityLevel == 3) {    //紫色
                holder.cfLogoView.setImageResource(R.drawable.cf_logo_purple);

                holder.bottomContainer.setBackgroundColor(activity.getResources().getColor(R.color.mobile_ware_house_bg_purple));
                holder.topContainer.setBackgroundColor(activity.getResources().getColor(R.color.mobile_ware_house_top_bg_purple));
                iconResId = R.drawable.cf_ware_house_logo_purple;
            } else {
                holder.cfLogoView.setImageResource(R.drawable.cf_logo_gray);

                holder.bottomContainer.setBackgroundColor(activity.getResources().getColor(R.color.mobile_ware_house_bg_gray));
                holder.topContainer.setBackgroundColor(activity.getResources().getColor(R.color.white));

                //默认是灰色
            }

            // The quality logo goes on the icon view before the item picture is requested into the
            // same view.
            holder.iconView.setImageResource(iconResId);

            if (wealthType == wealth_type.WEAPON_TYPE.getValue()) {
                ImageLoader.getInstance().displayImage(MobileBattleUtils.getWeaponImageUrl(item.iconId), holder.iconView);
            } else {
                ImageLoader.getInstance().displayImage(MobileBattleUtils.getToolImageUrl(item.iconId), holder.iconView);
            }

        }
    }

    /**
     * Binds a second-protocol item, which has no hero, master level or component data.
     */
    private void bindWarehouseItem(MobileWareHouseViewHolder holder, final WealthItem item) {
        if (item == null) {
            holder.weaponItemView.setVisibility(View.INVISIBLE);
        } else {
            holder.weaponItemView.setVisibility(View.VISIBLE);

            holder.nameView.setText(item.itemName);
            // Copy handling matches bindInfoItem. A single copy shows only 永久 for expireTime 0, or
            // else the formatted expiry.
            if (item.count > 1) {
                holder.countView.setVisibility(View.VISIBLE);
                holder.bottomContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobileWareHouseDetailActivity.start(activity, item.itemId, item.count, item.itemName);
                    }
                });
                holder.descView.setText(String.format("共%d件", item.count));
            } else {
                holder.bottomContainer.setOnClickListener(null);
                holder.countView.setVisibility(View.INVISIBLE);

                if (item.expireTime == 0) {
                    holder.descView.setText("永久");
                } else {
                    holder.descView.setText(TimeUtils.formatHours(item.expireTime));
                }
            }

            FrameLayout.LayoutParams topContainerParams = (FrameLayout.LayoutParams) holder.topContainer.getLayoutParams();
            if (topContainerParams.height != itemHeight) {
                topContainerParams.height = itemHeight;
                ((FrameLayout.LayoutParams) holder.bottomContainer.getLayoutParams()).topMargin = itemHeight;
            }

            FrameLayout.LayoutParams iconViewParams = (FrameLayout.LayoutParams) holder.iconView.getLayoutParams();
            if (iconViewParams.leftMargin != itemMargin) {
                iconViewParams.setMargins(itemMargin, itemMargin, itemMargin, itemMargin);
            }

            // Hidden explicitly, because a recycled holder may still show badges from a
            // first-protocol item.
            holder.heroLogoView.setVisibility(View.INVISIBLE);
            holder.masterLevelView.setVisibility(View.INVISIBLE);

            int iconResId = R.drawable.cf_ware_house_logo_gray;
            // Quality 4 renders purple here but gold in bindInfoItem, because the scales differ by
            // one.
            switch (item.quality) {
                case 5:
                    iconResId = R.drawable.cf_ware_house_logo_yellow;  //金色
                    holder.cfLogoView.setImageResource(R.drawable.cf_logo_yellow);
                    holder.topContainer.setBackgroundColor(activity.getResources().getColor(R.color.mobile_ware_house_top_bg_yellow));
                    holder.bottomContainer.setBackgroundColor(activity.getResources().getColor(R.color.mobile_ware_house_bg_yellow));

                    break;
                case 4:
                    iconResId = R.drawable.cf_ware_house_logo_purple;  //紫色
                    holder.cfLogoView.setImageResource(R.drawable.cf_logo_purple);
                    holder.topContainer.setBackgroundColor(activity.getResources().getColor(R.color.mobile_ware_house_top_bg_purple));
                    holder.bottomContainer.setBackgroundColor(activity.getResources().getColor(R.color.mobile_ware_house_bg_purple));

                    break;
                default: // 2, 3 and the rest: icon, logo and backgrounds are gray
                    iconResId = R.drawable.cf_ware_house_logo_gray;
                    holder.cfLogoView.setImageResource(R.drawable.cf_logo_gray);
                    holder.topContainer.setBackgroundColor(activity.getResources().getColor(R.color.white));
                    holder.bottomContainer.setBackgroundColor(activity.getResources().getColor(R.color.mobile_ware_house_bg_gray));

                    break;
            }

            holder.iconView.setImageResource(iconResId);
            if (wealthType == wealth_type.WEAPON_TYPE.getValue()) {
                ImageLoader.getInstance().displayImage(MobileBattleUtils.getWeaponImageUrl(item.iconId), holder.iconView);
            } else {
                ImageLoader.getInstance().displayImage(MobileBattleUtils.getToolImageUrl(item.iconId), holder.iconView);
            }
        }
    }

    /**
     * Flat card data shared by both protocols.
     */
    public static class WealthItem {
        private int sourceType;//来源 1：cfm_game_proxy 2：cfw_game_proxy
        public int count;
        public long itemId;
        public String itemName;
        public long iconId;
        public int expireTime;
        public int quality;
        public int isHeroType;
        public int masterLevel;
        public int componentNum;//零件数量
        public int totalComponentNum;//总共需要零件数量

        /**
         * Sets sourceType 1, so bindView uses bindInfoItem, and copies every field the first
         * protocol offers.
         */
        public WealthItem(ItemInfo itemInfo) {
            sourceType = 1;

            this.count = NumberUtils.getIntValue(itemInfo.item_num);
            this.itemId = NumberUtils.getLongValue(itemInfo.item_id);
            this.itemName = ByteStringUtils.utf8OrEmpty(itemInfo.item_name);
            this.iconId = NumberUtils.getLongValue(itemInfo.item_icon_id);
            this.expireTime = NumberUtils.getIntValue(itemInfo.expire_time);
            this.quality = NumberUtils.getIntValue(itemInfo.quality_level);
            this.isHeroType = NumberUtils.getIntValue(itemInfo.is_hero_type);
            this.masterLevel = NumberUtils.getIntValue(itemInfo.master_level);

            this.componentNum = NumberUtils.getIntValue(itemInfo.component_num);
            this.totalComponentNum = NumberUtils.getIntValue(itemInfo.total_component_num);
        }

        /**
         * Sets sourceType 2, so bindView uses bindWarehouseItem. The hero, master level and
         * component fields are not read and stay 0.
         */
        public WealthItem(com.tencent.protocol.cfw_game_proxy_protos.ItemInfo itemInfo) {
            sourceType = 2;

            this.count = NumberUtils.getIntValue(itemInfo.item_num);
            this.itemId = NumberUtils.getLongValue(itemInfo.item_id);
            this.itemName = ByteStringUtils.utf8OrEmpty(itemInfo.item_name);
            this.iconId = NumberUtils.getLongValue(itemInfo.item_icon_id);
            this.expireTime = NumberUtils.getIntValue(itemInfo.expire_time);
            this.quality = NumberUtils.getIntValue(itemInfo.quality.getValue());
        }
    }
}
