/*
 * Holds a request to delete one comment, identified by its topic id and comment id, as an
 * immutable Wire protobuf message. The nested Builder collects values through chained setters;
 * build() checks that app_id, client_type, op_uuid, topic_id and comment_id are set, then the
 * private constructor copies all seven values into final fields. op_device_id and comment_uuid are
 * optional. equals and hashCode take every field into account, and the hash is cached after its
 * first nonzero computation.
 */
package com.tencent.wegame.framework_comment_pb.commentsvr_protos;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Datatype.UINT32;
import static com.squareup.wire.Message.Label.REQUIRED;

/**
 * 删除帖子评论
 */
public final class DelCommentReq extends Message {

    /**
     * The constructors never apply these defaults; a field left unset stays null in the message.
     */
    public static final String DEFAULT_COMMENT_ID = "";
    public static final String DEFAULT_COMMENT_UUID = "";
    public static final String DEFAULT_OP_DEVICE_ID = "";
    public static final String DEFAULT_OP_UUID = "";
    public static final String DEFAULT_TOPIC_ID = "";
    public static final Integer DEFAULT_APP_ID = 0;
    public static final Integer DEFAULT_CLIENT_TYPE = 0;
    /**
     * Tag numbers identify fields on the wire and must match the peer's schema; REQUIRED fields
     * make build() fail while they are null.
     */
    @ProtoField(tag = 1, type = UINT32, label = REQUIRED)
    public final Integer app_id;
    @ProtoField(tag = 2, type = UINT32, label = REQUIRED)
    public final Integer client_type;
    /* 操作者 */
    @ProtoField(tag = 3, type = STRING, label = REQUIRED)
    public final String op_uuid;
    /* 操作手机唯一id */
    @ProtoField(tag = 4, type = STRING)
    public final String op_device_id;
    /* 话题id */
    @ProtoField(tag = 5, type = STRING, label = REQUIRED)
    public final String topic_id;
    /* 评论id */
    @ProtoField(tag = 6, type = STRING, label = REQUIRED)
    public final String comment_id;
    /* 评论用户id */
    @ProtoField(tag = 7, type = STRING)
    public final String comment_uuid;

    /**
     * The public constructor skips the required-field check, so a message made here may hold null
     * required fields that build() would have refused.
     */
    public DelCommentReq(Integer app_id, Integer client_type, String op_uuid, String op_device_id,
                         String topic_id, String comment_id, String comment_uuid) {
        this.app_id = app_id;
        this.client_type = client_type;
        this.op_uuid = op_uuid;
        this.op_device_id = op_device_id;
        this.topic_id = topic_id;
        this.comment_id = comment_id;
        this.comment_uuid = comment_uuid;
    }

    /**
     * Delegates to the public constructor first, so every field is assigned before setBuilder
     * passes the builder to the base class.
     */
    private DelCommentReq(Builder builder) {
        this(builder.app_id, builder.client_type, builder.op_uuid, builder.op_device_id, builder.topic_id, builder.comment_id, builder.comment_uuid);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof DelCommentReq)) return false;
        DelCommentReq o = (DelCommentReq) other;
        // Uses the base class's two-argument equals, which treats two nulls as equal, so unset
        // optional fields on both sides compare equal.
        return equals(app_id, o.app_id)
                && equals(client_type, o.client_type)
                && equals(op_uuid, o.op_uuid)
                && equals(op_device_id, o.op_device_id)
                && equals(topic_id, o.topic_id)
                && equals(comment_id, o.comment_id)
                && equals(comment_uuid, o.comment_uuid);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            // Example: every field null except comment_id "c" (hash 99) stays 0 through the first
            // five steps, then 0 * 37 + 99 = 99, then 99 * 37 + 0 = 3663.
            result = app_id != null ? app_id.hashCode() : 0;
            result = result * 37 + (client_type != null ? client_type.hashCode() : 0);
            result = result * 37 + (op_uuid != null ? op_uuid.hashCode() : 0);
            result = result * 37 + (op_device_id != null ? op_device_id.hashCode() : 0);
            result = result * 37 + (topic_id != null ? topic_id.hashCode() : 0);
            result = result * 37 + (comment_id != null ? comment_id.hashCode() : 0);
            result = result * 37 + (comment_uuid != null ? comment_uuid.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<DelCommentReq> {

        public Integer app_id;
        public Integer client_type;
        public String op_uuid;
        public String op_device_id;
        public String topic_id;
        public String comment_id;
        public String comment_uuid;

        public Builder() {
        }

        /**
         * A null message leaves every field null; otherwise all seven values are taken over as
         * they are.
         */
        public Builder(DelCommentReq message) {
            super(message);
            if (message == null) return;
            this.app_id = message.app_id;
            this.client_type = message.client_type;
            this.op_uuid = message.op_uuid;
            this.op_device_id = message.op_device_id;
            this.topic_id = message.topic_id;
            this.comment_id = message.comment_id;
            this.comment_uuid = message.comment_uuid;
        }

        public Builder app_id(Integer app_id) {
            this.app_id = app_id;
            return this;
        }

        public Builder client_type(Integer client_type) {
            this.client_type = client_type;
            return this;
        }

        /**
         * 操作者
         */
        public Builder op_uuid(String op_uuid) {
            this.op_uuid = op_uuid;
            return this;
        }

        /**
         * 操作手机唯一id
         */
        public Builder op_device_id(String op_device_id) {
            this.op_device_id = op_device_id;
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

        /**
         * 评论用户id
         */
        public Builder comment_uuid(String comment_uuid) {
            this.comment_uuid = comment_uuid;
            return this;
        }

        @Override
        public DelCommentReq build() {
            // Fails when any of app_id, client_type, op_uuid, topic_id or comment_id is null.
            checkRequiredFields();
            return new DelCommentReq(this);
        }
    }
}
