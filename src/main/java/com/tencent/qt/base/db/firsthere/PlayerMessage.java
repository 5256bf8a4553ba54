/*
 * Plain record of a player's text for an area, with its visit time; toString formats all five
 * fields on one line.
 */
package com.tencent.qt.base.db.firsthere;

public class PlayerMessage
{
    public String uuid;
    public int uin;
    public int areaId;
    public String text;
    public long visitTime;

    @Override
    public String toString()
    {
        return String.format("mUuid = %s, mUin = %d, mAreadId = %d, mText = %s, visitTime=%s", uuid, uin, areaId, text, visitTime);
    }
}
