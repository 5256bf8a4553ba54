/*
 * Wire protocol-buffer request carrying a client type and an openid, both REQUIRED. Values go into
 * the nested Builder, whose build() checks both before constructing the immutable message and
 * handing the builder to the base class. The public constructor skips that check. equals compares
 * the two fields, and hashCode combines them with a multiplier of 37 and caches the result.
 */
package com.tencent.protocol.wxproxy;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

public final class AccessTokenByOpenIdReq extends Message {

    public static final Integer DEFAULT_CLIENT_TYPE = 0;
    public static final ByteString DEFAULT_OPENID = ByteString.EMPTY;

    /**
     * Both fields are REQUIRED, so Builder.build() rejects a builder in which either is null.
     */
    @ProtoField(label = Message.Label.REQUIRED, tag = 1, type = Message.Datatype.UINT32)
    public final Integer client_type;

    @ProtoField(label = Message.Label.REQUIRED, tag = 2, type = Message.Datatype.BYTES)
    public final ByteString openid;

    public AccessTokenByOpenIdReq(Integer client_type, ByteString openid) {
        this.client_type = client_type;
        this.openid = openid;
    }

    private AccessTokenByOpenIdReq(Builder builder) {
        this(builder.client_type, builder.openid);
        setBuilder(builder);
    }

    public static final class Builder extends Message.Builder<AccessTokenByOpenIdReq> {

        public Integer client_type;

        public ByteString openid;

        public Builder() {
        }

        /**
         * A null message leaves both fields null, so build() on that builder fails until they are
         * set.
         */
        public Builder(AccessTokenByOpenIdReq message) {
            super(message);
            if (message == null) {
                return;
            }
            this.client_type = message.client_type;
            this.openid = message.openid;
        }

        public Builder client_type(Integer value) {
            this.client_type = value;
            return this;
        }

        public Builder openid(ByteString value) {
            this.openid = value;
            return this;
        }

        public AccessTokenByOpenIdReq build() {
            // The check runs before construction, so a builder-made request always carries both
            // fields.
            checkRequiredFields();
            return new AccessTokenByOpenIdReq(this);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof AccessTokenByOpenIdReq)) {
            return false;
        }
        AccessTokenByOpenIdReq r = (AccessTokenByOpenIdReq) obj;
        return equals(client_type, r.client_type) && equals(openid, r.openid);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            // For example, client_type = 3 and openid null give 3, then 3*37 + 0 = 111.
            result = (client_type != null ? client_type.hashCode() : 0);
            result = result * 37 + (openid != null ? openid.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }
}
