/*
 * Plain data holder for one prop: name, count, price, icon URL and description.
 */
package com.tencent.qt.sns.lottery;

public class GameProp {

    public String name;

    public int count;

    public int price;

    public String iconUrl;

    public String description;
}
