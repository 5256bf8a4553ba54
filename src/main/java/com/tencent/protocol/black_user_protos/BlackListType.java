/*
 * Wire protobuf enum naming seven black-list kinds, numbered 1 to 7 in declaration order; getValue
 * returns the number written on the wire.
 */
package com.tencent.protocol.black_user_protos;

import com.squareup.wire.ProtoEnum;

public enum BlackListType implements ProtoEnum {
    BLACK_LIST_TYPE_MOBILE_LOL(1),
    BLACK_LIST_TYPE_TOPIC(2),
    BLACK_LIST_TYPE_HERO_TIME(3),
    BLACK_LIST_TYPE_SYB_COMMENT(4),
    BLACK_LIST_TYPE_SYB_TOPIC(5),
    BLACK_LIST_TYPE_SYB_TOPIC_DEVICE(6),
    BLACK_LIST_TYPE_MTGP_COMMENT(7);
    
    private final int value;

    private BlackListType(int value) {
        this.value = value;
    }

    /**
     * Returns the protobuf number, not the ordinal, so BLACK_LIST_TYPE_MOBILE_LOL gives 1 rather
     * than 0.
     */
    public int getValue() {
        return this.value;
    }
}
