/*
 * Wire protobuf enum whose six constants each carry the fixed integer, 1 through 6, written on the
 * wire and returned by getValue.
 */
package com.tencent.protocol.black_user_protos;

import com.squareup.wire.ProtoEnum;

public enum Security_Control implements ProtoEnum {
    Account_Control(1),
    IP_Control(2),
    Content_Control(3),
    Level_Control(4),
    Content_Whole_Check(5),
    Content_Similarity_Check(6);

    private final int value;

    private Security_Control(int value) {
        this.value = value;
    }

    @Override public int getValue() {
        return value;
    }
}
