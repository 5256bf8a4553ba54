/*
 * Holds one immutable protocol-buffer request with an app id, a client type, optional operator
 * identifiers, a topic id and the paging values start, num and start_time. A message is made
 * either by passing all eight values to the public constructor, or by filling a Builder and
 * calling build(), which checks the required fields and then hands the builder to the private
 * constructor. equals and hashCode both cover exactly these eight fields, and hashCode stores its
 * result in the inherited hashCode field.
 */
package com.tencent.wegame.framework_comment_pb.commentsvr_protos;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class GetMainCommentListHotReq extends Message {

    /**
     * The constructors never apply these DEFAULT_ constants. A field that was never set stays
     * null, so a reader has to fall back to the matching constant itself.
     */
    public static final Integer DEFAULT_APP_ID = 0;
    public static final Integer DEFAULT_CLIENT_TYPE = 0;
    public static final String DEFAULT_OP_UUID = "";
    public static final String DEFAULT_OP_DEVICE_ID = "";
    public static final String DEFAULT_TOPIC_ID = "";
    public static final Integer DEFAULT_START = 0;
    public static final Integer DEFAULT_NUM = 0;
    public static final String DEFAULT_START_TIME = "";
    /**
     * The tag numbers and types fix the wire encoding, so changing one breaks decoding against the
     * other side's schema. app_id, client_type, topic_id and start are REQUIRED. A UINT32 is held
     * in a Java Integer, so a value above Integer.MAX_VALUE reads back as negative.
     */
    @ProtoField(tag = 1, type = Datatype.UINT32, label = Label.REQUIRED)
    public final Integer app_id;
    @ProtoField(tag = 2, type = Datatype.UINT32, label = Label.REQUIRED)
    public final Integer client_type;
    @ProtoField(tag = 3, type = Datatype.STRING)
    public final String op_uuid;
    @ProtoField(tag = 4, type = Datatype.STRING)
    public final String op_device_id;
    @ProtoField(tag = 5, type = Datatype.STRING, label = Label.REQUIRED)
    public final String topic_id;
    @ProtoField(tag = 6, type = Datatype.UINT32, label = Label.REQUIRED)
    public final Integer start;
    @ProtoField(tag = 7, type = Datatype.UINT32)
    public final Integer num;
    @ProtoField(tag = 8, type = Datatype.STRING)
    public final String start_time;

    /**
     * Fields are stored exactly as passed and nothing is checked, so a message made here can have
     * null REQUIRED fields; only Builder.build() enforces them.
     */
    public GetMainCommentListHotReq(Integer app_id, Integer client_type, String op_uuid, String op_device_id, String topic_id, Integer start, Integer num, String start_time) {
        this.app_id = app_id;
        this.client_type = client_type;
        this.op_uuid = op_uuid;
        this.op_device_id = op_device_id;
        this.topic_id = topic_id;
        this.start = start;
        this.num = num;
        this.start_time = start_time;
    }

    private GetMainCommentListHotReq(Builder builder) {
        // Java requires this(...) to come first. setBuilder then carries the builder's unknown
        // fields into the message, so they survive re-encoding.
        this(builder.app_id, builder.client_type, builder.op_uuid, builder.op_device_id, builder.topic_id, builder.start, builder.num, builder.start_time);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        // The instanceof test also returns false for null. Each field is then compared with the
        // base class's null-safe two-value equals, so two nulls count as equal.
        if (other == this) return true;
        if (!(other instanceof GetMainCommentListHotReq)) return false;
        GetMainCommentListHotReq o = (GetMainCommentListHotReq) other;
        return equals(app_id, o.app_id)
                && equals(client_type, o.client_type)
                && equals(op_uuid, o.op_uuid)
                && equals(op_device_id, o.op_device_id)
                && equals(topic_id, o.topic_id)
                && equals(start, o.start)
                && equals(num, o.num)
                && equals(start_time, o.start_time);
    }

    @Override
    public int hashCode() {
        // A cached value of 0 means the hash is not yet computed, so a message whose real hash is
        // 0 recomputes on every call. The fields are final, so the cache never goes stale.
        // Example: app_id 1 and client_type 2 give 1*37+2 = 39; each later field multiplies by 37
        // again, a null field adds 0, and int overflow just wraps.
        int result = hashCode;
        if (result == 0) {
            result = app_id != null ? app_id.hashCode() : 0;
            result = result * 37 + (client_type != null ? client_type.hashCode() : 0);
            result = result * 37 + (op_uuid != null ? op_uuid.hashCode() : 0);
            result = result * 37 + (op_device_id != null ? op_device_id.hashCode() : 0);
            result = result * 37 + (topic_id != null ? topic_id.hashCode() : 0);
            result = result * 37 + (start != null ? start.hashCode() : 0);
            result = result * 37 + (num != null ? num.hashCode() : 0);
            result = result * 37 + (start_time != null ? start_time.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    /**
     * The public fields can be set directly or through the chained setters, and nothing is
     * validated until build().
     */
    public static final class Builder extends Message.Builder<GetMainCommentListHotReq> {

        public Integer app_id;
        public Integer client_type;
        public String op_uuid;
        public String op_device_id;
        public String topic_id;
        public Integer start;
        public Integer num;
        public String start_time;

        public Builder() {
        }

        public Builder(GetMainCommentListHotReq message) {
            super(message);
            // A null source leaves every field null. Sharing the values with the source is
            // harmless because Integer and String are immutable.
            if (message == null) return;
            this.app_id = message.app_id;
            this.client_type = message.client_type;
            this.op_uuid = message.op_uuid;
            this.op_device_id = message.op_device_id;
            this.topic_id = message.topic_id;
            this.start = message.start;
            this.num = message.num;
            this.start_time = message.start_time;
        }

        /**
         * Each setter only assigns and returns this, so calls can chain; passing null clears the
         * field.
         */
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
        public GetMainCommentListHotReq build() {
            // Throws if any REQUIRED field is still null, so no message is built without app_id,
            // client_type, topic_id and start.
            checkRequiredFields();
            return new GetMainCommentListHotReq(this);
        }
    }

}
