/*
 * Enumerates thirteen report sources numbered consecutively from 1 to 13, with getValue returning
 * that number for encoding.
 */
package com.tencent.protocol.black_user_protos;

import com.squareup.wire.ProtoEnum;

public enum REPORT_APPID implements ProtoEnum {
    APPID_REPORT_MSG_COMMENT(1),
    APPID_REPORT_TOPIC(2),
    APPID_REPORT_CLUB_INFO(3),
    APPID_REPORT_CLUB_FANS(4),
    APPID_REPORT_SHOUYOUBAO(5),
    APPID_REPORT_ADD_FRIEND(6),
    APPID_REPORT_MATCH_CHAT_ROOM(7),
    APPID_REPORT_MTGP_MATCH_CHAT_ROOM(8),
    APPID_REPORT_MTGP_GROUP(9),
    APPID_REPORT_MTGP_GROUP_MEMBER(10),
    APPID_REPORT_LOL_APP_REPORT_USER_DETAIL_INFO(11),
    APPID_REPORT_MTGP_TOPIC_ROOM_USER(12),
    /**
     * Highest value in use; a new source needs the next unused number so that values already
     * encoded keep their meaning.
     */
    APPID_REPORT_WZRY_MATCH_CHAT_ROOM(13);

    private final int value;

    private REPORT_APPID(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
