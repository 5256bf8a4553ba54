package com.tencent.qt.sns.mobile.v3;

import android.text.TextUtils;

/**
 * A PC game mode, by the id carried in battle records. Ids index PCBattleCommon.modeNames; the
 * desert (沙海) modes follow after them.
 */
public class PCGameMode {
    public static final PCGameMode PCGM_SHAHAI_SINGLE = new PCGameMode(37);
    public static final PCGameMode PCGM_SHAHAI_DOUBLE = new PCGameMode(38);
    public static final PCGameMode PCGM_SHAHAI_TEAM = new PCGameMode(39);

    private static final PCGameMode[] SHAHAI_MODES = {PCGM_SHAHAI_SINGLE, PCGM_SHAHAI_DOUBLE, PCGM_SHAHAI_TEAM};

    private final int value;
    private PCGameMode(int value) {
        this.value = value;
    }

    /**
     * Null for an empty or non-numeric id, or an id with no named mode.
     */
    public static PCGameMode build(String mode) {
        if (TextUtils.isEmpty(mode) || mode.length() > 9 || !TextUtils.isDigitsOnly(mode)) {
            return null;
        }
        int value = Integer.parseInt(mode);
        for (PCGameMode shahaiMode : SHAHAI_MODES) {
            if (shahaiMode.value == value) {
                return shahaiMode;
            }
        }
        if (value > 0 && value < PCBattleCommon.modeNames.length && !TextUtils.isEmpty(PCBattleCommon.modeNames[value])) {
            return new PCGameMode(value);
        }
        return null;
    }

    public int getValue() {
        return value;
    }

    public String getImageUrl() {
        return PCBattleCommon.buildGameModeIconUrl(value);
    }
}
