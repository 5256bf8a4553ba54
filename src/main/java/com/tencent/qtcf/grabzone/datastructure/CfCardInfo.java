/*
 * Plain record of one card: its id, name, description, owner id, map position and creation time.
 */
package com.tencent.qtcf.grabzone.datastructure;

import com.tencent.qt.location.PointD;

public class CfCardInfo {
	public long cardId;
	public String cardName;
	public String description;
	public long ownerId;
	public PointD position;
	public long createTime;
}
