/*
 * Wire protobuf request message naming a uuid and client type, both required, plus an optional
 * acknowledgement buffer and a repeated list of UINT32 business types. A Builder gathers the
 * values, rejects null list elements and checks the two required fields on build before handing
 * off to the private constructor. That constructor stores an unmodifiable copy of the list and
 * attaches unknown fields. equals and hashCode cover all four fields and cache the hash.
 */
package com.tencent.protocol.msgnotifysvr_pubg_protos;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import okio.ByteString;

public final class GetMessageReq
  extends Message
{
  public static final ByteString DEFAULT_ACK_BUFFER = ByteString.EMPTY;
  public static final Integer DEFAULT_CLIENT_TYPE = Integer.valueOf(0);
  public static final List<Integer> DEFAULT_BUSINESS_TYPE_LIST = Collections.emptyList();
  public static final String DEFAULT_UUID = "";
  /**
   * Optional, unlike in AckMessageReq, so build succeeds with ack_buffer null.
   */
  @ProtoField(tag=3, type=Message.Datatype.BYTES)
  public final ByteString ack_buffer;
  @ProtoField(label=Message.Label.REQUIRED, tag=2, type=Message.Datatype.UINT32)
  public final Integer client_type;
  /**
   * Encoded as repeated UINT32 values under tag 4; list order is kept.
   */
  @ProtoField(label=Message.Label.REPEATED, tag=4, type=Message.Datatype.UINT32)
  public final List<Integer> business_type_list;
  @ProtoField(label=Message.Label.REQUIRED, tag=1, type=Message.Datatype.STRING)
  public final String uuid;
  
  public GetMessageReq(String uuid, Integer clientType, ByteString ackBuffer, List<Integer> businessTypeList)
  {
    this.uuid = uuid;
    this.client_type = clientType;
    this.ack_buffer = ackBuffer;
    // The unmodifiable copy means mutating the caller's list afterwards leaves this message
    // unchanged.
    this.business_type_list = immutableCopyOf(businessTypeList);
  }
  
  private GetMessageReq(Builder builder)
  {
    this(builder.uuid, builder.client_type, builder.ack_buffer, builder.business_type_list);
    setBuilder(builder);
  }
  
  public boolean equals(Object other)
  {
    if (other == this) {
      return true;
    }
    if (!(other instanceof GetMessageReq)) {
      return false;
    }
    GetMessageReq req = (GetMessageReq)other;
    return equals(this.uuid, req.uuid)
        && equals(this.client_type, req.client_type)
        && equals(this.ack_buffer, req.ack_buffer)
        && equals(this.business_type_list, req.business_type_list);
  }
  
  public int hashCode()
  {
    int result = this.hashCode;
    if (result == 0)
    {
      result = this.uuid != null ? this.uuid.hashCode() : 0;
      result = result * 37 + (this.client_type != null ? this.client_type.hashCode() : 0);
      result = result * 37 + (this.ack_buffer != null ? this.ack_buffer.hashCode() : 0);
      // A null list adds 1 instead of 0 to the running hash.
      result = result * 37 + (this.business_type_list != null ? this.business_type_list.hashCode() : 1);
      this.hashCode = result;
    }
    return result;
  }
  
  public static final class Builder
    extends Message.Builder<GetMessageReq>
  {
    public ByteString ack_buffer;
    public List<Integer> business_type_list;
    public Integer client_type;
    public String uuid;
    
    public Builder() {}
    
    public Builder(GetMessageReq message)
    {
      super(message);
      if (message == null) {
        return;
      }
      this.uuid = message.uuid;
      this.client_type = message.client_type;
      this.ack_buffer = message.ack_buffer;
      // Gives the builder its own mutable list, so edits there do not touch the source message.
      this.business_type_list = GetMessageReq.copyOf(message.business_type_list);
    }
    
    public GetMessageReq build()
    {
      // Only uuid and client_type are REQUIRED; a missing one makes build throw, while an absent
      // buffer or list is accepted.
      checkRequiredFields();
      return new GetMessageReq(this);
    }
    
    public Builder ack_buffer(ByteString ackBuffer)
    {
      this.ack_buffer = ackBuffer;
      return this;
    }
    
    public Builder business_type_list(List<Integer> businessTypeList)
    {
      // checkForNulls rejects a list with null elements here, before build, so the error surfaces
      // at this setter.
      this.business_type_list = checkForNulls(businessTypeList);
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
