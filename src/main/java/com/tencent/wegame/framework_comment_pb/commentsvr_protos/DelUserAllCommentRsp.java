/*
 * Carries the reply to a delete-all-comments request as an immutable Wire protobuf message with a
 * result code and an optional error message. The nested Builder collects both; build() checks that
 * result is set before the private constructor copies them, and equals and hashCode compare the
 * two fields.
 */
package com.tencent.wegame.framework_comment_pb.commentsvr_protos;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Datatype.UINT32;
import static com.squareup.wire.Message.Label.REQUIRED;

/**
 * 删除用户所有评论返回
 */
public final class DelUserAllCommentRsp extends Message {

    /**
     * The constructors never apply these defaults; an unset field stays null.
     */
    public static final String DEFAULT_ERROR_MSG = "";
    public static final Integer DEFAULT_RESULT = 0;
    /* 结果码 */
    @ProtoField(tag = 1, type = UINT32, label = REQUIRED)
    public final Integer result;
    /* 错误信息 */
    @ProtoField(tag = 2, type = STRING)
    public final String error_msg;

    /**
     * Runs no required-field check, unlike build().
     */
    public DelUserAllCommentRsp(Integer result, String error_msg) {
        this.result = result;
        this.error_msg = error_msg;
    }

    private DelUserAllCommentRsp(Builder builder) {
        this(builder.result, builder.error_msg);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof DelUserAllCommentRsp)) return false;
        DelUserAllCommentRsp o = (DelUserAllCommentRsp) other;
        return equals(result, o.result)
                && equals(error_msg, o.error_msg);
    }

    @Override
    public int hashCode() {
        // A reply with result 0 and error_msg null hashes to 0 * 37 + 0 = 0, which equals the
        // not-computed marker, so it is recomputed on each call.
        int result = hashCode;
        if (result == 0) {
            result = this.result != null ? this.result.hashCode() : 0;
            result = result * 37 + (error_msg != null ? error_msg.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<DelUserAllCommentRsp> {

        public Integer result;
        public String error_msg;

        public Builder() {
        }

        public Builder(DelUserAllCommentRsp message) {
            super(message);
            if (message == null) return;
            this.result = message.result;
            this.error_msg = message.error_msg;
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

        @Override
        public DelUserAllCommentRsp build() {
            // Fails when result is null; error_msg may stay unset.
            checkRequiredFields();
            return new DelUserAllCommentRsp(this);
        }
    }
}
