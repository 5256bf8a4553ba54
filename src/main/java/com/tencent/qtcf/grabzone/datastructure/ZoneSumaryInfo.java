/*
 * Zone centre record: id, name, centre point and a radius that defaults to 500.
 */
package com.tencent.qtcf.grabzone.datastructure;

import com.tencent.qt.location.PointD;

/**
 * 区域中心信息
 */
public class ZoneSumaryInfo {
	public long zoneId;
	public String name;
	public PointD center;
	public float radius = 500;
}
