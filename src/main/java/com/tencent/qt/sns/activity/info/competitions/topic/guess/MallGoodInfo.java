package com.tencent.qt.sns.activity.info.competitions.topic.guess;

/**
 * One good of the guess mall: its id, picture, name, how long it lasts, whether it can be
 * exchanged now, its display type, and the price and discount of its category.
 */
public class MallGoodInfo {
    public String id;
    public String imageUrl;
    public String title;
    public String validity;
    public boolean status;
    public String type;
    public String discount;
    public String price;
}
