/*
 * Protobuf enum of account kinds; getValue returns the wire number (1 to 3), which Wire encodes
 * instead of the ordinal.
 */
package com.tencent.protocol.uploadsvr;

import com.squareup.wire.ProtoEnum;

public enum ACCOUNT_TYPE
  implements ProtoEnum
{
  ACCOUNT_TYPE_WX(1),  ACCOUNT_TYPE_QQ(2),  ACCOUNT_TYPE_SMPS_EMAIL(3);
  
  private final int value;
  
  private ACCOUNT_TYPE(int value)
  {
    this.value = value;
  }
  
  public int getValue()
  {
    return this.value;
  }
}
