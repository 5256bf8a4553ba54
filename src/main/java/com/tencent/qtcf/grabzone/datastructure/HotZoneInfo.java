/*
 * Pairs a map position with an integer heat value for one heat map point.
 */
package com.tencent.qtcf.grabzone.datastructure;

import com.tencent.qt.location.PointD;

// 热图数据
public class HotZoneInfo {
	public PointD position;
	public int heat;
}
