/*
 * Immutable Wire protobuf message pairing a required byte-string session_id with a required
 * unsigned 32-bit timestamp. The Builder collects both fields, and build() refuses to produce an
 * instance while either is null; the public constructor skips that check. equals and hashCode
 * cover only these two fields, with the hash cached after its first nonzero computation.
 */
package com.tencent.protocol.black_user_protos;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

public final class UserForbidedWordSessionInfo extends Message {

    public static final ByteString DEFAULT_SESSION_ID = ByteString.EMPTY;
    public static final Integer DEFAULT_TIMESTAMP = Integer.valueOf(0);

    @ProtoField(tag = 1, label = Message.Label.REQUIRED, type = Message.Datatype.BYTES)
    public final ByteString session_id;

    @ProtoField(tag = 2, label = Message.Label.REQUIRED, type = Message.Datatype.UINT32)
    public final Integer timestamp;

    private UserForbidedWordSessionInfo(Builder builder) {
        this(builder.session_id, builder.timestamp);
        setBuilder(builder);
    }

    /**
     * Direct constructor: no required-field check happens here, so either field may end up null.
     */
    public UserForbidedWordSessionInfo(ByteString session_id, Integer timestamp) {
        this.session_id = session_id;
        this.timestamp = timestamp;
    }

    @Override public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof UserForbidedWordSessionInfo)) return false;
        UserForbidedWordSessionInfo other = (UserForbidedWordSessionInfo) o;
        return equals(session_id, other.session_id)
                && equals(timestamp, other.timestamp);
    }

    /**
     * Zero in the cached hashCode means uncomputed; with both fields null the hash stays 0 and is
     * recomputed on every call, which still yields the same value.
     */
    @Override public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = session_id != null ? session_id.hashCode() : 0;
            result = result * 37 + (timestamp != null ? timestamp.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<UserForbidedWordSessionInfo> {

        public ByteString session_id;
        public Integer timestamp;

        public Builder() {
        }

        /**
         * A null message gives an empty builder; otherwise both fields are copied for editing.
         */
        public Builder(UserForbidedWordSessionInfo message) {
            super(message);
            if (message == null) return;
            this.session_id = message.session_id;
            this.timestamp = message.timestamp;
        }

        public Builder session_id(ByteString session_id) {
            this.session_id = session_id;
            return this;
        }

        public Builder timestamp(Integer timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        /**
         * checkRequiredFields throws IllegalStateException if session_id or timestamp is null.
         */
        @Override public UserForbidedWordSessionInfo build() {
            checkRequiredFields();
            return new UserForbidedWordSessionInfo(this);
        }
    }
}
