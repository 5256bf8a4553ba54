/*
 * Wire enum for a battle mode; each constant carries the fixed integer, here 0, 1 or 100, that
 * getValue hands to the protobuf encoder.
 */
package com.tencent.protocol.cfw_game_proxy_protos;

import com.squareup.wire.ProtoEnum;

public enum e_cfw_battle_mode
    implements ProtoEnum
{
    e_cfw_battle_mode_single(0),  
    e_cfw_battle_mode_team(1),  
    e_cfw_battle_mode_max(100);
    
    private final int value;
    
    private e_cfw_battle_mode(int value)
    {
        this.value = value;
    }
    
    public int getValue()
    {
        return this.value;
    }
}
