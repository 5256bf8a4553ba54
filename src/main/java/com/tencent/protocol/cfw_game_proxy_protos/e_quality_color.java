/*
 * Wire enum of five quality colour levels numbered 1 through 5; getValue returns that number,
 * which the protobuf encoder writes instead of the name.
 */
package com.tencent.protocol.cfw_game_proxy_protos;

import com.squareup.wire.ProtoEnum;

public enum e_quality_color
    implements ProtoEnum
{
    e_quality_origin(1),  
    e_quality_green(2),  
    e_quality_blue(3),  
    e_quality_purple(4),  
    e_quality_golden(5);
    
    private final int value;
    
    private e_quality_color(int value)
    {
        this.value = value;
    }
    
    public int getValue()
    {
        return this.value;
    }
}
