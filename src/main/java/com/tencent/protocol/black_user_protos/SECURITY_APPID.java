/*
 * Declares a Wire enum of three constants, each giving getValue a fixed wire number from 1 to 3.
 */
package com.tencent.protocol.black_user_protos;

import com.squareup.wire.ProtoEnum;

public enum SECURITY_APPID implements ProtoEnum {
    APPID_CF_TIME(1),
    APPID_HERO_TIME(2),
    APPID_SHOUYOUBAO(3);
    
    private final int value;

    private SECURITY_APPID(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
