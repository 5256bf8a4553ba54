/*
 * Wire protobuf message with eight fields, four of them required (app_id, client_type, comment_id,
 * start), each bound to a fixed tag by its ProtoField annotation. Instances are normally made
 * through the nested Builder: its setters fill public builder fields, build() checks the required
 * ones, and the private constructor forwards them to the public one and then calls setBuilder.
 * Once built the fields are final, equals compares all eight of them, and hashCode computes a
 * combined value once and caches it in the inherited hashCode field.
 */
package com.tencent.wegame.framework_comment_pb.commentsvr_protos;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class GetReplyListTimeReq extends Message {

    /**
     * Nothing in this class applies these defaults: an unset field stays null after build(), so
     * readers must fall back to these values themselves when a field is null.
     */
    public static final Integer DEFAULT_APP_ID = 0;
    public static final Integer DEFAULT_CLIENT_TYPE = 0;
    public static final String DEFAULT_OP_UUID = "";
    public static final String DEFAULT_OP_DEVICE_ID = "";
    public static final String DEFAULT_COMMENT_ID = "";
    public static final Integer DEFAULT_START = 0;
    public static final Integer DEFAULT_NUM = 0;
    public static final String DEFAULT_START_TIME = "";

    /**
     * The tag numbers, not the field order or names, fix the wire encoding, so they must not be
     * changed or reused. UINT32 values are held in a signed Integer, so a value above 2147483647
     * reads back as negative.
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
    @ProtoField(tag = 6, type = Message.Datatype.UINT32, label = Message.Label.REQUIRED)
    public final Integer start;
    @ProtoField(tag = 7, type = Message.Datatype.UINT32)
    public final Integer num;
    /**
     * start_time is at tag 8 here, while GetReplyListTimeWebReq puts start_time at tag 6 and start
     * and num at tags 8 and 9, so the two encodings are not interchangeable.
     */
    @ProtoField(tag = 8, type = Message.Datatype.STRING)
    public final String start_time;

    /**
     * This public constructor skips the required-field check that build() performs, so it can
     * produce a message whose required fields are null.
     */
    public GetReplyListTimeReq(Integer app_id, Integer client_type, String op_uuid, String op_device_id, String comment_id, Integer start, Integer num, String start_time) {

        this.app_id = app_id;
        this.client_type = client_type;
        this.op_uuid = op_uuid;
        this.op_device_id = op_device_id;
        this.comment_id = comment_id;
        this.start = start;
        this.num = num;
        this.start_time = start_time;
    }

    private GetReplyListTimeReq(Builder builder) {
        this(builder.app_id, builder.client_type, builder.op_uuid, builder.op_device_id, builder.comment_id, builder.start, builder.num, builder.start_time);
        setBuilder(builder);
    }

    /**
     * Two messages are equal only when all eight fields match, each pair compared with the
     * two-argument helper inherited from Message; the instanceof test admits only this final
     * class.
     */
    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof GetReplyListTimeReq)) return false;
        GetReplyListTimeReq o = (GetReplyListTimeReq) other;
        return equals(app_id, o.app_id)
                && equals(client_type, o.client_type)
                && equals(op_uuid, o.op_uuid)
                && equals(op_device_id, o.op_device_id)
                && equals(comment_id, o.comment_id)
                && equals(start, o.start)
                && equals(num, o.num)
                && equals(start_time, o.start_time);
    }

    @Override
    public int hashCode() {
        // The inherited hashCode field caches the result, with 0 meaning not yet computed. If
        // every field is null the result is 0, so it is recomputed on every call. Each step
        // multiplies by 37 and adds the next field's hash: app_id 1 with the rest null gives 37 to
        // the seventh power, which overflows int and wraps, harmless for hashing.
        int result = hashCode;
        if (result == 0) {
            result = app_id != null ? app_id.hashCode() : 0;
            result = result * 37 + (client_type != null ? client_type.hashCode() : 0);
            result = result * 37 + (op_uuid != null ? op_uuid.hashCode() : 0);
            result = result * 37 + (op_device_id != null ? op_device_id.hashCode() : 0);
            result = result * 37 + (comment_id != null ? comment_id.hashCode() : 0);
            result = result * 37 + (start != null ? start.hashCode() : 0);
            result = result * 37 + (num != null ? num.hashCode() : 0);
            result = result * 37 + (start_time != null ? start_time.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    /**
     * Setters return the builder so calls can be chained; nothing is checked until build().
     */
    public static final class Builder extends Message.Builder<GetReplyListTimeReq> {

        public Integer app_id;

        public Integer client_type;
        public String op_uuid;
        public String op_device_id;
        public String comment_id;
        public Integer start;
        public Integer num;
        public String start_time;

        public Builder() {
        }

        public Builder(GetReplyListTimeReq message) {
            super(message);
            // A null source leaves every field null, the same as the no-argument constructor.
            if (message == null) return;
            this.app_id = message.app_id;
            this.client_type = message.client_type;
            this.op_uuid = message.op_uuid;
            this.op_device_id = message.op_device_id;
            this.comment_id = message.comment_id;
            this.start = message.start;
            this.num = message.num;
            this.start_time = message.start_time;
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

        public Builder start(Integer start) {
            this.start = start;
            return this;
        }

        public Builder num(Integer num) {
            this.num = num;
            return this;
        }

        public Builder start_time(String start_time) {
            this.start_time = start_time;
            return this;
        }

        @Override
        public GetReplyListTimeReq build() {
            // Fails if app_id, client_type, comment_id or start is still null; op_uuid,
            // op_device_id, num and start_time may stay unset.
            checkRequiredFields();
            return new GetReplyListTimeReq(this);
        }
    }
}
