/*
 * Plain data for one daily promotion entry parsed from the config.
 */
package com.tencent.qtcf.promotion;

public class DailyItem {
    public String type;
    public String title;
    public String buttonName;
    public String[] imageUrls;
    public String jumpUrl;
}
