/*
 * Wire enum with one constant; getValue returns 100, the number written to and matched from
 * protobuf data.
 */
package com.tencent.protocol.cfw_game_proxy_protos;

import com.squareup.wire.ProtoEnum;

public enum e_cfw_game_mode
    implements ProtoEnum
{
    e_cfw_game_mode_max(100);
    
    private final int value;
    
    private e_cfw_game_mode(int value)
    {
        this.value = value;
    }
    
    public int getValue()
    {
        return this.value;
    }
}
