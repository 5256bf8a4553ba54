/*
 * Immutable protobuf record that pairs a required Gray_Record_Type with required raw key bytes.
 * Builder.build() refuses to create one while either field is null, but the public constructor
 * accepts any values. Equality and the cached hash use only these two fields.
 */
package com.tencent.protocol.black_user_protos;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

public final class GrayRecord extends Message {

    /**
     * Default is the constant with wire value 1; the constructor doesn't apply it, so an unset
     * record_type stays null.
     */
    public static final Gray_Record_Type DEFAULT_RECORD_TYPE = Gray_Record_Type.Gray_Record_Reported_User;
    public static final ByteString DEFAULT_RECORD_KEYS = ByteString.EMPTY;

    @ProtoField(tag = 1, type = Datatype.ENUM, label = Label.REQUIRED)
    public final Gray_Record_Type record_type;

    @ProtoField(tag = 2, type = Datatype.BYTES, label = Label.REQUIRED)
    public final ByteString Record_keys;

    public GrayRecord(Gray_Record_Type record_type, ByteString Record_keys) {
        this.record_type = record_type;
        this.Record_keys = Record_keys;
    }

    private GrayRecord(Builder builder) {
        this(builder.record_type, builder.Record_keys);
        // Transfers builder-held state such as unknown fields to the message.
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof GrayRecord)) return false;
        GrayRecord o = (GrayRecord) other;
        return equals(record_type, o.record_type)
                && equals(Record_keys, o.Record_keys);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            // If both fields are null the hash is 0*37+0 = 0. The cache then still reads 0, so the
            // hash is recomputed on every call.
            result = record_type != null ? record_type.hashCode() : 0;
            result = result * 37 + (Record_keys != null ? Record_keys.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<GrayRecord> {

        public Gray_Record_Type record_type;
        public ByteString Record_keys;

        public Builder() {
        }

        /**
         * Starts from an existing record; a null message leaves both fields null.
         */
        public Builder(GrayRecord message) {
            super(message);
            if (message == null) return;
            this.record_type = message.record_type;
            this.Record_keys = message.Record_keys;
        }

        public Builder record_type(Gray_Record_Type record_type) {
            this.record_type = record_type;
            return this;
        }

        public Builder Record_keys(ByteString Record_keys) {
            this.Record_keys = Record_keys;
            return this;
        }

        @Override
        public GrayRecord build() {
            // Throws while record_type or Record_keys is still null.
            checkRequiredFields();
            return new GrayRecord(this);
        }
    }
}
