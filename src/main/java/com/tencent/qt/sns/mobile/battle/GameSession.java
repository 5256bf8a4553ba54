/*
 * Option for selection dialogs that pairs a display name with a numeric value. The value is
 * exposed both as a ProtoEnum value and through OptionItemData, and the name through
 * getOptionName.
 */
package com.tencent.qt.sns.mobile.battle;

import android.support.annotation.NonNull;

import com.squareup.wire.ProtoEnum;
import com.tencent.common.model.NonProguard;
import com.tencent.qt.sns.ui.common.dialog.OptionItemData;

public class GameSession implements ProtoEnum, NonProguard, OptionItemData.Option {
    private final String desc;
    private final int value;

    public GameSession(String name, int value) {
        this.desc = name;
        this.value = value;
    }

    /**
     * Equality uses only the value, so two sessions with the same number but different names are
     * equal; the getClass check keeps subclasses from matching.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GameSession session = (GameSession) o;

        return value == session.getValue();

    }

    @Override
    public int hashCode() {
        // The value itself serves as the hash, consistent with equals ignoring desc.
        return value;
    }

    @NonNull
    @Override
    public String getOptionName() {
        return desc;
    }

    @Override
    public int getValue() {
        return value;
    }
}
