/*
 * Holds one club's map location together with its name, leader, description, icon and badge
 * strings.
 */
package com.tencent.qtcf.grabzone.crazyzone;

import com.tencent.qt.location.PointD;

/**
 *圈地信息
 *
 */
public class ClubInfo 
{
	public PointD location;
	
	public String clubName;
	
	public String clubLeader;
	
	public String clubDesc;
	
	public String clubIcon;
	
	public String clubBadge;
}
