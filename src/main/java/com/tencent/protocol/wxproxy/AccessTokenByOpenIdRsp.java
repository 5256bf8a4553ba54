/*
 * Wire protocol-buffer message for the reply to an openid-based token request. It holds a REQUIRED
 * result code plus optional errmsg, openid and access_token bytes and a remain_expire_time integer
 * under tags 2 to 5. The nested Builder gathers the values. Its build() checks that result is set,
 * then calls the public constructor and passes the builder to the base class. equals and hashCode
 * cover all five fields in tag order, and the hash is cached after the first non-zero computation.
 */
package com.tencent.protocol.wxproxy;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

public final class AccessTokenByOpenIdRsp extends Message {

    public static final Integer DEFAULT_RESULT = 0;
    public static final ByteString DEFAULT_ERRMSG = ByteString.EMPTY;
    public static final ByteString DEFAULT_OPENID = ByteString.EMPTY;
    public static final ByteString DEFAULT_ACCESS_TOKEN = ByteString.EMPTY;
    /**
     * As with the other defaults, this value is never applied by the class; an unset
     * remain_expire_time stays null rather than 0.
     */
    public static final Integer DEFAULT_REMAIN_EXPIRE_TIME = 0;

    @ProtoField(label = Message.Label.REQUIRED, tag = 1, type = Message.Datatype.UINT32)
    public final Integer result;

    @ProtoField(tag = 2, type = Message.Datatype.BYTES)
    public final ByteString errmsg;

    @ProtoField(tag = 3, type = Message.Datatype.BYTES)
    public final ByteString openid;

    @ProtoField(tag = 4, type = Message.Datatype.BYTES)
    public final ByteString access_token;

    /**
     * The unsigned 32-bit value is held in a signed Integer, so values at or above 2^31 read as
     * negative in Java.
     */
    @ProtoField(tag = 5, type = Message.Datatype.UINT32)
    public final Integer remain_expire_time;

    public AccessTokenByOpenIdRsp(Integer result, ByteString errmsg, ByteString openid, ByteString access_token, Integer remain_expire_time) {
        this.result = result;
        this.errmsg = errmsg;
        this.openid = openid;
        this.access_token = access_token;
        this.remain_expire_time = remain_expire_time;
    }

    private AccessTokenByOpenIdRsp(Builder builder) {
        this(builder.result, builder.errmsg, builder.openid, builder.access_token, builder.remain_expire_time);
        setBuilder(builder);
    }

    public static final class Builder extends Message.Builder<AccessTokenByOpenIdRsp> {

        public Integer result;

        public ByteString errmsg;

        public ByteString openid;

        public ByteString access_token;

        public Integer remain_expire_time;

        public Builder() {
        }

        /**
         * Copies all five fields so a received reply can be altered and rebuilt. A null message
         * gives an empty builder, which build() rejects until result is set.
         */
        public Builder(AccessTokenByOpenIdRsp message) {
            super(message);
            if (message == null) {
                return;
            }
            this.result = message.result;
            this.errmsg = message.errmsg;
            this.openid = message.openid;
            this.access_token = message.access_token;
            this.remain_expire_time = message.remain_expire_time;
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

        public Builder remain_expire_time(Integer value) {
            this.remain_expire_time = value;
            return this;
        }

        public AccessTokenByOpenIdRsp build() {
            // Only result is checked; the four optional fields may stay null in the built message.
            checkRequiredFields();
            return new AccessTokenByOpenIdRsp(this);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof AccessTokenByOpenIdRsp)) {
            return false;
        }
        AccessTokenByOpenIdRsp r = (AccessTokenByOpenIdRsp) obj;
        // All five fields must match in turn, with null equal only to null; evaluation stops at
        // the first difference.
        return equals(result, r.result) && equals(errmsg, r.errmsg) && equals(openid, r.openid) && equals(access_token, r.access_token) && equals(remain_expire_time, r.remain_expire_time);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            // this.result is needed because the local accumulator shares the field's name. For
            // example, result = 0 with only remain_expire_time = 10 set gives 0, 0, 0, 0 and then
            // 0*37 + 10 = 10.
            result = (this.result != null ? this.result.hashCode() : 0);
            result = result * 37 + (errmsg != null ? errmsg.hashCode() : 0);
            result = result * 37 + (openid != null ? openid.hashCode() : 0);
            result = result * 37 + (access_token != null ? access_token.hashCode() : 0);
            result = result * 37 + (remain_expire_time != null ? remain_expire_time.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }
}
