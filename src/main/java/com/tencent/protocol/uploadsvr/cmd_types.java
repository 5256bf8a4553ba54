/*
 * Enum holding the single command constant and its fixed integer, which getValue returns as the
 * value Wire encodes for it.
 */
package com.tencent.protocol.uploadsvr;

import com.squareup.wire.ProtoEnum;

public enum cmd_types implements ProtoEnum {
    CMD_uploadsvr(20498);
    
    private final int value;
    private cmd_types(int value) {
        this.value = value;
    }
    
    public int getValue() {
        return value;
    }
}
