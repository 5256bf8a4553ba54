/*
 * Carries an upload outcome: a required numeric result plus an optional error message, picture URL
 * and picture sign as raw bytes. Builder.build() enforces result before the private constructor
 * copies the fields and unknown fields. equals and hashCode follow tag order: result, errmsg,
 * picurl, picsign.
 */
package com.tencent.protocol.uploadsvr;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

public final class PicUploadRsp
  extends Message
{
  /**
   * Two defaults are set inline and two in the static block; all four are only fallbacks and are
   * never assigned to fields here.
   */
  public static final ByteString DEFAULT_ERRMSG = ByteString.EMPTY;
  public static final ByteString DEFAULT_PICSIGN;
  public static final ByteString DEFAULT_PICURL;
  public static final Integer DEFAULT_RESULT = Integer.valueOf(0);
  @ProtoField(tag=2, type=Message.Datatype.BYTES)
  public final ByteString errmsg;
  @ProtoField(tag=4, type=Message.Datatype.BYTES)
  public final ByteString picsign;
  @ProtoField(tag=3, type=Message.Datatype.BYTES)
  public final ByteString picurl;
  @ProtoField(tag=1, type=Message.Datatype.UINT32, label=Message.Label.REQUIRED)
  public final Integer result;
  
  static
  {
    DEFAULT_PICURL = ByteString.EMPTY;
    DEFAULT_PICSIGN = ByteString.EMPTY;
  }
  
  /**
   * Parameters follow tag order 1 to 4, while picsign (tag 4) is declared before picurl (tag 3) as
   * a field, so match arguments by position.
   */
  public PicUploadRsp(Integer result, ByteString errmsg, ByteString picurl, ByteString picsign)
  {
    this.result = result;
    this.errmsg = errmsg;
    this.picurl = picurl;
    this.picsign = picsign;
  }
  
  private PicUploadRsp(Builder builder)
  {
    this(builder.result, builder.errmsg, builder.picurl, builder.picsign);
    setBuilder(builder);
  }
  
  public boolean equals(Object other)
  {
    if (other == this) {
      return true;
    }
    if (!(other instanceof PicUploadRsp)) {
      return false;
    }
    PicUploadRsp rsp = (PicUploadRsp)other;
    return (equals(this.result, rsp.result)) && (equals(this.errmsg, rsp.errmsg)) && (equals(this.picurl, rsp.picurl)) && (equals(this.picsign, rsp.picsign));
  }
  
  public int hashCode()
  {
    // With result 1 and the other fields null, the hash is 1·37·37·37 = 50653. With result 0 and
    // all else null, the hash is 0, which is never cached and is recomputed on each call.
    int hash = this.hashCode;
    if (hash == 0)
    {
      hash = this.result != null ? this.result.hashCode() : 0;
      hash = hash * 37 + (this.errmsg != null ? this.errmsg.hashCode() : 0);
      hash = hash * 37 + (this.picurl != null ? this.picurl.hashCode() : 0);
      hash = hash * 37 + (this.picsign != null ? this.picsign.hashCode() : 0);
      this.hashCode = hash;
    }
    return hash;
  }
  
  public static final class Builder
    extends Message.Builder<PicUploadRsp>
  {
    public ByteString errmsg;
    public ByteString picsign;
    public ByteString picurl;
    public Integer result;
    
    public Builder() {}
    
    public Builder(PicUploadRsp rsp)
    {
      super(rsp);
      if (rsp != null)
      {
        this.result = rsp.result;
        this.errmsg = rsp.errmsg;
        this.picurl = rsp.picurl;
        this.picsign = rsp.picsign;
      }
    }
    
    public PicUploadRsp build()
    {
      // Fails when result is null; errmsg, picurl and picsign may stay unset.
      checkRequiredFields();
      return new PicUploadRsp(this);
    }
    
    public Builder errmsg(ByteString errmsg)
    {
      this.errmsg = errmsg;
      return this;
    }
    
    public Builder picsign(ByteString picsign)
    {
      this.picsign = picsign;
      return this;
    }
    
    public Builder picurl(ByteString picurl)
    {
      this.picurl = picurl;
      return this;
    }
    
    /**
     * Stores result as given, with no range or enum check.
     */
    public Builder result(Integer result)
    {
      this.result = result;
      return this;
    }
  }
}
