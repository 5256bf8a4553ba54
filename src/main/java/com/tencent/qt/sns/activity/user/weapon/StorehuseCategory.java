/*
 * Pairs a store item type with a category name and a selection flag; toString joins them as
 * type_name.
 */
package com.tencent.qt.sns.activity.user.weapon;

public class StorehuseCategory {
    private StoreItem.Type type;
    public boolean selected = false;
    private String name;

    public StorehuseCategory(StoreItem.Type type, String name) {
        this.type = type;
        this.name = name;
    }

    @Override
    public String toString() {
        return type + "_" + name;
    }
}
