/*
 * Carries the previous and the newly selected game area when the selection changes.
 */
package com.tencent.qt.sns.activity.user.view;

import com.tencent.qt.sns.db.card.GameAreaEx;

/**
 * 用户选择的游戏大区变更
 */
public class GameAreaChangedEvent {
    public GameAreaEx previousArea;
    public GameAreaEx currentArea;
}
