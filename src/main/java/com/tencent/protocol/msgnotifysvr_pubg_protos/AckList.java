/*
 * Wire protobuf message wrapping a repeated list of AckContent entries. A list reaches it through
 * the Builder setter, which rejects null elements, and the constructor freezes it into an
 * unmodifiable copy. The Builder copy constructor hands back a mutable copy for editing.
 */
package com.tencent.protocol.msgnotifysvr_pubg_protos;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class AckList
  extends Message
{
  public static final List<AckContent> DEFAULT_ACK_LIST = Collections.emptyList();
  @ProtoField(label=Message.Label.REPEATED, tag=1, messageType = AckContent.class)
  public final List<AckContent> ack_list;
  
  public AckList(List<AckContent> ackList)
  {
    // Stores an unmodifiable copy, so later edits to the caller's list do not change this message.
    this.ack_list = immutableCopyOf(ackList);
  }
  
  private AckList(Builder builder)
  {
    this(builder.ack_list);
    setBuilder(builder);
  }
  
  public boolean equals(Object other)
  {
    return (other == this) || (((other instanceof AckList)) && (equals(this.ack_list, ((AckList)other).ack_list)));
  }
  
  public int hashCode()
  {
    int result = this.hashCode;
    if (result == 0)
    {
      // A null list hashes to 1 rather than 0.
      result = this.ack_list != null ? this.ack_list.hashCode() : 1;
      this.hashCode = result;
    }
    return result;
  }
  
  public static final class Builder
    extends Message.Builder<AckList>
  {
    public List<AckContent> ack_list;
    
    public Builder() {}
    
    public Builder(AckList message)
    {
      super(message);
      if (message == null) {
        return;
      }
      // Mutable copy, so builder edits never reach the message's frozen list.
      this.ack_list = AckList.copyOf(message.ack_list);
    }
    
    public AckList build()
    {
      return new AckList(this);
    }
    
    public Builder ack_list(List<AckContent> ackList)
    {
      // checkForNulls rejects a list with null elements here, at the setter rather than at build.
      this.ack_list = checkForNulls(ackList);
      return this;
    }
  }
}
