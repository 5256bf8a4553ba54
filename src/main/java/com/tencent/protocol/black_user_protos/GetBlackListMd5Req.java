/*
 * Carries a two-field request, an unsigned type and a byte-string key, as a Wire protobuf message
 * that cannot change once built. Callers fill a Builder and call build, which refuses to finish
 * while either required field is null; the private constructor then copies the builder's values
 * and its unknown-field data into the final fields. equals and hashCode compare both fields
 * null-safely, and hashCode caches its result in the inherited hashCode field.
 */
package com.tencent.protocol.black_user_protos;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

public final class GetBlackListMd5Req extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.UINT32, label = Message.Label.REQUIRED)
    public final Integer type;

    @ProtoField(tag = 2, type = Message.Datatype.BYTES, label = Message.Label.REQUIRED)
    public final ByteString black_list_key;

    /**
     * Neither constructor applies the DEFAULT_ constants, so a field left unset stays null rather
     * than taking this value.
     */
    public static final Integer DEFAULT_TYPE = 0;
    public static final ByteString DEFAULT_BLACK_LIST_KEY = ByteString.EMPTY;

    public GetBlackListMd5Req(Integer type, ByteString black_list_key) {
        this.type = type;
        this.black_list_key = black_list_key;
    }

    private GetBlackListMd5Req(Builder builder) {
        this(builder.type, builder.black_list_key);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof GetBlackListMd5Req)) return false;
        GetBlackListMd5Req o = (GetBlackListMd5Req) other;
        return equals(type, o.type)
                && equals(black_list_key, o.black_list_key);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        // Zero marks the cache as empty, so a message whose hash really is zero is recomputed on
        // each call; e.g. type 3 with a null key gives 3*37+0 = 111.
        if (result == 0) {
            result = type != null ? type.hashCode() : 0;
            result = result * 37 + (black_list_key != null ? black_list_key.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<GetBlackListMd5Req> {

        public Integer type;
        public ByteString black_list_key;

        public Builder() {
            super();
        }

        public Builder(GetBlackListMd5Req message) {
            super(message);
            if (message != null) {
                this.type = message.type;
                this.black_list_key = message.black_list_key;
            }
        }

        public Builder type(Integer type) {
            this.type = type;
            return this;
        }

        public Builder black_list_key(ByteString black_list_key) {
            this.black_list_key = black_list_key;
            return this;
        }

        @Override
        public GetBlackListMd5Req build() {
            checkRequiredFields();
            return new GetBlackListMd5Req(this);
        }
    }
}
