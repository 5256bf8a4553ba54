/*
 * Wire protobuf enum holding the single command number 13091, exposed to the encoder through
 * getValue.
 */
package com.tencent.protocol.black_user_protos;

import com.squareup.wire.ProtoEnum;

public enum black_user_mgr_cmd_types implements ProtoEnum {
    CMD_BLACK_USER_MGR_SVR(13091);

    private final int value;

    private black_user_mgr_cmd_types(int value) {
        this.value = value;
    }

    @Override public int getValue() { return value; }
}
