/*
 * Enumerates four kinds of gray record, each carrying a wire number from 1 to 4 that getValue
 * returns for encoding.
 */
package com.tencent.protocol.black_user_protos;

import com.squareup.wire.ProtoEnum;

/**
 ** 灰度信息key定义
 **/
public enum Gray_Record_Type implements ProtoEnum {
    Gray_Record_Reported_User(1),
    Gray_Record_Reported_Room(2),
    Gray_Record_VIP_User(3),
    Gray_Record_VIP_Room(4);

    private final int value;

    private Gray_Record_Type(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
