/*
 * Wire enum with one constant; getValue returns 100, the number written to and matched from
 * protobuf data.
 */
package com.tencent.protocol.cfw_game_proxy_protos;

import com.squareup.wire.ProtoEnum;

public enum e_item_type
    implements ProtoEnum
{
    e_item_type_max(100);
    
    private final int value;
    
    private e_item_type(int value)
    {
        this.value = value;
    }
    
    public int getValue()
    {
        return this.value;
    }
}
