/*
 * Plain data holders for a wiki item's detail: its base info shown by ItemOverview, gun
 * properties, and damage rows shown by ItemDamageView. DamageInfo fields are public; the rest are
 * package-private.
 */
package com.tencent.qt.sns.mobile.wiki;

import java.util.ArrayList;
import java.util.List;

public class ItemDetail {


    public static class BaseInfo {
        String name;
        String type;
        ArrayList<String> tags; // tags[0] 可作为priceview
        String imageUrl;
        String imageKey;
        String description;
        int heroLogoFlag; // 0: no
        String collectPoint;
    }

    public static class GunInfo {
        int level;
        ArrayList<PropertyItem> propertyItems;
    }

    public static class PropertyItem {
        String name;
        int value;
        List<Integer> values;
    }
    public static class DamageInfo {
        public String name;
        /**
         * Read by position: head, arm, breast, leg.
         */
        public List<String> values;
    }
}
