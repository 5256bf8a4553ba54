/*
 * Plain event payload that holds a single level value for subscribers.
 */
package com.tencent.qt.sns.activity.user.growth;

/**
 * 会员升级事件
 */
public class LevelUpgradeEvent {
    public int level;
}
