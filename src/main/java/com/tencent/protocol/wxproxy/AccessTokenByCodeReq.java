/*
 * Wire protocol-buffer request carrying a client type and a code, both REQUIRED. Callers set them
 * on the nested Builder. build() checks that both are present, then constructs the immutable
 * message through the public constructor and passes the builder to the base class. equals compares
 * the two fields, and hashCode combines them and caches the result.
 */
package com.tencent.protocol.wxproxy;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

public final class AccessTokenByCodeReq extends Message {

    public static final Integer DEFAULT_CLIENT_TYPE = 0;
    public static final ByteString DEFAULT_CODE = ByteString.EMPTY;

    /**
     * Both fields are REQUIRED: Builder.build() rejects a builder missing either one, while the
     * public constructor accepts nulls unchecked.
     */
    @ProtoField(label = Message.Label.REQUIRED, tag = 1, type = Message.Datatype.UINT32)
    public final Integer client_type;

    @ProtoField(label = Message.Label.REQUIRED, tag = 2, type = Message.Datatype.BYTES)
    public final ByteString code;

    public AccessTokenByCodeReq(Integer client_type, ByteString code) {
        this.client_type = client_type;
        this.code = code;
    }

    private AccessTokenByCodeReq(Builder builder) {
        this(builder.client_type, builder.code);
        setBuilder(builder);
    }

    public static final class Builder extends Message.Builder<AccessTokenByCodeReq> {

        public Integer client_type;

        public ByteString code;

        public Builder() {
        }

        /**
         * A null message yields an empty builder, on which build() fails until both fields are
         * set.
         */
        public Builder(AccessTokenByCodeReq message) {
            super(message);
            if (message == null) {
                return;
            }
            this.client_type = message.client_type;
            this.code = message.code;
        }

        public Builder client_type(Integer value) {
            this.client_type = value;
            return this;
        }

        public Builder code(ByteString value) {
            this.code = value;
            return this;
        }

        public AccessTokenByCodeReq build() {
            // This check runs before the constructor, so no message exists with client_type or
            // code null when it comes through the builder.
            checkRequiredFields();
            return new AccessTokenByCodeReq(this);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof AccessTokenByCodeReq)) {
            return false;
        }
        AccessTokenByCodeReq r = (AccessTokenByCodeReq) obj;
        // Both fields must match, with null equal only to null.
        return equals(client_type, r.client_type) && equals(code, r.code);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            // For example, client_type = 1 and code null give 1, then 1*37 + 0 = 37.
            result = (client_type != null ? client_type.hashCode() : 0);
            result = result * 37 + (code != null ? code.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }
}
