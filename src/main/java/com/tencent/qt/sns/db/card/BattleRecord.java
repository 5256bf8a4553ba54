package com.tencent.qt.sns.db.card;

/**
 * 战绩信息
 *
 */
public interface BattleRecord {
}
