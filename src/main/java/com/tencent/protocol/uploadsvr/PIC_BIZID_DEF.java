/*
 * Protobuf enum of picture business ids with sparse wire numbers (1, 2, 10 to 12, 100000, 100001),
 * so ordinal 5 maps to 100000 and only getValue is meaningful.
 */
package com.tencent.protocol.uploadsvr;

import com.squareup.wire.ProtoEnum;

public enum PIC_BIZID_DEF
  implements ProtoEnum
{
  PIC_BIZID_WZRY_HONOR_SCREENSHOT(1),  PIC_BIZID_WZRY_COMMENT(2),  PIC_BIZID_SMPS_PROFILE_FACE(10),  PIC_BIZID_SMPS_CONTENT_PIC(11),  PIC_BIZID_CFM_CHAT_PIC(12),  PIC_BIZID_MTGP_DJANGO(100000),  PIC_BIZID_MTGP_USERPIC(100001);
  
  private final int value;
  
  private PIC_BIZID_DEF(int value)
  {
    this.value = value;
  }
  
  public int getValue()
  {
    return this.value;
  }
}
