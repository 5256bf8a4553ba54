/*
 * Groups a zone id with that zone's detail record and clip flag.
 */
package com.tencent.qtcf.grabzone.datastructure;

/**
 * 客户端扩展的战区数据
 */
public class ZoneExtendInfoBundle {
	public long zoneId;
	public ZoneDetailInfo detailInfo;
	public ClipInfo clipInfo;
}
