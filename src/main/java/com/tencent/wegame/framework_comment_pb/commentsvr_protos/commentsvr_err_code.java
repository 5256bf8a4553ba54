/*
 * Enumerates the service's result codes for Wire, with ERR_CODE_OK at 0 and each failure code
 * numbered from 1 to 9.
 */
package com.tencent.wegame.framework_comment_pb.commentsvr_protos;

import com.squareup.wire.ProtoEnum;

/**
 * Values run 0 to 9 in declaration order, so ordinal matches value here, but getValue() is still
 * the wire number to rely on.
 */
public enum commentsvr_err_code implements ProtoEnum {
    ERR_CODE_OK(0),
    ERR_CODE_SERVER_ERR(1),
    ERR_CODE_SERVER_TIMEOUT(2),
    ERR_CODE_DATA_NOT_EXIST(3),
    ERR_CODE_INVALID_INPUT(4),
    ERR_CODE_INVALID_OP(5),
    ERR_CODE_DIRTY_WORD(6),
    ERR_CODE_INVALID_LENGTH(7),
    ERR_CODE_INVALID_TIME_INTERVAL(8),
    ERR_CODE_NUM_EXCEED(9);

    private final int value;

    commentsvr_err_code(int value) {
        this.value = value;
    }

    @Override // com.squareup.wire.ProtoEnum
    public int getValue() {
        return this.value;
    }
}
