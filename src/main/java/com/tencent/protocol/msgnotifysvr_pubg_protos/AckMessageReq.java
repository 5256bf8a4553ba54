/*
 * Wire protobuf request message carrying three required fields: a uuid string, a UINT32 client
 * type and an opaque acknowledgement byte buffer. Callers fill a Builder, whose build checks that
 * all three are present before the private constructor copies them and attaches unknown fields;
 * the public constructor skips that check. equals and hashCode go field by field in tag order,
 * with the hash cached after first use.
 */
package com.tencent.protocol.msgnotifysvr_pubg_protos;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

public final class AckMessageReq
  extends Message
{
  /**
   * Defaults describe absent values for readers; a message made through build never has these
   * fields null.
   */
  public static final ByteString DEFAULT_ACK_BUFFER = ByteString.EMPTY;
  public static final Integer DEFAULT_CLIENT_TYPE = Integer.valueOf(0);
  public static final String DEFAULT_UUID = "";
  /**
   * Tag numbers decide encoding: uuid is 1, client_type 2, ack_buffer 3, matching the
   * constructor's argument order rather than declaration order.
   */
  @ProtoField(label=Message.Label.REQUIRED, tag=3, type=Message.Datatype.BYTES)
  public final ByteString ack_buffer;
  @ProtoField(label=Message.Label.REQUIRED, tag=2, type=Message.Datatype.UINT32)
  public final Integer client_type;
  @ProtoField(label=Message.Label.REQUIRED, tag=1, type=Message.Datatype.STRING)
  public final String uuid;
  
  public AckMessageReq(String uuid, Integer clientType, ByteString ackBuffer)
  {
    this.uuid = uuid;
    this.client_type = clientType;
    this.ack_buffer = ackBuffer;
  }
  
  private AckMessageReq(Builder builder)
  {
    this(builder.uuid, builder.client_type, builder.ack_buffer);
    setBuilder(builder);
  }
  
  public boolean equals(Object other)
  {
    if (other == this) {
      return true;
    }
    if (!(other instanceof AckMessageReq)) {
      return false;
    }
    AckMessageReq req = (AckMessageReq)other;
    return equals(this.uuid, req.uuid)
        && equals(this.client_type, req.client_type)
        && equals(this.ack_buffer, req.ack_buffer);
  }
  
  public int hashCode()
  {
    int result = this.hashCode;
    if (result == 0)
    {
      result = this.uuid != null ? this.uuid.hashCode() : 0;
      result = result * 37 + (this.client_type != null ? this.client_type.hashCode() : 0);
      // Example: uuid hash u, client type 2 and buffer hash b give (u*37+2)*37+b, wrapping
      // silently on int overflow.
      result = result * 37 + (this.ack_buffer != null ? this.ack_buffer.hashCode() : 0);
      this.hashCode = result;
    }
    return result;
  }
  
  public static final class Builder
    extends Message.Builder<AckMessageReq>
  {
    public ByteString ack_buffer;
    public Integer client_type;
    public String uuid;
    
    public Builder() {}
    
    public Builder(AckMessageReq message)
    {
      super(message);
      if (message == null) {
        return;
      }
      this.uuid = message.uuid;
      this.client_type = message.client_type;
      this.ack_buffer = message.ack_buffer;
    }
    
    public AckMessageReq build()
    {
      // Throws when uuid, client_type or ack_buffer is null, so a partly filled builder cannot
      // produce a request.
      checkRequiredFields();
      return new AckMessageReq(this);
    }
    
    public Builder ack_buffer(ByteString ackBuffer)
    {
      this.ack_buffer = ackBuffer;
      return this;
    }
    
    public Builder client_type(Integer clientType)
    {
      this.client_type = clientType;
      return this;
    }
    
    public Builder uuid(String uuid)
    {
      this.uuid = uuid;
      return this;
    }
  }
}
