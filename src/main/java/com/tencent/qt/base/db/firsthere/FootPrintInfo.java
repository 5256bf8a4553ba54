/*
 * Plain holder for one visited zone: its id, name, visit time and PointD location. toString
 * renders them as FootPrintInfo[zoneId=..., visitTime=..., location=..., zoneName=...].
 */
package com.tencent.qt.base.db.firsthere;

import com.tencent.qt.location.PointD;

public class FootPrintInfo
{
    public int zoneId;
    public long visitTime;
    public PointD location;
    public String zoneName;

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("FootPrintInfo[");
        sb.append("zoneId=").append(zoneId).append(", visitTime=").append(visitTime);
        sb.append(", location=").append(location);
        sb.append(", zoneName=").append(zoneName);
        sb.append("]");

        return sb.toString();
    }
}
