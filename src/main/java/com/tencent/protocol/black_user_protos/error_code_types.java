/*
 * Wire protobuf enum of result codes with wire values 0 through 3, where RESULT_OK is 0; getValue
 * supplies the number written on the wire.
 */
package com.tencent.protocol.black_user_protos;

import com.squareup.wire.ProtoEnum;

public enum error_code_types implements ProtoEnum {
    RESULT_OK(0),
    RESULT_SYSTEM_ERROR(1),
    RESULT_PARAMETER_ERROR(2),
    RESULT_DATA_UNEXIST(3);

    private final int value;

    private error_code_types(int value) {
        this.value = value;
    }

    @Override public int getValue() {
        return value;
    }
}
