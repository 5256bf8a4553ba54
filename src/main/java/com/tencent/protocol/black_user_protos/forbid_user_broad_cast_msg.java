/*
 * Immutable Wire protobuf message with three required fields (two unsigned 64-bit ids and an
 * unsigned 32-bit operation_type) and four optional ones: two byte strings and two unsigned 32-bit
 * numbers. Callers either fill a Builder through its chained setters and call build(), which
 * throws if any required field is null, or use the seven-argument constructor, which checks
 * nothing. equals compares all seven declared fields, and hashCode folds the same seven fields
 * with a multiplier of 37 and caches the result in the base class.
 */
package com.tencent.protocol.black_user_protos;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

public final class forbid_user_broad_cast_msg extends Message {

    /**
     * Default values for each field; nothing in this class applies them, so an absent field reads
     * as null rather than 0 or empty.
     */
    public static final Long DEFAULT_OPERATOR_UIN = Long.valueOf(0L);
    public static final Long DEFAULT_OPERATED_UIN = Long.valueOf(0L);
    public static final Integer DEFAULT_OPERATION_TYPE = Integer.valueOf(0);
    public static final ByteString DEFAULT_ADDITIONAL_MSG = ByteString.EMPTY;
    public static final ByteString DEFAULT_CORPS_SESSION_ID = ByteString.EMPTY;
    public static final Integer DEFAULT_LEGION_ID = Integer.valueOf(0);
    public static final Integer DEFAULT_AREAID = Integer.valueOf(0);

    /**
     * UINT64 is held in a signed Long, so wire values above Long.MAX_VALUE come back negative; the
     * same holds for the UINT32 fields in Integer above Integer.MAX_VALUE.
     */
    @ProtoField(tag = 1, label = Message.Label.REQUIRED, type = Message.Datatype.UINT64)
    public final Long operator_uin;

    @ProtoField(tag = 2, label = Message.Label.REQUIRED, type = Message.Datatype.UINT64)
    public final Long operated_uin;

    @ProtoField(tag = 3, label = Message.Label.REQUIRED, type = Message.Datatype.UINT32)
    public final Integer operation_type;

    @ProtoField(tag = 4, type = Message.Datatype.BYTES)
    public final ByteString additional_msg;

    @ProtoField(tag = 5, type = Message.Datatype.BYTES)
    public final ByteString corps_session_id;

    @ProtoField(tag = 6, type = Message.Datatype.UINT32)
    public final Integer legion_id;

    @ProtoField(tag = 7, type = Message.Datatype.UINT32)
    public final Integer areaid;

    /**
     * Used only by Builder.build(), after the required-field check; setBuilder hands the builder's
     * unknown fields to the Wire base class.
     */
    private forbid_user_broad_cast_msg(Builder builder) {
        this(builder.operator_uin, builder.operated_uin, builder.operation_type, builder.additional_msg,
                builder.corps_session_id, builder.legion_id, builder.areaid);
        setBuilder(builder);
    }

    /**
     * Arguments follow tag order 1 to 7 and are stored as given, nulls included, without any
     * required-field check.
     */
    public forbid_user_broad_cast_msg(Long operator_uin, Long operated_uin, Integer operation_type, ByteString additional_msg, ByteString corps_session_id, Integer legion_id, Integer areaid) {
        this.operator_uin = operator_uin;
        this.operated_uin = operated_uin;
        this.operation_type = operation_type;
        this.additional_msg = additional_msg;
        this.corps_session_id = corps_session_id;
        this.legion_id = legion_id;
        this.areaid = areaid;
    }

    /**
     * Unknown fields are not compared, so two messages differing only in those are equal.
     */
    @Override public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof forbid_user_broad_cast_msg)) return false;
        forbid_user_broad_cast_msg other = (forbid_user_broad_cast_msg) o;
        return equals(operator_uin, other.operator_uin)
                && equals(operated_uin, other.operated_uin)
                && equals(operation_type, other.operation_type)
                && equals(additional_msg, other.additional_msg)
                && equals(corps_session_id, other.corps_session_id)
                && equals(legion_id, other.legion_id)
                && equals(areaid, other.areaid);
    }

    /**
     * Each step multiplies by 37 before adding the next field's hash, so field order matters; with
     * only operator_uin 1 set, the result is 1*37^6 = 2565726409, which wraps in int arithmetic to
     * -1729240887.
     */
    @Override public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = operator_uin != null ? operator_uin.hashCode() : 0;
            result = result * 37 + (operated_uin != null ? operated_uin.hashCode() : 0);
            result = result * 37 + (operation_type != null ? operation_type.hashCode() : 0);
            result = result * 37 + (additional_msg != null ? additional_msg.hashCode() : 0);
            result = result * 37 + (corps_session_id != null ? corps_session_id.hashCode() : 0);
            result = result * 37 + (legion_id != null ? legion_id.hashCode() : 0);
            result = result * 37 + (areaid != null ? areaid.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<forbid_user_broad_cast_msg> {

        public Long operator_uin;
        public Long operated_uin;
        public Integer operation_type;
        public ByteString additional_msg;
        public ByteString corps_session_id;
        public Integer legion_id;
        public Integer areaid;

        public Builder() {
        }

        /**
         * Copies every field from an existing message so a modified copy can be built; a null
         * message leaves all fields null.
         */
        public Builder(forbid_user_broad_cast_msg message) {
            super(message);
            if (message == null) return;
            this.operator_uin = message.operator_uin;
            this.operated_uin = message.operated_uin;
            this.operation_type = message.operation_type;
            this.additional_msg = message.additional_msg;
            this.corps_session_id = message.corps_session_id;
            this.legion_id = message.legion_id;
            this.areaid = message.areaid;
        }

        public Builder operator_uin(Long operator_uin) {
            this.operator_uin = operator_uin;
            return this;
        }

        public Builder operated_uin(Long operated_uin) {
            this.operated_uin = operated_uin;
            return this;
        }

        public Builder operation_type(Integer operation_type) {
            this.operation_type = operation_type;
            return this;
        }

        public Builder additional_msg(ByteString additional_msg) {
            this.additional_msg = additional_msg;
            return this;
        }

        public Builder corps_session_id(ByteString corps_session_id) {
            this.corps_session_id = corps_session_id;
            return this;
        }

        public Builder legion_id(Integer legion_id) {
            this.legion_id = legion_id;
            return this;
        }

        public Builder areaid(Integer areaid) {
            this.areaid = areaid;
            return this;
        }

        /**
         * Throws IllegalStateException when operator_uin, operated_uin or operation_type is null;
         * the four optional fields may stay null.
         */
        @Override public forbid_user_broad_cast_msg build() {
            checkRequiredFields();
            return new forbid_user_broad_cast_msg(this);
        }
    }
}
