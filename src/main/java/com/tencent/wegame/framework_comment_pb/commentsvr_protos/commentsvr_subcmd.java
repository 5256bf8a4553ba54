/*
 * Enumerates sub-commands of the comment service, each mapped to the number Wire reads and writes
 * through getValue().
 */
package com.tencent.wegame.framework_comment_pb.commentsvr_protos;

import com.squareup.wire.ProtoEnum;

/**
 * Numbers are not contiguous, jumping after 9, 25 and 35, so ordinal() stops matching the wire
 * number at SUBCMD_COMMENT_JUMP, which has ordinal 9 but value 16; adding a constant requires
 * choosing an unused value, not the next ordinal.
 */
public enum commentsvr_subcmd implements ProtoEnum {
    SUBCMD_ADD_COMMENT(1),
    SUBCMD_ADD_COMMENT_TO_COMMENT(2),
    SUBCMD_DEL_COMMENT(3),
    SUBCMD_FAVOUR_COMMENT(4),
    SUBCMD_REPORT_COMMENT(5),
    SUBCMD_GET_COMMENT_LIST_TIME(6),
    SUBCMD_GET_COMMENT_LIST_HOT(7),
    SUBCMD_GET_COMMENT_LIST_COMBIN(8),
    SUBCMD_GET_COMMENT_LIST_FAVOUR(9),
    SUBCMD_COMMENT_JUMP(16),
    SUBCMD_MOD_COMMENT_FAVOUR_NUM(17),
    SUBCMD_DEL_COMMENT_BATCH(18),
    SUBCMD_CANCEL_FAVOUR_COMMENT(19),
    SUBCMD_GET_COMMENT_NUM(20),
    SUBCMD_GET_COMMENT_LIST_USER(21),
    SUBCMD_GET_MAIN_COMMENT_LIST_TIME(22),
    SUBCMD_GET_MAIN_COMMENT_LIST_HOT(23),
    SUBCMD_GET_REPLY_LIST_TIME(24),
    SUBCMD_GET_REPLY_LIST_HOT(25),
    SUBCMD_GET_COMMENT_BY_COMMENTID(32),
    SUBCMD_DEL_USER_ALL_COMMENT(33),
    SUBCMD_GET_MAIN_COMMENT_LIST_TIME_WEB(34),
    SUBCMD_GET_REPLY_LIST_TIME_WEB(35),
    SUBCMD_BROADCAST_MSG(145),
    SUBCMD_RELOAD_BLACK_LIST(146);

    private final int value;

    commentsvr_subcmd(int value) {
        this.value = value;
    }

    @Override // com.squareup.wire.ProtoEnum
    public int getValue() {
        return this.value;
    }
}
