/*
 * Converts degrees to radians and computes the great-circle distance between two
 * latitude/longitude points with the haversine formula, on a sphere of radius 6378.137 km,
 * returning meters.
 */
package com.tencent.qtcf.grabzone.models;

/**
 * 地理位置有关的帮助工具.
 */
public class GeoUtils {
    private static double toRadians(double f) {
        return f * Math.PI / 180.0;
    }

    /**
     * 计算两个经纬度之间的距离(米)
     *
     * @param latitude1 第一个点的纬度
     * @param longitude1 第一个点的经度
     * @param latitude2 第二个点的纬度
     * @param longitude2 第二个点的经度
     * @return 距离（米）
     */
    public static double distanceMeters(double latitude1, double longitude1, double latitude2, double longitude2) {
        latitude1 = toRadians(latitude1);
        latitude2 = toRadians(latitude2);
        longitude1 = toRadians(longitude1);
        longitude2 = toRadians(longitude2);
        double vDLat = Math.pow(Math.sin((latitude1 - latitude2) / 2), 2);
        double vDLon = Math.pow(Math.sin((longitude1 - longitude2) / 2), 2);
        // Example: two equator points one degree of longitude apart give vDLat 0 and vDLon
        // sin²(0.008727), so asin(0.008727) × 2 × 6378137 ≈ 111319 meters.
        double distance = Math.asin(Math.sqrt(Math.cos(latitude1) * Math.cos(latitude2) * vDLon + vDLat)) *
                2 * 6378.137 * 1000.0;
        return distance;
    }
}
