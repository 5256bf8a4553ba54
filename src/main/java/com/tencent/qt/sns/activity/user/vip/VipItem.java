/*
 * Describes one cell in the VIP benefit grids: a label, a type code and an icon. It also builds
 * the two fixed item lists the activities show and maps a member level to its badge icon. The type
 * codes choose the popup layout in CFNotVipActivity, and in CFVipActivity they decide the shop
 * click and the experience bonus text.
 */
package com.tencent.qt.sns.activity.user.vip;

import com.tencent.qt.sns.R;

import java.util.ArrayList;
import java.util.List;

public class VipItem {
    // Item types shown in the VIP grids
    static final int ITEM_EXP = 1;
    static final int ITEM_BULLET = 3;
    static final int ITEM_GROW = 4;
    static final int ITEM_SHOP = 2;
    static final int ITEM_EXIT = 7;
    static final int ITEM_REWARD = 8;
    static final int ITEM_KICK = 6;
    static final int ITEM_PREVILEGE = 5;

    public String label;
    /**
     * 0 matches no ITEM_ constant, so an item whose type is never set gets the generic popup
     * layout.
     */
    public int type = 0;
    public int iconRes;

    /**
     * Index = level - 1, which covers levels 1 to 6.
     */
    public static int[] levelIcons = new int[] {
            R.drawable.icon_cf_vip_big_level_1,
            R.drawable.icon_cf_vip_big_level_2,
            R.drawable.icon_cf_vip_big_level_3,
            R.drawable.icon_cf_vip_big_level_4,
            R.drawable.icon_cf_vip_big_level_5,
            R.drawable.icon_cf_vip_big_level_6
    };

    /**
     * Level 1 maps to index 0. A level of 0 or 7 throws an out-of-bounds exception, which is
     * caught, and the default icon is returned.
     */
    public static int getLevelIcon(int level){
        int defaultIcon = R.drawable.image_default_icon;
        try {
            return levelIcons[level - 1];
        }catch (Exception e){
            // level out of range: fall back to the default icon
        }
        return defaultIcon;
    }

    /**
     * Eight items for the non-member grid. With three per row, their order sets each cell's
     * column: EXP, SHOP and BULLET on the first row, then GROW, PREVILEGE and KICK, then EXIT and
     * REWARD.
     */
    public static List<VipItem> createMainItems(){
        List<VipItem> items = new ArrayList<>(3);

        VipItem vipItem = new VipItem();
        vipItem.label = "增加经验";
        vipItem.type = ITEM_EXP;
        vipItem.iconRes = R.drawable.icon_cf_vip_add_exp;
        items.add(vipItem);

        vipItem = new VipItem();
        vipItem.label = "专用商城";
        vipItem.iconRes = R.drawable.icon_cf_vip_shop;
        vipItem.type = ITEM_SHOP;
        items.add(vipItem);

        vipItem = new VipItem();
        vipItem.type = ITEM_BULLET;
        vipItem.label = "弹匣加成";
        vipItem.iconRes = R.drawable.icon_cf_vip_add_bullet;
        items.add(vipItem);

        vipItem = new VipItem();
        vipItem.type = ITEM_GROW;
        vipItem.label = "成长标识";
        vipItem.iconRes = R.drawable.icon_cf_vip_add_grow;
        items.add(vipItem);

        vipItem = new VipItem();
        vipItem.type = ITEM_PREVILEGE;
        vipItem.label = "特权道具";
        vipItem.iconRes = R.drawable.icon_cf_vip_privilege;
        items.add(vipItem);

        vipItem = new VipItem();
        vipItem.type = ITEM_KICK;
        vipItem.label = "强制踢人";
        vipItem.iconRes = R.drawable.icon_cf_vip_kick;
        items.add(vipItem);

        vipItem = new VipItem();
        vipItem.type = ITEM_EXIT;
        vipItem.label = "中途退出";
        vipItem.iconRes = R.drawable.icon_cf_vip_exit;
        items.add(vipItem);

        vipItem = new VipItem();
        vipItem.type = ITEM_REWARD;
        vipItem.label = "奖励加成";
        vipItem.iconRes = R.drawable.icon_cf_vip_add_reward;
        items.add(vipItem);
        return items;
    }

    /**
     * Three items for the member grid, with two-line labels. The EXP label's second line is only
     * spaces so that CFVipActivity can append the bonus percentage there, and SHOP must stay
     * second because isEnabled allows only position 1.
     */
    public static List<VipItem> createBattleItems(){
        List<VipItem> items = new ArrayList<>(3);


        VipItem vipItem = new VipItem();
        vipItem.label = "增加经验\n  ";
        vipItem.type = ITEM_EXP;
        vipItem.iconRes = R.drawable.icon_cf_vip_add_exp;
        items.add(vipItem);


        vipItem = new VipItem();
        vipItem.label = "专用商城\n    进入";
        vipItem.iconRes = R.drawable.icon_cf_vip_shop;
        vipItem.type = ITEM_SHOP;
        items.add(vipItem);

        vipItem = new VipItem();
        vipItem.type = ITEM_BULLET;
        vipItem.label = "弹匣加成\n    +1";
        vipItem.iconRes = R.drawable.icon_cf_vip_add_bullet;
        items.add(vipItem);

        return items;
    }

}
