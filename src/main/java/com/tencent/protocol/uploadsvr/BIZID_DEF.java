/*
 * Protobuf enum of business ids; getValue returns the wire number (1 to 3), which Wire encodes
 * instead of the ordinal.
 */
package com.tencent.protocol.uploadsvr;

import com.squareup.wire.ProtoEnum;

public enum BIZID_DEF
  implements ProtoEnum
{
  BIZID_MTGP_SOUND(1),  BIZID_MTGP_PIC(2),  BIZID_MTGP_WOYAODUINISHUO(3);
  
  private final int value;
  
  private BIZID_DEF(int value)
  {
    this.value = value;
  }
  
  public int getValue()
  {
    return this.value;
  }
}
