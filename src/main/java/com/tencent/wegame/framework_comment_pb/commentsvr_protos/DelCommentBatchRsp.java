/*
 * Carries the reply to a batch comment deletion as an immutable Wire protobuf message: a result
 * code, an optional error message and the topic id. It is built through the nested Builder, whose
 * build() checks that result and topic_id are set before the private constructor copies the values
 * into final fields; equals and hashCode cover all three fields.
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
public final class DelCommentBatchRsp extends Message {

    /**
     * The constructors never apply these defaults; an unset field stays null in the message.
     */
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

    /**
     * Runs no required-field check, unlike build(), so result or topic_id may be null here.
     */
    public DelCommentBatchRsp(Integer result, String error_msg, String topic_id) {
        this.result = result;
        this.error_msg = error_msg;
        this.topic_id = topic_id;
    }

    private DelCommentBatchRsp(Builder builder) {
        this(builder.result, builder.error_msg, builder.topic_id);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof DelCommentBatchRsp)) return false;
        DelCommentBatchRsp o = (DelCommentBatchRsp) other;
        return equals(result, o.result)
                && equals(error_msg, o.error_msg)
                && equals(topic_id, o.topic_id);
    }

    @Override
    public int hashCode() {
        // Cached in the base class, with 0 meaning not computed. Example: result 0, error_msg null
        // and topic_id "a" give 0, then 0 * 37 + 0 = 0, then 0 * 37 + 97 = 97.
        int result = hashCode;
        if (result == 0) {
            result = this.result != null ? this.result.hashCode() : 0;
            result = result * 37 + (error_msg != null ? error_msg.hashCode() : 0);
            result = result * 37 + (topic_id != null ? topic_id.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<DelCommentBatchRsp> {

        public Integer result;
        public String error_msg;
        public String topic_id;

        public Builder() {
        }

        /**
         * A null message leaves all three fields null.
         */
        public Builder(DelCommentBatchRsp message) {
            super(message);
            if (message == null) return;
            this.result = message.result;
            this.error_msg = message.error_msg;
            this.topic_id = message.topic_id;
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

        @Override
        public DelCommentBatchRsp build() {
            // Fails when result or topic_id is null; error_msg is optional.
            checkRequiredFields();
            return new DelCommentBatchRsp(this);
        }
    }
}
