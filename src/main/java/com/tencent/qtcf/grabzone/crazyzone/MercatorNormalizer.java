/*
 * x is linear in longitude and y is linear in Mercator Y, so latitude 53.536539 gives y 0 and
 * 18.171319 gives y 1; inputs beyond these bounds fall outside [0, 1].
 */
package com.tencent.qtcf.grabzone.crazyzone;

/**
 * 将经纬度按墨卡托投影映射到固定经纬度范围内的归一化坐标。
 */
class MercatorNormalizer {
	
    private static final double topMercatorY = mercatorY(53.536539);
    private static final double bottomMercatorY = mercatorY(18.171319);
    private static final double mercatorYSpan = bottomMercatorY - topMercatorY;

    /**
     * 将经纬度坐标对应到 [0, 1] 下的一点
     */
    
    public static double[] normalizeCoordinate(double latitude, double longitude) {
    	
        return new double[] { (longitude - 73.553966) / 61.49206699999999,
                (mercatorY(latitude) - topMercatorY) / mercatorYSpan };
    }

    private static double mercatorY(double latitude) {
        // Mercator Y expressed in degrees, which is 0 at the equator.
        return Math.toDegrees(Math.log(Math.tan(Math.toRadians(45.0 + latitude / 2.0))));
    }
}
