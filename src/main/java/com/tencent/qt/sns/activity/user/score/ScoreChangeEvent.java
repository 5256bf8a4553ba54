package com.tencent.qt.sns.activity.user.score;

/**
 * 积分变化事件
 *
 */
public class ScoreChangeEvent {
}
