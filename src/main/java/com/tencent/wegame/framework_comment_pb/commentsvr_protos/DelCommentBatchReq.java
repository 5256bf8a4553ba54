/*
 * Holds a request to delete a list of comments under one topic as an immutable Wire protobuf
 * message. A caller fills the nested Builder through chained setters, then build() checks the
 * required fields and hands the builder to a private constructor that copies each value into a
 * final field. The id list is stored as an immutable copy, so later edits to the caller's or the
 * builder's list do not reach the message. equals compares every field, and hashCode caches its
 * result in the base class.
 */
package com.tencent.wegame.framework_comment_pb.commentsvr_protos;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Datatype.UINT32;
import static com.squareup.wire.Message.Label.REPEATED;
import static com.squareup.wire.Message.Label.REQUIRED;

/**
 * 删除帖子评论
 */
public final class DelCommentBatchReq extends Message {

    /**
     * The constructors never apply these defaults: a field left unset stays null in the message.
     */
    public static final String DEFAULT_OP_DEVICE_ID = "";
    public static final String DEFAULT_OP_UUID = "";
    public static final String DEFAULT_TOPIC_ID = "";
    public static final Integer DEFAULT_APP_ID = 0;
    public static final Integer DEFAULT_CLIENT_TYPE = 0;
    public static final List<String> DEFAULT_COMMENT_ID_LIST = Collections.emptyList();
    /**
     * Tag numbers identify each field on the wire and must match the peer's schema; a REQUIRED
     * label makes build() fail while that field is null.
     */
    @ProtoField(tag = 1, type = UINT32, label = REQUIRED)
    public final Integer app_id;
    @ProtoField(tag = 2, type = UINT32, label = REQUIRED)
    public final Integer client_type;
    /* 操作用户id */
    @ProtoField(tag = 3, type = STRING, label = REQUIRED)
    public final String op_uuid;
    /* 操作手机唯一id */
    @ProtoField(tag = 4, type = STRING)
    public final String op_device_id;
    /* 话题id */
    @ProtoField(tag = 5, type = STRING, label = REQUIRED)
    public final String topic_id;
    /* 要删除评论id列表 */
    @ProtoField(tag = 6, type = STRING, label = REPEATED)
    public final List<String> comment_id_list;

    /**
     * Unlike build(), this public constructor runs no required-field check, so it can produce a
     * message whose required fields are null.
     */
    public DelCommentBatchReq(Integer app_id, Integer client_type, String op_uuid,
                              String op_device_id, String topic_id, List<String> comment_id_list) {
        this.app_id = app_id;
        this.client_type = client_type;
        this.op_uuid = op_uuid;
        this.op_device_id = op_device_id;
        this.topic_id = topic_id;
        this.comment_id_list = immutableCopyOf(comment_id_list);
    }

    private DelCommentBatchReq(Builder builder) {
        this(builder.app_id, builder.client_type, builder.op_uuid, builder.op_device_id,
                builder.topic_id, builder.comment_id_list);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof DelCommentBatchReq)) return false;
        DelCommentBatchReq o = (DelCommentBatchReq) other;
        return equals(app_id, o.app_id)
                && equals(client_type, o.client_type)
                && equals(op_uuid, o.op_uuid)
                && equals(op_device_id, o.op_device_id)
                && equals(topic_id, o.topic_id)
                && equals(comment_id_list, o.comment_id_list);
    }

    @Override
    public int hashCode() {
        // The cached value lives in the base class and 0 means not yet computed, so a message
        // whose hash works out to 0 is recomputed on each call.
        int result = hashCode;
        if (result == 0) {
            // Each later step multiplies by 37 and adds the next field's hash. Example: app_id 1
            // with every other field null gives 1, 37, 1369, 50653, 1874161, then 1874161 * 37 + 1
            // = 69343958, since the list adds 1 whether it is null or empty.
            result = app_id != null ? app_id.hashCode() : 0;
            result = result * 37 + (client_type != null ? client_type.hashCode() : 0);
            result = result * 37 + (op_uuid != null ? op_uuid.hashCode() : 0);
            result = result * 37 + (op_device_id != null ? op_device_id.hashCode() : 0);
            result = result * 37 + (topic_id != null ? topic_id.hashCode() : 0);
            result = result * 37 + (comment_id_list != null ? comment_id_list.hashCode() : 1);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<DelCommentBatchReq> {

        public Integer app_id;
        public Integer client_type;
        public String op_uuid;
        public String op_device_id;
        public String topic_id;
        public List<String> comment_id_list;

        public Builder() {
        }

        /**
         * A null message leaves every field null. The id list is copied, so editing it through the
         * builder leaves the source message unchanged.
         */
        public Builder(DelCommentBatchReq message) {
            super(message);
            if (message == null) return;
            this.app_id = message.app_id;
            this.client_type = message.client_type;
            this.op_uuid = message.op_uuid;
            this.op_device_id = message.op_device_id;
            this.topic_id = message.topic_id;
            this.comment_id_list = copyOf(message.comment_id_list);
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
         * 操作用户id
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
         * 要删除评论id列表
         */
        public Builder comment_id_list(List<String> comment_id_list) {
            // checkForNulls fails on a list that contains a null element; the list is kept by
            // reference until build() copies it, so edits made to it before build() still count.
            this.comment_id_list = checkForNulls(comment_id_list);
            return this;
        }

        @Override
        public DelCommentBatchReq build() {
            // Fails when app_id, client_type, op_uuid or topic_id is null; op_device_id and the id
            // list may stay unset.
            checkRequiredFields();
            return new DelCommentBatchReq(this);
        }
    }
}
