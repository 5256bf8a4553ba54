/*
 * Builds image URLs by putting an id into a fixed path template on one image host, with one
 * template for each kind of image.
 */
package com.tencent.qt.sns.mobile.battle;

public class MobileBattleUtils {
    /**
     * 获得道具图标url
     */
    public static String getToolImageUrl(long toolId) {
        return String.format("http://img.example/images/cfapp/tools/%d.png", toolId);
    }

    /**
     * 获得武器图标url
     */
    public static String getWeaponImageUrl(long weaponId) {
        // Both numeric overloads convert the id to text and share the String template, so 123
        // given as long, int or String yields the same URL ending in weapon/123.png.
        return getWeaponImageUrl(String.valueOf(weaponId));
    }
    
    /**
     * 获得武器图标url
     */
    public static String getWeaponImageUrl(int weaponId) {
        return getWeaponImageUrl(String.valueOf(weaponId));
    }
    
    /**
     * 获得武器图标url
     */
    public static String getWeaponImageUrl(String weaponId) {
        // A null id is formatted as the text null.
        return String.format("http://img.example/images/cfapp/weapon/%s.png", weaponId);
    }

    /**
     * 获得地图图标URL
     */
    public static String getMapImageUrl(String mapId) {
        return String.format("http://img.example/images/cfapp/map/%s.png", mapId);
    }
    
    /**
     * 获得大类图标url
     */
    public static String getBigClassImageUrl(int bigClassId) {
        // This template sits under images/cf rather than images/cfapp, and the id follows a
        // BigClass_ prefix, so 4 gives BigClass_4.png.
        return String.format("http://img.example/images/cf/BigClass/BigClass_%d.png", bigClassId);
    }
    
    public static String getCorpsIconUrl(int corpsDan) {
        // The dan number is appended to a Corps_Icon_Dan prefix under an htdocs path, so 3 gives
        // Corps_Icon_Dan3.png.
        return String.format("http://img.example/htdocs/images/cfapp/Corps_Icon/Corps_Icon_Dan%d.png", corpsDan);
    }
    
    public static String getTitleImageUrl(int titleId){
    	return String.format("http://img.example/images/cfapp/title/%d.png", titleId);
    }
    
    public static String getAchievementImageUrl(int achievementId){
    	return String.format("http://img.example/images/cfapp/achievement/%d.png", achievementId);
    }
    
}
