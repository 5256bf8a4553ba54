/*
 * Holds one city's map point, its name and a count.
 */
package com.tencent.qtcf.grabzone.crazyzone;

import com.tencent.qt.location.PointD;

/**
 *城市点信息
 *
 */
public class CityPointInfo {
	public PointD location;
	
	public String name;
	
	public int count;
}
