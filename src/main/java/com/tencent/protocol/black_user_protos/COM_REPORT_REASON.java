/*
 * Wire protobuf enum of six report reasons numbered 1 to 6; getValue returns the number the wire
 * format carries.
 */
package com.tencent.protocol.black_user_protos;

import com.squareup.wire.ProtoEnum;

public enum COM_REPORT_REASON implements ProtoEnum {
    COM_REPORT_AD(1),
    COM_REPORT_SEX(2),
    COM_REPORT_ABUSE(3),
    COM_REPORT_HARASS(4),
    COM_REPORT_REACT(5),
    COM_REPOTR_OTHER(6);
    
    private final int value;

    private COM_REPORT_REASON(int value) {
        this.value = value;
    }

    /**
     * Gives the protobuf number, one more than the ordinal here.
     */
    public int getValue() {
        return this.value;
    }
}
