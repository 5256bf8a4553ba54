/*
 * Holds the single command number for the comment service, exposed to Wire through getValue().
 */
package com.tencent.wegame.framework_comment_pb.commentsvr_protos;

import com.squareup.wire.ProtoEnum;

public enum commentsvr_cmd implements ProtoEnum {
    CMD_COMMENT_SVR(13590);

    private final int value;

    commentsvr_cmd(int value) {
        this.value = value;
    }

    @Override // com.squareup.wire.ProtoEnum
    public int getValue() {
        return this.value;
    }
}
