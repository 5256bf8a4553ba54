/*
 * Immutable Wire protobuf message with six optional fields, five UINT32 and one string. Instances
 * come from the public constructor or from a Builder whose build goes through the private
 * constructor, so unknown fields held by the builder are attached. equals and hashCode work field
 * by field, and hashCode caches its result in the inherited hashCode field. Since no field is
 * REQUIRED, any of them may be null in a built message.
 */
package com.tencent.protocol.comment_game_data_ext_protos;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class CommentGameDataExt
  extends Message
{
  /**
   * Defaults are what a reader should assume when a field is null; neither constructor substitutes
   * them, so unset fields stay null.
   */
  public static final Integer DEFAULT_COLLECTOR_EDIT_TIMES = Integer.valueOf(0);
  public static final Integer DEFAULT_COLLECTOR_TITLE_ID;
  public static final Integer DEFAULT_GRADE_LEVEL;
  public static final Integer DEFAULT_GRADE_SUB_LEVEL;
  public static final String DEFAULT_OPENID = "";
  public static final Integer DEFAULT_PLATID;
  /**
   * Tags, not declaration order, fix wire identity; the constructor takes its arguments in tag
   * order 1 to 6, and changing a tag changes the encoded bytes.
   */
  @ProtoField(tag=4, type=Message.Datatype.UINT32)
  public final Integer collector_edit_times;
  @ProtoField(tag=3, type=Message.Datatype.UINT32)
  public final Integer collector_title_id;
  @ProtoField(tag=1, type=Message.Datatype.UINT32)
  public final Integer grade_level;
  @ProtoField(tag=2, type=Message.Datatype.UINT32)
  public final Integer grade_sub_level;
  @ProtoField(tag=5, type=Message.Datatype.STRING)
  public final String openId;
  @ProtoField(tag=6, type=Message.Datatype.UINT32)
  public final Integer platid;
  
  /**
   * Fills the remaining defaults; each is zero, matching the protobuf default for an unset UINT32.
   */
  static
  {
    DEFAULT_GRADE_LEVEL = Integer.valueOf(0);
    DEFAULT_COLLECTOR_TITLE_ID = Integer.valueOf(0);
    DEFAULT_GRADE_SUB_LEVEL = Integer.valueOf(0);
    DEFAULT_PLATID = Integer.valueOf(0);
  }
  
  public CommentGameDataExt(Integer gradeLevel, Integer gradeSubLevel, Integer collectorTitleId, Integer collectorEditTimes, String openId, Integer platid)
  {
    this.grade_level = gradeLevel;
    this.grade_sub_level = gradeSubLevel;
    this.collector_title_id = collectorTitleId;
    this.collector_edit_times = collectorEditTimes;
    this.openId = openId;
    this.platid = platid;
  }
  
  /**
   * setBuilder runs after the fields are assigned and carries over any unknown fields the builder
   * collected, so they survive re-encoding.
   */
  private CommentGameDataExt(Builder builder)
  {
    this(builder.grade_level, builder.grade_sub_level, builder.collector_title_id, builder.collector_edit_times, builder.openId, builder.platid);
    setBuilder(builder);
  }
  
  public boolean equals(Object other)
  {
    if (other == this) {
      return true;
    }
    if (!(other instanceof CommentGameDataExt)) {
      return false;
    }
    CommentGameDataExt ext = (CommentGameDataExt)other;
    // Null-safe comparison per field, so two messages with all fields null are equal.
    return equals(this.grade_level, ext.grade_level)
        && equals(this.grade_sub_level, ext.grade_sub_level)
        && equals(this.collector_title_id, ext.collector_title_id)
        && equals(this.collector_edit_times, ext.collector_edit_times)
        && equals(this.openId, ext.openId)
        && equals(this.platid, ext.platid);
  }
  
  public int hashCode()
  {
    // Zero means not yet computed, so a message whose hash works out to zero, e.g. all six fields
    // null giving 0*37+0 at each step, is recomputed on every call.
    int result = this.hashCode;
    if (result == 0)
    {
      result = this.grade_level != null ? this.grade_level.hashCode() : 0;
      result = result * 37 + (this.grade_sub_level != null ? this.grade_sub_level.hashCode() : 0);
      result = result * 37 + (this.collector_title_id != null ? this.collector_title_id.hashCode() : 0);
      result = result * 37 + (this.collector_edit_times != null ? this.collector_edit_times.hashCode() : 0);
      result = result * 37 + (this.openId != null ? this.openId.hashCode() : 0);
      result = result * 37 + (this.platid != null ? this.platid.hashCode() : 0);
      this.hashCode = result;
    }
    return result;
  }
  
  public static final class Builder
    extends Message.Builder<CommentGameDataExt>
  {
    public Integer collector_edit_times;
    public Integer collector_title_id;
    public Integer grade_level;
    public Integer grade_sub_level;
    public String openId;
    public Integer platid;
    
    public Builder() {}
    
    /**
     * Copies an existing message for editing; a null message yields an empty builder once super
     * has run.
     */
    public Builder(CommentGameDataExt message)
    {
      super(message);
      if (message == null) {
        return;
      }
      this.grade_level = message.grade_level;
      this.grade_sub_level = message.grade_sub_level;
      this.collector_title_id = message.collector_title_id;
      this.collector_edit_times = message.collector_edit_times;
      this.openId = message.openId;
      this.platid = message.platid;
    }
    
    /**
     * No required fields here, so build runs no check and passes null fields through.
     */
    public CommentGameDataExt build()
    {
      return new CommentGameDataExt(this);
    }
    
    /**
     * Setters return this so calls chain, e.g. new Builder().grade_level(3).platid(1).build().
     */
    public Builder collector_edit_times(Integer collectorEditTimes)
    {
      this.collector_edit_times = collectorEditTimes;
      return this;
    }
    
    public Builder collector_title_id(Integer collectorTitleId)
    {
      this.collector_title_id = collectorTitleId;
      return this;
    }
    
    public Builder grade_level(Integer gradeLevel)
    {
      this.grade_level = gradeLevel;
      return this;
    }
    
    public Builder grade_sub_level(Integer gradeSubLevel)
    {
      this.grade_sub_level = gradeSubLevel;
      return this;
    }
    
    public Builder openId(String openId)
    {
      this.openId = openId;
      return this;
    }
    
    public Builder platid(Integer platid)
    {
      this.platid = platid;
      return this;
    }
  }
}
