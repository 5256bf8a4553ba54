/*
 * Wire protobuf enum of two check outcomes whose wire numbers, 1 and 2, come back from getValue.
 */
package com.tencent.protocol.black_user_protos;

import com.squareup.wire.ProtoEnum;

public enum BlackListCheckFlag implements ProtoEnum {
    BLACK_LIST_CHECK_FLAG_PASS(1),
    BLACK_LIST_CHECK_FLAG_BLACK(2);
    
    private final int value;

    private BlackListCheckFlag(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
