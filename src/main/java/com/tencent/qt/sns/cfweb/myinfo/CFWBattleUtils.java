package com.tencent.qt.sns.cfweb.myinfo;

/**
 * Builds image URLs from numeric ids; for example, id 12 gives cfw_map/12.png or cfw_mode/12.png.
 */
public class CFWBattleUtils {

    /**
     * 获取对应地图id的图片url
     * @param id 地图id
     * @return 图片url
     */
    public static String getMapImageUrl(int id) {
        return String.format("http://img.example/images/cfw_map/%s.png", String.valueOf(id));
    }

    /**
     * 获取对应模式id的图片url
     * @param id 模式id
     * @return 图片url
     */
    public static String getModeImageUrl(int id) {
        return String.format("http://img.example/images/cfw_mode/%s.png", String.valueOf(id));
    }
}
