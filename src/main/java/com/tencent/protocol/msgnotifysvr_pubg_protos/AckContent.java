/*
 * Wire protobuf message pairing a required byte-string key with a required TimeStamp message. The
 * Builder collects both, and its build refuses to create an instance until both are set. equals
 * and hashCode compare and cache over the two fields.
 */
package com.tencent.protocol.msgnotifysvr_pubg_protos;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

public final class AckContent
  extends Message
{
  public static final ByteString DEFAULT_KEY = ByteString.EMPTY;
  @ProtoField(label=Message.Label.REQUIRED, tag=2)
  public final TimeStamp ack_timestamp;
  /**
   * ByteString is immutable, so storing the caller's key by reference cannot let later changes
   * leak in.
   */
  @ProtoField(label=Message.Label.REQUIRED, tag=1, type=Message.Datatype.BYTES)
  public final ByteString key;
  
  public AckContent(ByteString key, TimeStamp ackTimestamp)
  {
    this.key = key;
    this.ack_timestamp = ackTimestamp;
  }
  
  /**
   * setBuilder attaches unknown fields the builder kept, after both fields are assigned.
   */
  private AckContent(Builder builder)
  {
    this(builder.key, builder.ack_timestamp);
    setBuilder(builder);
  }
  
  public boolean equals(Object other)
  {
    if (other == this) {
      return true;
    }
    if (!(other instanceof AckContent)) {
      return false;
    }
    AckContent content = (AckContent)other;
    return equals(this.key, content.key)
        && equals(this.ack_timestamp, content.ack_timestamp);
  }
  
  public int hashCode()
  {
    int result = this.hashCode;
    if (result == 0)
    {
      result = this.key != null ? this.key.hashCode() : 0;
      // Example: key and timestamp both null give 0*37+0 = 0, which reads as uncomputed, so the
      // hash is rebuilt on each call.
      result = result * 37 + (this.ack_timestamp != null ? this.ack_timestamp.hashCode() : 0);
      this.hashCode = result;
    }
    return result;
  }
  
  public static final class Builder
    extends Message.Builder<AckContent>
  {
    public TimeStamp ack_timestamp;
    public ByteString key;
    
    public Builder() {}
    
    public Builder(AckContent message)
    {
      super(message);
      if (message == null) {
        return;
      }
      this.key = message.key;
      this.ack_timestamp = message.ack_timestamp;
    }
    
    public AckContent build()
    {
      // Throws if key or ack_timestamp is still null, since both are REQUIRED.
      checkRequiredFields();
      return new AckContent(this);
    }
    
    public Builder key(ByteString key)
    {
      this.key = key;
      return this;
    }
    
    public Builder ack_timestamp(TimeStamp ackTimestamp)
    {
      this.ack_timestamp = ackTimestamp;
      return this;
    }
  }
}
