/*
 * Payload posted after a successful gift claim, holding the returned gifts and level.
 */
package com.tencent.qt.sns.activity.user.growth;

import java.util.List;

public class GiftStatusUpdateEvent {
    public List<UpgradeGift> gifts;
    public int level;
}
