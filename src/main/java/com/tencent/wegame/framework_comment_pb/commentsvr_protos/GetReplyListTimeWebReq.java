/*
 * Wire protobuf message of nine fields, three of them required (app_id, client_type, comment_id).
 * Compared with GetReplyListTimeReq it adds end_time and leaves start optional. The nested Builder
 * collects values, and build() checks the required fields and passes the builder to the private
 * constructor, which forwards each value to the public constructor and then calls setBuilder.
 * Built instances have final fields, are equal when all nine fields match, and cache their hash in
 * the inherited hashCode field.
 */
package com.tencent.wegame.framework_comment_pb.commentsvr_protos;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class GetReplyListTimeWebReq extends Message {

    /**
     * This class never assigns these defaults; fields left unset stay null, and callers substitute
     * these values when they read a null.
     */
    public static final Integer DEFAULT_APP_ID = 0;
    public static final Integer DEFAULT_CLIENT_TYPE = 0;
    public static final String DEFAULT_OP_UUID = "";
    public static final String DEFAULT_OP_DEVICE_ID = "";
    public static final String DEFAULT_COMMENT_ID = "";
    public static final String DEFAULT_START_TIME = "";
    public static final String DEFAULT_END_TIME = "";
    public static final Integer DEFAULT_START = 0;
    public static final Integer DEFAULT_NUM = 0;

    /**
     * UINT32 values are held in a signed Integer, so anything above 2147483647 reads back as
     * negative. The tag numbers fix the encoding and must stay as they are.
     */
    @ProtoField(tag = 1, type = Message.Datatype.UINT32, label = Message.Label.REQUIRED)
    public final Integer app_id;

    @ProtoField(tag = 2, type = Message.Datatype.UINT32, label = Message.Label.REQUIRED)
    public final Integer client_type;

    @ProtoField(tag = 3, type = Message.Datatype.STRING)
    public final String op_uuid;

    @ProtoField(tag = 4, type = Message.Datatype.STRING)
    public final String op_device_id;

    @ProtoField(tag = 5, type = Message.Datatype.STRING, label = Message.Label.REQUIRED)
    public final String comment_id;

    /**
     * Tags 6 to 9 hold start_time, end_time, start and num. In GetReplyListTimeReq, start and num
     * take tags 6 and 7 and start_time takes tag 8, so bytes written for one type do not decode as
     * the other.
     */
    @ProtoField(tag = 6, type = Message.Datatype.STRING)
    public final String start_time;

    @ProtoField(tag = 7, type = Message.Datatype.STRING)
    public final String end_time;

    /**
     * Unlike in GetReplyListTimeReq, start is optional here, so build() accepts a missing start
     * and the field stays null.
     */
    @ProtoField(tag = 8, type = Message.Datatype.UINT32)
    public final Integer start;

    @ProtoField(tag = 9, type = Message.Datatype.UINT32)
    public final Integer num;

    /**
     * The parameters follow tag order, so start_time and end_time come before start and num.
     * Swapping two adjacent String or Integer arguments still compiles, and the compiler does not
     * catch it.
     */
    public GetReplyListTimeWebReq(Integer app_id, Integer client_type, String op_uuid, String op_device_id, String comment_id, String start_time, String end_time, Integer start, Integer num) {

        this.app_id = app_id;
        this.client_type = client_type;
        this.op_uuid = op_uuid;
        this.op_device_id = op_device_id;
        this.comment_id = comment_id;
        this.start_time = start_time;
        this.end_time = end_time;
        this.start = start;
        this.num = num;
    }

    private GetReplyListTimeWebReq(Builder builder) {
        // The builder's values are handed over in the public constructor's parameter order.
        // setBuilder then runs, after every field is assigned.
        this(builder.app_id, builder.client_type, builder.op_uuid, builder.op_device_id, builder.comment_id, builder.start_time, builder.end_time, builder.start, builder.num);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof GetReplyListTimeWebReq)) return false;
        GetReplyListTimeWebReq o = (GetReplyListTimeWebReq) other;
        // All nine fields must match, end_time included, so two messages that differ only in
        // end_time are unequal.
        return equals(app_id, o.app_id)
                && equals(client_type, o.client_type)
                && equals(op_uuid, o.op_uuid)
                && equals(op_device_id, o.op_device_id)
                && equals(comment_id, o.comment_id)
                && equals(start_time, o.start_time)
                && equals(end_time, o.end_time)
                && equals(start, o.start)
                && equals(num, o.num);
    }

    @Override
    public int hashCode() {
        // 0 in the inherited hashCode field means the hash is not yet computed; a message whose
        // fields are all null hashes to 0 and is recomputed on every call. Example: app_id 2 and
        // client_type 3 with the rest null give 2*37+3 = 77 after the second step, and 77 is then
        // multiplied by 37 seven more times, wrapping on int overflow.
        int result = hashCode;
        if (result == 0) {
            result = app_id != null ? app_id.hashCode() : 0;
            result = result * 37 + (client_type != null ? client_type.hashCode() : 0);
            result = result * 37 + (op_uuid != null ? op_uuid.hashCode() : 0);
            result = result * 37 + (op_device_id != null ? op_device_id.hashCode() : 0);
            result = result * 37 + (comment_id != null ? comment_id.hashCode() : 0);
            result = result * 37 + (start_time != null ? start_time.hashCode() : 0);
            result = result * 37 + (end_time != null ? end_time.hashCode() : 0);
            result = result * 37 + (start != null ? start.hashCode() : 0);
            result = result * 37 + (num != null ? num.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    /**
     * Setters return the builder for chaining and store values unchecked; validation happens only
     * in build().
     */
    public static final class Builder extends Message.Builder<GetReplyListTimeWebReq> {

        public Integer app_id;
        public Integer client_type;
        public String op_uuid;
        public String op_device_id;
        public String comment_id;
        public String start_time;
        public String end_time;
        public Integer start;
        public Integer num;

        public Builder() {
        }

        public Builder(GetReplyListTimeWebReq message) {
            super(message);
            // A null message returns here and leaves all nine fields null.
            if (message == null) return;
            this.app_id = message.app_id;
            this.client_type = message.client_type;
            this.op_uuid = message.op_uuid;
            this.op_device_id = message.op_device_id;
            this.comment_id = message.comment_id;
            this.start_time = message.start_time;
            this.end_time = message.end_time;
            this.start = message.start;
            this.num = message.num;
        }

        public Builder app_id(Integer app_id) {
            this.app_id = app_id;
            return this;
        }

        public Builder client_type(Integer client_type) {
            this.client_type = client_type;
            return this;
        }

        public Builder op_uuid(String op_uuid) {
            this.op_uuid = op_uuid;
            return this;
        }

        public Builder op_device_id(String op_device_id) {
            this.op_device_id = op_device_id;
            return this;
        }

        public Builder comment_id(String comment_id) {
            this.comment_id = comment_id;
            return this;
        }

        public Builder start_time(String start_time) {
            this.start_time = start_time;
            return this;
        }

        public Builder end_time(String end_time) {
            this.end_time = end_time;
            return this;
        }

        public Builder start(Integer start) {
            this.start = start;
            return this;
        }

        public Builder num(Integer num) {
            this.num = num;
            return this;
        }

        @Override
        public GetReplyListTimeWebReq build() {
            // Fails if app_id, client_type or comment_id is null; start, num, op_uuid,
            // op_device_id and both time strings are optional.
            checkRequiredFields();
            return new GetReplyListTimeWebReq(this);
        }
    }
}
