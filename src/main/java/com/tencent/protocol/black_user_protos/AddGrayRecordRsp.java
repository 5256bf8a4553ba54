/*
 * Immutable Wire protobuf reply holding a required numeric result, an optional GrayRecord and an
 * optional error message in raw bytes; build() checks only result.
 */
package com.tencent.protocol.black_user_protos;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

public final class AddGrayRecordRsp extends Message {
    public static final ByteString DEFAULT_ERR_MSG = ByteString.EMPTY;
    public static final Integer DEFAULT_RESULT = Integer.valueOf(0);
    /**
     * Optional bytes, so a built reply may carry null here.
     */
    @ProtoField(tag = 3, type = Datatype.BYTES)
    public final ByteString err_msg;
    /**
     * Optional, so a reply may omit the record entirely and callers must handle null.
     */
    @ProtoField(tag = 2)
    public final GrayRecord record_info;
    @ProtoField(label = Message.Label.REQUIRED, tag = 1, type = Datatype.UINT32)
    public final Integer result;

    public static final class Builder extends com.squareup.wire.Message.Builder<AddGrayRecordRsp> {
        public ByteString err_msg;
        public GrayRecord record_info;
        public Integer result;

        public Builder() {
        }

        /**
         * Copies an existing reply's three references; null leaves the builder empty.
         */
        public Builder(AddGrayRecordRsp message) {
            super(message);
            if (message != null) {
                this.result = message.result;
                this.record_info = message.record_info;
                this.err_msg = message.err_msg;
            }
        }

        public Builder result(Integer result) {
            this.result = result;
            return this;
        }

        public Builder record_info(GrayRecord record_info) {
            this.record_info = record_info;
            return this;
        }

        public Builder err_msg(ByteString err_msg) {
            this.err_msg = err_msg;
            return this;
        }

        public AddGrayRecordRsp build() {
            // Throws IllegalStateException only when result is null.
            checkRequiredFields();
            return new AddGrayRecordRsp(this);
        }
    }

    public AddGrayRecordRsp(Integer result, GrayRecord record_info, ByteString err_msg) {
        this.result = result;
        this.record_info = record_info;
        this.err_msg = err_msg;
    }

    private AddGrayRecordRsp(Builder builder) {
        this(builder.result, builder.record_info, builder.err_msg);
        setBuilder(builder);
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof AddGrayRecordRsp)) {
            return false;
        }
        AddGrayRecordRsp o = (AddGrayRecordRsp) obj;
        // All three fields must match, two nulls counting as equal.
        return !equals(this.result, o.result) || !equals(this.record_info, o.record_info) || !equals(this.err_msg, o.err_msg) ? false : true;
    }

    public int hashCode() {
        int i = this.hashCode;
        if (i != 0) {
            return i;
        }
        // Example: result 1 with record_info and err_msg null gives (1*37+0)*37+0 = 1369.
        int hashCode = this.result != null ? this.result.hashCode() : 0;
        int i2 = hashCode * 37;
        hashCode = this.record_info != null ? this.record_info.hashCode() : 0;
        i2 += hashCode;
        i2 *= 37;
        hashCode = this.err_msg != null ? this.err_msg.hashCode() : 0;
        hashCode = i2 + hashCode;
        this.hashCode = hashCode;
        return hashCode;
    }
}
