/*
 * Holds the shared wiki paths, the image URL builders, and the id lists and display names for
 * weapon categories and currencies. The two name maps are static and filled by initNames on the
 * first lookup that finds them empty. "-1" is the all entry in both id lists and is answered
 * without touching the maps.
 */
package com.tencent.qt.sns.mobile.wiki;

import java.util.ArrayList;
import java.util.HashMap;

public class MobileWikiCommon {
    /**
     * Relative paths; callers append an id, or format two ids into the pk path, and
     * MobileWikiItemDetailActivity resolves propUrl with UrlUtil.
     */
    public static String detailUrl = "/php_cgi/cfmobile_news/php/wiki/varcache_detail.php?id=";
    public static String articleUrl = "/php_cgi/cfmobile_news/php/wiki/varcache_article.php?id=";
    public static String pkUrlFormat = "/php_cgi/cfmobile_news/php/wiki/pk.php?a=%s&b=%s";
    public static String propUrl = "/php_cgi/cfmobile_news/php/wiki/varcache_prop.php?id=";

    /**
     * Fills the id into the file name and time into the times query value, e.g. id "101" and time
     * "5" end in "weapon/101.png?times=5".
     */
    public static String weaponImageUrl(String id, String time){
        return String.format("http://img.example/images/qtalk/cfapp/weapon/%s.png?times=%s", id, time);
    }

    public static String toolJpgUrl(String id, String time){
        return String.format("http://img.example/images/qtalk/cfapp/tools/%s.jpg?times=%s", id, time);
    }

    public static String toolPngUrl(String id, String time){
        return String.format("http://img.example/images/qtalk/cfapp/tools/%s.png?times=%s", id, time);
    }

    /**
     * Filled only by initNames; both are public, mutable and shared across the process.
     */
    public static HashMap<String, String> weaponNames = new HashMap<>();
    public static HashMap<String, String> currencyNames = new HashMap<>();
    /**
     * A new list on each call, with "-1" first so the dialog's first cell means all; ids 2 to 9
     * match the keys in initNames.
     */
    public static ArrayList<String> getWeaponCategoryIds(){
        ArrayList<String> ids = new ArrayList<>();
        ids.add("-1");
        ids.add("2");
        ids.add("3");
        ids.add("4");
        ids.add("5");
        ids.add("6");
        ids.add("7");
        ids.add("8");
        ids.add("9");
        return ids;
    }

    public static ArrayList<String> getCurrencyIds(){
        ArrayList<String> ids = new ArrayList<>();
        ids.add("-1");
        ids.add("1");
        ids.add("2");
        ids.add("3");
        return ids;
    }

    /**
     * put overwrites existing keys, so repeated calls leave the same contents.
     */
    public static void initNames(){
        weaponNames.put("2", "步枪");
        weaponNames.put("3", "狙击枪");
        weaponNames.put("4", "机枪");
        weaponNames.put("5", "冲锋枪");
        weaponNames.put("6", "霰弹枪");
        weaponNames.put("7", "副武器");
        weaponNames.put("8", "近战武器");
        weaponNames.put("9", "投掷武器");

        currencyNames.put("1", "金币");
        currencyNames.put("2", "钻石");
        currencyNames.put("3", "非卖品");
    }

    /**
     * "-1" gives "全部武器", and an unknown or null id gives "", because containsKey(null) is false
     * for these maps.
     */
    public static String getWeaponCategoryName(String categoryId){
        String name = "";
        if("-1".equals(categoryId)){
            name = "全部武器";
        }
        else{
            if(weaponNames.size() == 0){
                initNames();
            }
            if(weaponNames.containsKey(categoryId)){
                name = weaponNames.get(categoryId);
            }
        }

        return name;
    }
    public static String getCurrencyName(String categoryId) {
        String name = "";
        if("-1".equals(categoryId)){
            name = "全部货币";
        }
        else{
            // Only the currency map's size is checked here, but initNames fills both maps.
            if(currencyNames.size() == 0){
                initNames();
            }
            if(currencyNames.containsKey(categoryId)){
                name = currencyNames.get(categoryId);
            }
        }

        return name;
    }
}
