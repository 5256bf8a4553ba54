/*
 * Wire protobuf response message with three required fields: a UINT32 result, a uuid string and a
 * UINT32 client type. It is made either through the public constructor or a Builder whose build
 * checks all three fields first, with the builder's unknown fields carried across by setBuilder.
 * equals and hashCode compare and cache over the same fields.
 */
package com.tencent.protocol.msgnotifysvr_pubg_protos;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class AckMessageRsp
  extends Message
{
  public static final Integer DEFAULT_CLIENT_TYPE = Integer.valueOf(0);
  public static final Integer DEFAULT_RESULT = Integer.valueOf(0);
  public static final String DEFAULT_UUID = "";
  /**
   * Declaration order differs from tag order; the constructor follows tags 1 to 3: result, uuid,
   * client_type.
   */
  @ProtoField(label=Message.Label.REQUIRED, tag=3, type=Message.Datatype.UINT32)
  public final Integer client_type;
  @ProtoField(label=Message.Label.REQUIRED, tag=1, type=Message.Datatype.UINT32)
  public final Integer result;
  @ProtoField(label=Message.Label.REQUIRED, tag=2, type=Message.Datatype.STRING)
  public final String uuid;
  
  public AckMessageRsp(Integer result, String uuid, Integer clientType)
  {
    this.result = result;
    this.uuid = uuid;
    this.client_type = clientType;
  }
  
  private AckMessageRsp(Builder builder)
  {
    this(builder.result, builder.uuid, builder.client_type);
    setBuilder(builder);
  }
  
  public boolean equals(Object other)
  {
    if (other == this) {
      return true;
    }
    if (!(other instanceof AckMessageRsp)) {
      return false;
    }
    AckMessageRsp rsp = (AckMessageRsp)other;
    return equals(this.result, rsp.result)
        && equals(this.uuid, rsp.uuid)
        && equals(this.client_type, rsp.client_type);
  }
  
  public int hashCode()
  {
    int hash = this.hashCode;
    // Example: result 0, uuid null and client type 0 give 0, then 0*37+0, then 0*37+0 = 0, so this
    // hash is never cached and is recomputed per call.
    if (hash == 0)
    {
      hash = this.result != null ? this.result.hashCode() : 0;
      hash = hash * 37 + (this.uuid != null ? this.uuid.hashCode() : 0);
      hash = hash * 37 + (this.client_type != null ? this.client_type.hashCode() : 0);
      this.hashCode = hash;
    }
    return hash;
  }
  
  public static final class Builder
    extends Message.Builder<AckMessageRsp>
  {
    public Integer client_type;
    public Integer result;
    public String uuid;
    
    public Builder() {}
    
    public Builder(AckMessageRsp message)
    {
      super(message);
      if (message == null) {
        return;
      }
      this.result = message.result;
      this.uuid = message.uuid;
      this.client_type = message.client_type;
    }
    
    public AckMessageRsp build()
    {
      // All three fields are REQUIRED, so a missing one makes build throw instead of returning.
      checkRequiredFields();
      return new AckMessageRsp(this);
    }
    
    public Builder client_type(Integer clientType)
    {
      this.client_type = clientType;
      return this;
    }
    
    public Builder result(Integer result)
    {
      this.result = result;
      return this;
    }
    
    public Builder uuid(String uuid)
    {
      this.uuid = uuid;
      return this;
    }
  }
}
