/*
 * Serializable map entry filled by list loads; tag holds the category label shown on each card.
 */
package com.tencent.qt.sns.activity.map;

import java.io.Serializable;

public class MapItem implements Serializable{
    public String mapName;
    public String iconUrl;
    public String locationNumber;
    public String type;
    public String mapId;

    public String tag;  // 显示的Tag, 用于地图分类
}
