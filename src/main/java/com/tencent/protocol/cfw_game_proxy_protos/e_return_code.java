/*
 * Wire enum of result codes; getValue supplies the integer sent on the wire: 0 for success and 1
 * to 3 for the other outcomes.
 */
package com.tencent.protocol.cfw_game_proxy_protos;

import com.squareup.wire.ProtoEnum;

public enum e_return_code
    implements ProtoEnum
{
    e_return_succ(0),  
    e_return_nodata(1),  
    e_return_param_error(2),  
    e_return_internal_error(3);
    
    private final int value;
    
    private e_return_code(int value)
    {
        this.value = value;
    }
    
    public int getValue()
    {
        return this.value;
    }
}
