/*
 * Immutable Wire protobuf request adding a GrayRecord, sent together with a required operator name
 * in raw bytes and an optional numeric client type. Declaration order differs, but the
 * constructor, the builder copy, equals and hashCode all follow tag order: operator_name,
 * record_info, client_type.
 */
package com.tencent.protocol.black_user_protos;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

public final class AddGrayRecordReq extends Message {
    public static final Integer DEFAULT_CLIENT_TYPE = Integer.valueOf(0);
    public static final ByteString DEFAULT_OPERATOR_NAME = ByteString.EMPTY;
    /**
     * Optional, so it may be null after build(); UINT32 in a signed Integer.
     */
    @ProtoField(tag = 3, type = Datatype.UINT32)
    public final Integer client_type;
    /**
     * Required together with record_info; build() refuses to proceed while either is null.
     */
    @ProtoField(label = Message.Label.REQUIRED, tag = 1, type = Datatype.BYTES)
    public final ByteString operator_name;
    @ProtoField(label = Message.Label.REQUIRED, tag = 2)
    public final GrayRecord record_info;

    public static final class Builder extends com.squareup.wire.Message.Builder<AddGrayRecordReq> {
        public Integer client_type;
        public ByteString operator_name;
        public GrayRecord record_info;

        public Builder() {
        }

        /**
         * Copies an existing request's three references; null gives an empty builder.
         */
        public Builder(AddGrayRecordReq message) {
            super(message);
            if (message != null) {
                this.operator_name = message.operator_name;
                this.record_info = message.record_info;
                this.client_type = message.client_type;
            }
        }

        public Builder operator_name(ByteString operator_name) {
            this.operator_name = operator_name;
            return this;
        }

        public Builder record_info(GrayRecord record_info) {
            this.record_info = record_info;
            return this;
        }

        public Builder client_type(Integer client_type) {
            this.client_type = client_type;
            return this;
        }

        public AddGrayRecordReq build() {
            // Throws IllegalStateException when operator_name or record_info is null; a null
            // client_type passes.
            checkRequiredFields();
            return new AddGrayRecordReq(this);
        }
    }

    public AddGrayRecordReq(ByteString operator_name, GrayRecord record_info, Integer client_type) {
        this.operator_name = operator_name;
        this.record_info = record_info;
        this.client_type = client_type;
    }

    private AddGrayRecordReq(Builder builder) {
        this(builder.operator_name, builder.record_info, builder.client_type);
        setBuilder(builder);
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof AddGrayRecordReq)) {
            return false;
        }
        AddGrayRecordReq o = (AddGrayRecordReq) obj;
        // Equal only when operator name, record and client type all match, with two nulls treated
        // as equal.
        return !equals(this.operator_name, o.operator_name) || !equals(this.record_info, o.record_info) || !equals(this.client_type, o.client_type) ? false : true;
    }

    public int hashCode() {
        int i = this.hashCode;
        if (i != 0) {
            return i;
        }
        // Example: only client_type 5 set gives (0*37+0)*37+5 = 5; an all-null request hashes to 0
        // and recomputes each time.
        int hashCode = this.operator_name != null ? this.operator_name.hashCode() : 0;
        int i2 = hashCode * 37;
        hashCode = this.record_info != null ? this.record_info.hashCode() : 0;
        i2 += hashCode;
        i2 *= 37;
        hashCode = this.client_type != null ? this.client_type.hashCode() : 0;
        hashCode = i2 + hashCode;
        this.hashCode = hashCode;
        return hashCode;
    }
}
