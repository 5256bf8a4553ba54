/*
 * Three game zones, each with a display name used as its option label and a number (1, 2, 3)
 * returned by getValue; the zone screen and GameRole store and compare that number.
 */
package com.tencent.qt.sns.zone;

import android.support.annotation.NonNull;

import com.squareup.wire.ProtoEnum;
import com.tencent.qt.sns.ui.common.dialog.OptionItemData;

public enum GameType implements ProtoEnum, OptionItemData.Option {
    GT_CF_PC("端游专区", 1),
    GT_CF_MOBILE("手游专区", 2),
    GT_CF_WEB("微端专区", 3);

    private final String desc;
    private final int value;

    GameType(String desc, int value) {
        this.desc = desc;
        this.value = value;
    }

    public String getDesc() {
        return desc;
    }

    @Override
    public int getValue() {
        return value;
    }

    @NonNull
    @Override
    public String getOptionName() {
        return desc;
    }
}
