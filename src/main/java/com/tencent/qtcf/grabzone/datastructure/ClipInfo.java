/*
 * Holds one clipped flag; ZoneExtendInfoBundle carries one per zone.
 */
package com.tencent.qtcf.grabzone.datastructure;

public class ClipInfo {
	public boolean clipped;
}
