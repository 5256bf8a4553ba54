/*
 * Wire enum of wealth categories; getValue returns the wire number, 1 to 4 for the four kinds and
 * 100 for the max constant, so renumbering changes encoded data.
 */
package com.tencent.protocol.cfw_game_proxy_protos;

import com.squareup.wire.ProtoEnum;

public enum e_wealth_type
    implements ProtoEnum
{
    e_wealth_type_weapon(1),  
    e_wealth_type_role(2),  
    e_wealth_type_tools(3),  
    e_wealth_type_skin(4),  
    e_wealth_type_max(100);
    
    private final int value;
    
    private e_wealth_type(int value)
    {
        this.value = value;
    }
    
    public int getValue()
    {
        return this.value;
    }
}
