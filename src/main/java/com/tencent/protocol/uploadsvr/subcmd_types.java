/*
 * Enum of three sub-command constants, each tied to a fixed integer that getValue returns for
 * encoding. The values are not contiguous, so ordinal() cannot stand in for them.
 */
package com.tencent.protocol.uploadsvr;

import com.squareup.wire.ProtoEnum;

public enum subcmd_types implements ProtoEnum {
    SUBCMD_SOUND_UPLOAD(1),
    SUBCMD_PIC_UPLOAD(2),
    SUBCMD_PIC_UPLOAD_EVENT(128);

    private final int value;

    private subcmd_types(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
