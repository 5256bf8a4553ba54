/*
 * Immutable Wire protobuf message of three required fields: an unsigned 64-bit uin and the
 * unsigned 32-bit forbid_reason and expired_time. A Builder gathers the values, and build()
 * enforces that none is null before constructing; the public constructor stores whatever it is
 * given. equals and hashCode use exactly these three fields, with the hash cached after its first
 * nonzero computation.
 */
package com.tencent.protocol.black_user_protos;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class forbid_user_info extends Message {

    /**
     * Zero defaults for each field, not applied by either constructor.
     */
    public static final Long DEFAULT_UIN = Long.valueOf(0L);
    public static final Integer DEFAULT_FORBID_REASON = Integer.valueOf(0);
    public static final Integer DEFAULT_EXPIRED_TIME = Integer.valueOf(0);

    /**
     * A uin above Long.MAX_VALUE on the wire appears here as a negative Long.
     */
    @ProtoField(tag = 1, label = Message.Label.REQUIRED, type = Message.Datatype.UINT64)
    public final Long uin;

    @ProtoField(tag = 2, label = Message.Label.REQUIRED, type = Message.Datatype.UINT32)
    public final Integer forbid_reason;

    @ProtoField(tag = 3, label = Message.Label.REQUIRED, type = Message.Datatype.UINT32)
    public final Integer expired_time;

    private forbid_user_info(Builder builder) {
        this(builder.uin, builder.forbid_reason, builder.expired_time);
        setBuilder(builder);
    }

    public forbid_user_info(Long uin, Integer forbid_reason, Integer expired_time) {
        this.uin = uin;
        this.forbid_reason = forbid_reason;
        this.expired_time = expired_time;
    }

    @Override public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof forbid_user_info)) return false;
        forbid_user_info other = (forbid_user_info) o;
        return equals(uin, other.uin)
                && equals(forbid_reason, other.forbid_reason)
                && equals(expired_time, other.expired_time);
    }

    /**
     * With uin 5, forbid_reason 2 and expired_time 0, the hash is (5*37+2)*37+0 = 6919, stored in
     * hashCode for later calls.
     */
    @Override public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = uin != null ? uin.hashCode() : 0;
            result = result * 37 + (forbid_reason != null ? forbid_reason.hashCode() : 0);
            result = result * 37 + (expired_time != null ? expired_time.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<forbid_user_info> {

        public Long uin;
        public Integer forbid_reason;
        public Integer expired_time;

        public Builder() {
        }

        /**
         * Copy constructor for editing an existing message; a null message yields an empty builder
         * that build() will reject until all three fields are set.
         */
        public Builder(forbid_user_info message) {
            super(message);
            if (message == null) return;
            this.uin = message.uin;
            this.forbid_reason = message.forbid_reason;
            this.expired_time = message.expired_time;
        }

        public Builder uin(Long uin) {
            this.uin = uin;
            return this;
        }

        public Builder forbid_reason(Integer forbid_reason) {
            this.forbid_reason = forbid_reason;
            return this;
        }

        public Builder expired_time(Integer expired_time) {
            this.expired_time = expired_time;
            return this;
        }

        @Override public forbid_user_info build() {
            checkRequiredFields();
            return new forbid_user_info(this);
        }
    }
}
