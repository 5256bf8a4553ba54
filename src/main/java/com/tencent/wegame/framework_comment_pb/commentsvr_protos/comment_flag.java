/*
 * Lists comment flag values for Wire, each with a distinct power of two so several can be combined
 * in one integer.
 */
package com.tencent.wegame.framework_comment_pb.commentsvr_protos;

import com.squareup.wire.ProtoEnum;

/**
 * Example: FLAG_REPLY with FLAG_HOT sets bits 2 and 16, giving 18.
 */
public enum comment_flag implements ProtoEnum {
    FLAG_COMMENT(1),
    FLAG_REPLY(2),
    FLAG_DELETED(4),
    FLAG_REPORTED(8),
    FLAG_HOT(16);

    private final int value;

    comment_flag(int value) {
        this.value = value;
    }

    @Override // com.squareup.wire.ProtoEnum
    public int getValue() {
        return this.value;
    }
}
