/*
 * Wire protobuf enum mapping each sub-command constant to the number written on the wire, returned
 * by getValue.
 */
package com.tencent.protocol.black_user_protos;

import com.squareup.wire.ProtoEnum;

public enum black_user_mgr_subcmd_types implements ProtoEnum {
    SUB_CMD_REPORT_USER(51),
    SUB_CMD_GLOBAL_FORBID_USER_IN_GAME_COMMUNITY(52),
    SUB_CMD_GLOBAL_RELEASE_USER_IN_GAME_COMMUNITY(53),
    SUB_CMD_INSERT_GRAY_RECORD(54),
    SUB_CMD_DELETE_GRAY_RECORD(55),
    SUB_CMD_FORBID_USER_IN_ROOM(56),
    /**
     * The numbers are not contiguous, so code must convert through getValue rather than ordinal();
     * for example SUB_CMD_RELEASE_USER_IN_ROOM has ordinal 6 but value 64.
     */
    SUB_CMD_RELEASE_USER_IN_ROOM(64),
    SUB_CMD_FORBIT_IP(65),
    SUB_CMD_ADD_BLACK_LIST(80),
    SUB_CMD_DEL_BLACK_LIST(81),
    SUB_CMD_GET_BLACK_LIST(82),
    SUB_CMD_CHECK_BLACK_LIST(83),
    SUB_CMD_CHECK_BLACK_LIST_BATCH(84),
    SUB_CMD_GET_BLACK_LIST_MD5(85),
    SUB_CMD_SECURITY_CONTROL(96),
    SUB_CMD_REPORT_INFO(97),
    SUB_CMD_REPORT_BLACK_LIST(112),
    SUB_CMD_REPORT_FORBID_CHAT_ROOM_MSG(113);

    private final int value;

    private black_user_mgr_subcmd_types(int value) {
        this.value = value;
    }

    @Override public int getValue() { return value; }
}
