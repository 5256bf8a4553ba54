/*
 * Carries one position's praise count and praised flag, matched to locations by positionId.
 */
package com.tencent.qt.sns.activity.map;

import java.io.Serializable;

public class MapPraise implements Serializable {
    public String positionId = null;
    public boolean isPriase = false;
    public int praseNumber = 0;//点赞人数

}
