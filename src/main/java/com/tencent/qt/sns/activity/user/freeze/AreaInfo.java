/*
 * Holds one region's display name and the server entries listed under it.
 */
package com.tencent.qt.sns.activity.user.freeze;

import com.tencent.qt.sns.db.card.GameAreaEx;

import java.util.List;

public class AreaInfo {
    public String name;
    public List<GameAreaEx> servers;
}
