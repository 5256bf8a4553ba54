/*
 * Wire protocol-buffer message for the reply to a code-based token request. It holds a REQUIRED
 * result code plus optional errmsg, openid and access_token bytes under tags 2 to 4. The nested
 * Builder gathers the values, and build() verifies result before calling the public constructor,
 * then passes the builder to the base class. equals and hashCode cover all four fields in tag
 * order, and the hash is cached once computed.
 */
package com.tencent.protocol.wxproxy;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

public final class AccessTokenByCodeRsp extends Message {

    /**
     * This class never applies these defaults, so unset fields remain null.
     */
    public static final Integer DEFAULT_RESULT = 0;
    public static final ByteString DEFAULT_ERRMSG = ByteString.EMPTY;
    public static final ByteString DEFAULT_OPENID = ByteString.EMPTY;
    public static final ByteString DEFAULT_ACCESS_TOKEN = ByteString.EMPTY;

    /**
     * Only result is REQUIRED, so a reply carrying just result and errmsg still builds.
     */
    @ProtoField(label = Message.Label.REQUIRED, tag = 1, type = Message.Datatype.UINT32)
    public final Integer result;

    @ProtoField(tag = 2, type = Message.Datatype.BYTES)
    public final ByteString errmsg;

    @ProtoField(tag = 3, type = Message.Datatype.BYTES)
    public final ByteString openid;

    @ProtoField(tag = 4, type = Message.Datatype.BYTES)
    public final ByteString access_token;

    public AccessTokenByCodeRsp(Integer result, ByteString errmsg, ByteString openid, ByteString access_token) {
        this.result = result;
        this.errmsg = errmsg;
        this.openid = openid;
        this.access_token = access_token;
    }

    private AccessTokenByCodeRsp(Builder builder) {
        this(builder.result, builder.errmsg, builder.openid, builder.access_token);
        setBuilder(builder);
    }

    public static final class Builder extends Message.Builder<AccessTokenByCodeRsp> {

        public Integer result;

        public ByteString errmsg;

        public ByteString openid;

        public ByteString access_token;

        public Builder() {
        }

        /**
         * Copies all four fields so a received reply can be altered and rebuilt. A null message
         * gives an empty builder.
         */
        public Builder(AccessTokenByCodeRsp message) {
            super(message);
            if (message == null) {
                return;
            }
            this.result = message.result;
            this.errmsg = message.errmsg;
            this.openid = message.openid;
            this.access_token = message.access_token;
        }

        public Builder result(Integer value) {
            this.result = value;
            return this;
        }

        public Builder errmsg(ByteString value) {
            this.errmsg = value;
            return this;
        }

        public Builder openid(ByteString value) {
            this.openid = value;
            return this;
        }

        public Builder access_token(ByteString value) {
            this.access_token = value;
            return this;
        }

        public AccessTokenByCodeRsp build() {
            // Fails when result is null; the three optional fields may stay null.
            checkRequiredFields();
            return new AccessTokenByCodeRsp(this);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof AccessTokenByCodeRsp)) {
            return false;
        }
        AccessTokenByCodeRsp r = (AccessTokenByCodeRsp) obj;
        // Evaluation stops at the first differing field. A message built through the Builder and
        // one constructed directly with the same values compare equal.
        return equals(result, r.result) && equals(errmsg, r.errmsg) && equals(openid, r.openid) && equals(access_token, r.access_token);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            // this.result separates the field from the local accumulator. For example, result = 2
            // with the others null gives 2, then 74, 2738 and 101306.
            result = (this.result != null ? this.result.hashCode() : 0);
            result = result * 37 + (errmsg != null ? errmsg.hashCode() : 0);
            result = result * 37 + (openid != null ? openid.hashCode() : 0);
            result = result * 37 + (access_token != null ? access_token.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }
}
