/*
 * Carries the reply to a single comment deletion as an immutable Wire protobuf message, returning
 * the topic and comment ids next to a result code and optional error text. The nested Builder
 * gathers the four values; build() checks that result, topic_id and comment_id are set before the
 * private constructor copies them into final fields. equals and hashCode cover all four fields.
 */
package com.tencent.wegame.framework_comment_pb.commentsvr_protos;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Datatype.UINT32;
import static com.squareup.wire.Message.Label.REQUIRED;

/**
 * 删除帖子评论返回
 */
public final class DelCommentRsp extends Message {

    /**
     * The constructors never apply these defaults; an unset field stays null in the message.
     */
    public static final String DEFAULT_COMMENT_ID = "";
    public static final String DEFAULT_ERROR_MSG = "";
    public static final String DEFAULT_TOPIC_ID = "";
    public static final Integer DEFAULT_RESULT = 0;
    /* 结果码 */
    @ProtoField(tag = 1, type = UINT32, label = REQUIRED)
    public final Integer result;
    /* 错误信息 */
    @ProtoField(tag = 2, type = STRING)
    public final String error_msg;
    /* 话题id */
    @ProtoField(tag = 3, type = STRING, label = REQUIRED)
    public final String topic_id;
    /* 评论id */
    @ProtoField(tag = 4, type = STRING, label = REQUIRED)
    public final String comment_id;

    /**
     * Runs no required-field check, unlike build(), so required fields may be null here.
     */
    public DelCommentRsp(Integer result, String error_msg, String topic_id, String comment_id) {
        this.result = result;
        this.error_msg = error_msg;
        this.topic_id = topic_id;
        this.comment_id = comment_id;
    }

    private DelCommentRsp(Builder builder) {
        this(builder.result, builder.error_msg, builder.topic_id, builder.comment_id);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof DelCommentRsp)) return false;
        DelCommentRsp o = (DelCommentRsp) other;
        return equals(result, o.result)
                && equals(error_msg, o.error_msg)
                && equals(topic_id, o.topic_id)
                && equals(comment_id, o.comment_id);
    }

    @Override
    public int hashCode() {
        // Cached in the base class, with 0 meaning not computed; a hash that works out to 0, as
        // when every field is null, 0 or an empty string, is recomputed on each call.
        int result = hashCode;
        if (result == 0) {
            result = this.result != null ? this.result.hashCode() : 0;
            result = result * 37 + (error_msg != null ? error_msg.hashCode() : 0);
            result = result * 37 + (topic_id != null ? topic_id.hashCode() : 0);
            result = result * 37 + (comment_id != null ? comment_id.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<DelCommentRsp> {

        public Integer result;
        public String error_msg;
        public String topic_id;
        public String comment_id;

        public Builder() {
        }

        /**
         * A null message leaves all four fields null.
         */
        public Builder(DelCommentRsp message) {
            super(message);
            if (message == null) return;
            this.result = message.result;
            this.error_msg = message.error_msg;
            this.topic_id = message.topic_id;
            this.comment_id = message.comment_id;
        }

        /**
         * 结果码
         */
        public Builder result(Integer result) {
            this.result = result;
            return this;
        }

        /**
         * 错误信息
         */
        public Builder error_msg(String error_msg) {
            this.error_msg = error_msg;
            return this;
        }

        /**
         * 话题id
         */
        public Builder topic_id(String topic_id) {
            this.topic_id = topic_id;
            return this;
        }

        /**
         * 评论id
         */
        public Builder comment_id(String comment_id) {
            this.comment_id = comment_id;
            return this;
        }

        @Override
        public DelCommentRsp build() {
            // Fails when result, topic_id or comment_id is null; error_msg may stay unset.
            checkRequiredFields();
            return new DelCommentRsp(this);
        }
    }
}
