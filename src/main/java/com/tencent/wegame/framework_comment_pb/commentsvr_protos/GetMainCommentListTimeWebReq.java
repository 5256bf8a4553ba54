/*
 * Represents a protobuf request for the Square Wire runtime. It carries an app id and client type,
 * an optional operator uuid and device id, a required topic id, optional start and end time
 * strings, and two unsigned integers, start and num. Callers either pass all nine values
 * positionally to the public constructor, or fill a Builder and call build(), which rejects the
 * request unless app_id, client_type and topic_id are set. The resulting object is immutable,
 * compares field by field and caches its hash over all nine fields in tag order.
 */
package com.tencent.wegame.framework_comment_pb.commentsvr_protos;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class GetMainCommentListTimeWebReq extends Message {

    /**
     * None of these DEFAULT_ values is applied by the constructors or the builder. An absent field
     * stays null, so readers that want the proto default must fall back to these constants
     * themselves.
     */
    public static final Integer DEFAULT_APP_ID = 0;
    public static final Integer DEFAULT_CLIENT_TYPE = 0;
    public static final String DEFAULT_OP_UUID = "";
    public static final String DEFAULT_OP_DEVICE_ID = "";
    public static final String DEFAULT_TOPIC_ID = "";
    public static final String DEFAULT_START_TIME = "";
    public static final String DEFAULT_END_TIME = "";
    public static final Integer DEFAULT_START = 0;
    public static final Integer DEFAULT_NUM = 0;

    /**
     * REQUIRED is enforced only by Builder.build(); the public constructor accepts null here.
     * UINT32 is held in a signed Integer, so wire values above Integer.MAX_VALUE read back as
     * negative numbers.
     */
    @ProtoField(tag = 1, type = Message.Datatype.UINT32, label = Message.Label.REQUIRED)
    public final Integer app_id;

    @ProtoField(tag = 2, type = Message.Datatype.UINT32, label = Message.Label.REQUIRED)
    public final Integer client_type;

    /**
     * Fields without a label are optional and may remain null in a built message.
     */
    @ProtoField(tag = 3, type = Message.Datatype.STRING)
    public final String op_uuid;

    @ProtoField(tag = 4, type = Message.Datatype.STRING)
    public final String op_device_id;

    @ProtoField(tag = 5, type = Message.Datatype.STRING, label = Message.Label.REQUIRED)
    public final String topic_id;

    /**
     * The times are carried as plain strings. Nothing here parses them or checks that start_time
     * comes before end_time.
     */
    @ProtoField(tag = 6, type = Message.Datatype.STRING)
    public final String start_time;

    @ProtoField(tag = 7, type = Message.Datatype.STRING)
    public final String end_time;

    @ProtoField(tag = 8, type = Message.Datatype.UINT32)
    public final Integer start;

    @ProtoField(tag = 9, type = Message.Datatype.UINT32)
    public final Integer num;

    /**
     * Arguments are positional and several share a type (the two time strings, start and num), so
     * swapping them still compiles. This path also skips the required-field check and carries no
     * unknown fields.
     */
    public GetMainCommentListTimeWebReq(Integer app_id, Integer client_type, String op_uuid, String op_device_id, String topic_id, String start_time, String end_time, Integer start, Integer num) {
        this.app_id = app_id;
        this.client_type = client_type;
        this.op_uuid = op_uuid;
        this.op_device_id = op_device_id;
        this.topic_id = topic_id;
        this.start_time = start_time;
        this.end_time = end_time;
        this.start = start;
        this.num = num;
    }

    private GetMainCommentListTimeWebReq(Builder builder) {
        this(builder.app_id, builder.client_type, builder.op_uuid, builder.op_device_id, builder.topic_id, builder.start_time, builder.end_time, builder.start, builder.num);

        // setBuilder moves the builder's unknown fields into the message, so tags this class does
        // not declare survive a decode and re-encode.
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof GetMainCommentListTimeWebReq)) return false;
        GetMainCommentListTimeWebReq o = (GetMainCommentListTimeWebReq) obj;
        // Message's two-argument equals compares null-safely, so a field that is null on both
        // sides counts as equal. Unknown fields take no part in the comparison.
        return equals(app_id, o.app_id)
                && equals(client_type, o.client_type)
                && equals(op_uuid, o.op_uuid)
                && equals(op_device_id, o.op_device_id)
                && equals(topic_id, o.topic_id)
                && equals(start_time, o.start_time)
                && equals(end_time, o.end_time)
                && equals(start, o.start)
                && equals(num, o.num);
    }

    @Override
    public int hashCode() {
        // hashCode is the inherited cache field, and 0 means not yet computed. A message whose
        // hash works out to 0, such as one with every field null, is therefore rehashed on every
        // call.
        int result = hashCode;
        if (result == 0) {
            // Each field is folded in as result * 37 + its hash, with null counting as 0. For
            // example, app_id 2 and client_type 1 give 2 * 37 + 1 = 75 after two steps; later
            // steps may overflow int, which is harmless for a hash.
            result = app_id != null ? app_id.hashCode() : 0;
            result = result * 37 + (client_type != null ? client_type.hashCode() : 0);
            result = result * 37 + (op_uuid != null ? op_uuid.hashCode() : 0);
            result = result * 37 + (op_device_id != null ? op_device_id.hashCode() : 0);
            result = result * 37 + (topic_id != null ? topic_id.hashCode() : 0);
            result = result * 37 + (start_time != null ? start_time.hashCode() : 0);
            result = result * 37 + (end_time != null ? end_time.hashCode() : 0);
            result = result * 37 + (start != null ? start.hashCode() : 0);
            result = result * 37 + (num != null ? num.hashCode() : 0);
            // The write is unsynchronized, but every thread computes the same value, so a race
            // only repeats work.
            hashCode = result;
        }
        return result;
    }

    /**
     * A plain mutable accumulator with no synchronization. Its fields are public and can be set
     * directly or through the chaining setters, and build() does not reset them.
     */
    public static final class Builder extends Message.Builder<GetMainCommentListTimeWebReq> {

        public Integer app_id;
        public Integer client_type;
        public String op_uuid;
        public String op_device_id;
        public String topic_id;
        public String start_time;
        public String end_time;
        public Integer start;
        public Integer num;

        public Builder() {
        }

        /**
         * Seeds the builder from an existing message so a copy can be edited; super(message)
         * brings over that message's unknown fields.
         */
        public Builder(GetMainCommentListTimeWebReq message) {
            super(message);
            // A null message yields an empty builder instead of an exception.
            if (message == null) return;
            this.app_id = message.app_id;
            this.client_type = message.client_type;
            this.op_uuid = message.op_uuid;
            this.op_device_id = message.op_device_id;
            this.topic_id = message.topic_id;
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

        public Builder topic_id(String topic_id) {
            this.topic_id = topic_id;
            return this;
        }

        /**
         * Setters store the value exactly as given, so passing null clears a field; no range or
         * format check is made.
         */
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
        public GetMainCommentListTimeWebReq build() {
            // checkRequiredFields throws IllegalStateException if app_id, client_type or topic_id
            // is still null, so an incomplete request never gets constructed.
            checkRequiredFields();
            return new GetMainCommentListTimeWebReq(this);
        }
    }
}
