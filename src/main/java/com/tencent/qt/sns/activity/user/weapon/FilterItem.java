package com.tencent.qt.sns.activity.user.weapon;

/**
 * One entry of the storehouse filter popup: a category name of one item type.
 */
public class FilterItem
{
    private final StoreItem.Type type;
    private final String name;
    boolean selected = false;

    public FilterItem(StoreItem.Type type, String name)
    {
        this.type = type;
        this.name = name;
    }

    public StoreItem.Type getType()
    {
        return this.type;
    }

    public String getName()
    {
        return this.name;
    }
}
