/*
 * Lists four block and release operations numbered 1 to 4; getValue returns the number that is
 * written to the wire in place of the constant.
 */
package com.tencent.protocol.black_user_protos;

import com.squareup.wire.ProtoEnum;

public enum OperationType implements ProtoEnum {
    FORBID_USER_ID(1),          // 封用户id
    FORBID_USER_ID_AND_IP(2),   // 封用户id和ip
    RELEASE_USER_ID(3),         // 释放用户id
    RELEASE_USER_IP(4);         // 释放用户ip

    private final int value;

    private OperationType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
