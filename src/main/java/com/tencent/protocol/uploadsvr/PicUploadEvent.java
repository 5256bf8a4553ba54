/*
 * Pairs one upload request with its response in a single protobuf message, each held as a nested
 * optional message. Builder collects the two parts, and build() passes them to the private
 * constructor, which also takes the builder's unknown fields through setBuilder. equals and
 * hashCode compare and hash both parts null-safely.
 */
package com.tencent.protocol.uploadsvr;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PicUploadEvent
  extends Message
{
  @ProtoField(tag=1)
  public final PicUploadReq req;
  @ProtoField(tag=2)
  public final PicUploadRsp rsp;
  
  public PicUploadEvent(PicUploadReq req, PicUploadRsp rsp)
  {
    this.req = req;
    this.rsp = rsp;
  }
  
  private PicUploadEvent(Builder builder)
  {
    this(builder.req, builder.rsp);
    setBuilder(builder);
  }
  
  public boolean equals(Object other)
  {
    if (other == this) {
      return true;
    }
    if (!(other instanceof PicUploadEvent)) {
      return false;
    }
    PicUploadEvent event = (PicUploadEvent)other;
    return (equals(this.req, event.req)) && (equals(this.rsp, event.rsp));
  }
  
  public int hashCode()
  {
    int result = this.hashCode;
    // A computed hash of 0 looks the same as "not cached", so an event whose parts are both null
    // recomputes on every call.
    if (result == 0)
    {
      result = this.req != null ? this.req.hashCode() : 0;
      result = result * 37 + (this.rsp != null ? this.rsp.hashCode() : 0);
      this.hashCode = result;
    }
    return result;
  }
  
  public static final class Builder
    extends Message.Builder<PicUploadEvent>
  {
    public PicUploadReq req;
    public PicUploadRsp rsp;
    
    public Builder() {}
    
    public Builder(PicUploadEvent event)
    {
      super(event);
      if (event != null)
      {
        this.req = event.req;
        this.rsp = event.rsp;
      }
    }
    
    /**
     * Neither field is required, so build() runs no check and can produce an empty event.
     */
    public PicUploadEvent build()
    {
      return new PicUploadEvent(this);
    }
    
    public Builder req(PicUploadReq req)
    {
      this.req = req;
      return this;
    }
    
    public Builder rsp(PicUploadRsp rsp)
    {
      this.rsp = rsp;
      return this;
    }
  }
}
