/*
 * Lists the report entry points as a Wire enum, and maps each constant to the fixed wire number
 * that getValue returns for encoding.
 */
package com.tencent.protocol.black_user_protos;

import com.squareup.wire.ProtoEnum;

public enum Report_entrance implements ProtoEnum {
    Report_entrance_game_community(1),
    Report_entrance_pc_client(2),
    Report_entrance_phone(3),
    Report_entrance_wechat(4),
    Report_entrance_waterMsgFilter(5);
    
    private final int value;

    private Report_entrance(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
