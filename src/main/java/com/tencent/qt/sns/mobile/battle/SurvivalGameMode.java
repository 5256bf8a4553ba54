package com.tencent.qt.sns.mobile.battle;

/**
 * The maps of the mobile survival game, by the id the battle records carry.
 */
public enum SurvivalGameMode {
    DesertMap(1),
    GreenMap(2);

    private final int value;

    SurvivalGameMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
