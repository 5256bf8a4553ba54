/*
 * Describes a picture upload request as a protobuf message of sixteen fields: six numbers held as
 * boxed UINT32 or UINT64 values, and ten raw byte fields. Callers fill a Builder, whose build()
 * checks that the two REQUIRED fields are set before handing every field to the private
 * constructor in tag order. The DEFAULT_ constants are read-side fallbacks only; nothing here
 * writes them into the fields, so unset fields stay null. equals and hashCode walk the same tag
 * order, and the hash is cached in the inherited hashCode field.
 */
package com.tencent.protocol.uploadsvr;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

public final class PicUploadReq
  extends Message
{
  /**
   * Fallbacks for absent fields are zero for numbers and ByteString.EMPTY for bytes; the static
   * block below assigns them, and the constructors never do.
   */
  public static final Integer DEFAULT_ACCOUNT_TYPE;
  public static final ByteString DEFAULT_ACCESS_TOKEN;
  public static final ByteString DEFAULT_CUSTOM;
  public static final Integer DEFAULT_BIZID;
  public static final Integer DEFAULT_FILESIZE;
  public static final ByteString DEFAULT_FILENAME;
  public static final Integer DEFAULT_HEIGHT;
  public static final ByteString DEFAULT_MD5;
  public static final Integer DEFAULT_WIDTH;
  public static final ByteString DEFAULT_SIGN;
  public static final ByteString DEFAULT_SMPS_AUTH_TICKET;
  public static final ByteString DEFAULT_SMPS_EMAIL;
  public static final ByteString DEFAULT_UUID;
  public static final ByteString DEFAULT_TYPE;
  public static final ByteString DEFAULT_EXT;
  public static final Long DEFAULT_UIN;
  /**
   * REQUIRED together with bizid (tag 1), and build() rejects a builder where either is null.
   * UINT32 is held in a signed Integer, so wire values of 2^31 and above read back as negative.
   */
  @ProtoField(tag=2, type=Message.Datatype.UINT32, label=Message.Label.REQUIRED)
  public final Integer account_type;
  @ProtoField(tag=4, type=Message.Datatype.BYTES)
  public final ByteString access_token;
  /**
   * Tag 60 stands apart from the contiguous tags 1 to 15 used by every other field.
   */
  @ProtoField(tag=60, type=Message.Datatype.BYTES)
  public final ByteString custom;
  @ProtoField(tag=1, type=Message.Datatype.UINT32, label=Message.Label.REQUIRED)
  public final Integer bizid;
  @ProtoField(tag=9, type=Message.Datatype.UINT32)
  public final Integer filesize;
  @ProtoField(tag=13, type=Message.Datatype.BYTES)
  public final ByteString filename;
  @ProtoField(tag=11, type=Message.Datatype.UINT32)
  public final Integer height;
  @ProtoField(tag=7, type=Message.Datatype.BYTES)
  public final ByteString md5;
  @ProtoField(tag=10, type=Message.Datatype.UINT32)
  public final Integer width;
  @ProtoField(tag=6, type=Message.Datatype.BYTES)
  public final ByteString sign;
  @ProtoField(tag=15, type=Message.Datatype.BYTES)
  public final ByteString smps_auth_ticket;
  @ProtoField(tag=14, type=Message.Datatype.BYTES)
  public final ByteString smps_email;
  @ProtoField(tag=3, type=Message.Datatype.BYTES)
  public final ByteString uuid;
  @ProtoField(tag=8, type=Message.Datatype.BYTES)
  public final ByteString type;
  @ProtoField(tag=12, type=Message.Datatype.BYTES)
  public final ByteString ext;
  /**
   * UINT64 is held in a signed Long, so values of 2^63 and above read back as negative.
   */
  @ProtoField(tag=5, type=Message.Datatype.UINT64)
  public final Long uin;
  
  /**
   * Sets all sixteen defaults, sharing one boxed zero among the Integer ones.
   */
  static
  {
    Integer zero = Integer.valueOf(0);
    DEFAULT_BIZID = zero;
    DEFAULT_ACCOUNT_TYPE = zero;
    DEFAULT_UUID = ByteString.EMPTY;
    DEFAULT_ACCESS_TOKEN = ByteString.EMPTY;
    DEFAULT_UIN = Long.valueOf(0L);
    DEFAULT_SIGN = ByteString.EMPTY;
    DEFAULT_MD5 = ByteString.EMPTY;
    DEFAULT_TYPE = ByteString.EMPTY;
    DEFAULT_FILESIZE = zero;
    DEFAULT_WIDTH = zero;
    DEFAULT_HEIGHT = zero;
    DEFAULT_EXT = ByteString.EMPTY;
    DEFAULT_FILENAME = ByteString.EMPTY;
    DEFAULT_SMPS_EMAIL = ByteString.EMPTY;
    DEFAULT_SMPS_AUTH_TICKET = ByteString.EMPTY;
    DEFAULT_CUSTOM = ByteString.EMPTY;
  }
  
  /**
   * Parameters follow tag order 1 to 15 and then custom (tag 60), not the field declaration order.
   * Many neighbouring parameters share the ByteString or Integer type, so swapped arguments still
   * compile. No required-field check happens here, so a null bizid is accepted.
   */
  public PicUploadReq(Integer bizid, Integer account_type, ByteString uuid, ByteString access_token, Long uin, ByteString sign, ByteString md5, ByteString type, Integer filesize, Integer width, Integer height, ByteString ext, ByteString filename, ByteString smps_email, ByteString smps_auth_ticket, ByteString custom)
  {
    this.bizid = bizid;
    this.account_type = account_type;
    this.uuid = uuid;
    this.access_token = access_token;
    this.uin = uin;
    this.sign = sign;
    this.md5 = md5;
    this.type = type;
    this.filesize = filesize;
    this.width = width;
    this.height = height;
    this.ext = ext;
    this.filename = filename;
    this.smps_email = smps_email;
    this.smps_auth_ticket = smps_auth_ticket;
    this.custom = custom;
  }
  
  private PicUploadReq(Builder builder)
  {
    // setBuilder runs after all fields are assigned and carries the builder's unknown fields onto
    // the message.
    this(builder.bizid, builder.account_type, builder.uuid, builder.access_token, builder.uin, builder.sign, builder.md5, builder.type, builder.filesize, builder.width, builder.height, builder.ext, builder.filename, builder.smps_email, builder.smps_auth_ticket, builder.custom);
    setBuilder(builder);
  }
  
  public boolean equals(Object other)
  {
    if (other == this) {
      return true;
    }
    if (!(other instanceof PicUploadReq)) {
      return false;
    }
    PicUploadReq req = (PicUploadReq)other;
    // Compares in tag order with the null-safe Message.equals helper. Any single differing field
    // makes the messages unequal, and that includes a null field against an empty ByteString.
    return (equals(this.bizid, req.bizid)) && (equals(this.account_type, req.account_type)) && (equals(this.uuid, req.uuid)) && (equals(this.access_token, req.access_token)) && (equals(this.uin, req.uin)) && (equals(this.sign, req.sign)) && (equals(this.md5, req.md5)) && (equals(this.type, req.type)) && (equals(this.filesize, req.filesize)) && (equals(this.width, req.width)) && (equals(this.height, req.height)) && (equals(this.ext, req.ext)) && (equals(this.filename, req.filename)) && (equals(this.smps_email, req.smps_email)) && (equals(this.smps_auth_ticket, req.smps_auth_ticket)) && (equals(this.custom, req.custom));
  }
  
  public int hashCode()
  {
    // A stored 0 means not yet computed, so a message whose hash really is 0 recomputes it on each
    // call.
    int result = this.hashCode;
    if (result == 0)
    {
      // Folds each field into the running value by multiplying by 37 before adding its hash, with
      // null counting as 0. For example, bizid 1 and account_type 2 give 1·37+2 = 39 after two
      // steps, and each later null field multiplies by 37 again, wrapping on int overflow.
      result = this.bizid != null ? this.bizid.hashCode() : 0;
      result = result * 37 + (this.account_type != null ? this.account_type.hashCode() : 0);
      result = result * 37 + (this.uuid != null ? this.uuid.hashCode() : 0);
      result = result * 37 + (this.access_token != null ? this.access_token.hashCode() : 0);
      result = result * 37 + (this.uin != null ? this.uin.hashCode() : 0);
      result = result * 37 + (this.sign != null ? this.sign.hashCode() : 0);
      result = result * 37 + (this.md5 != null ? this.md5.hashCode() : 0);
      result = result * 37 + (this.type != null ? this.type.hashCode() : 0);
      result = result * 37 + (this.filesize != null ? this.filesize.hashCode() : 0);
      result = result * 37 + (this.width != null ? this.width.hashCode() : 0);
      result = result * 37 + (this.height != null ? this.height.hashCode() : 0);
      result = result * 37 + (this.ext != null ? this.ext.hashCode() : 0);
      result = result * 37 + (this.filename != null ? this.filename.hashCode() : 0);
      result = result * 37 + (this.smps_email != null ? this.smps_email.hashCode() : 0);
      result = result * 37 + (this.smps_auth_ticket != null ? this.smps_auth_ticket.hashCode() : 0);
      result = result * 37 + (this.custom != null ? this.custom.hashCode() : 0);
      this.hashCode = result;
    }
    return result;
  }
  
  /**
   * A mutable staging area: fields may be set directly or through the chaining setters, each of
   * which returns this.
   */
  public static final class Builder
    extends Message.Builder<PicUploadReq>
  {
    public ByteString access_token;
    public Integer account_type;
    public Integer bizid;
    public ByteString custom;
    public Integer filesize;
    public ByteString filename;
    public Integer height;
    public ByteString md5;
    public Integer width;
    public ByteString sign;
    public ByteString smps_auth_ticket;
    public ByteString smps_email;
    public ByteString uuid;
    public ByteString type;
    public ByteString ext;
    public Long uin;
    
    public Builder() {}
    
    /**
     * super(req) copies the message's unknown fields. A null req leaves every field null, the same
     * as the no-arg builder.
     */
    public Builder(PicUploadReq req)
    {
      super(req);
      if (req != null)
      {
        this.bizid = req.bizid;
        this.account_type = req.account_type;
        this.uuid = req.uuid;
        this.access_token = req.access_token;
        this.uin = req.uin;
        this.sign = req.sign;
        this.md5 = req.md5;
        this.type = req.type;
        this.filesize = req.filesize;
        this.width = req.width;
        this.height = req.height;
        this.ext = req.ext;
        this.filename = req.filename;
        this.smps_email = req.smps_email;
        this.smps_auth_ticket = req.smps_auth_ticket;
        this.custom = req.custom;
      }
    }
    
    public PicUploadReq build()
    {
      // Throws when bizid or account_type is still null, before any message is created.
      checkRequiredFields();
      return new PicUploadReq(this);
    }
    
    /**
     * No enum check happens, so any Integer, including null, is stored.
     */
    public Builder bizid(Integer bizid)
    {
      this.bizid = bizid;
      return this;
    }
    
    public Builder access_token(ByteString access_token)
    {
      this.access_token = access_token;
      return this;
    }
    
    public Builder account_type(Integer account_type)
    {
      this.account_type = account_type;
      return this;
    }
    
    public Builder custom(ByteString custom)
    {
      this.custom = custom;
      return this;
    }
    
    public Builder filename(ByteString filename)
    {
      this.filename = filename;
      return this;
    }
    
    public Builder filesize(Integer filesize)
    {
      this.filesize = filesize;
      return this;
    }
    
    public Builder height(Integer height)
    {
      this.height = height;
      return this;
    }
    
    public Builder md5(ByteString md5)
    {
      this.md5 = md5;
      return this;
    }
    
    public Builder width(Integer width)
    {
      this.width = width;
      return this;
    }
    
    public Builder sign(ByteString sign)
    {
      this.sign = sign;
      return this;
    }
    
    public Builder smps_auth_ticket(ByteString smps_auth_ticket)
    {
      this.smps_auth_ticket = smps_auth_ticket;
      return this;
    }
    
    public Builder smps_email(ByteString smps_email)
    {
      this.smps_email = smps_email;
      return this;
    }
    
    /**
     * Passing null clears the field, so the built message carries no uin.
     */
    public Builder uin(Long uin)
    {
      this.uin = uin;
      return this;
    }
    
    public Builder uuid(ByteString uuid)
    {
      this.uuid = uuid;
      return this;
    }
    
    public Builder type(ByteString type)
    {
      this.type = type;
      return this;
    }
    
    /**
     * Like every setter here, it overwrites without merging, so a later call replaces an earlier
     * value.
     */
    public Builder ext(ByteString ext)
    {
      this.ext = ext;
      return this;
    }
  }
}
