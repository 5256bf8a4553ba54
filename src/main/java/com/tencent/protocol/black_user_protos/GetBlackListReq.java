/*
 * Represents a four-field request as an immutable Wire message: a required unsigned type and
 * byte-string key, plus optional unsigned start and num values. Values travel from the Builder's
 * public fields through build, which rejects a missing type or key, into the private constructor,
 * which also carries over the builder's unknown fields. equals and hashCode cover all four fields
 * in declaration order, and hashCode caches its result.
 */
package com.tencent.protocol.black_user_protos;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

public final class GetBlackListReq extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.UINT32, label = Message.Label.REQUIRED)
    public final Integer type;

    @ProtoField(tag = 2, type = Message.Datatype.BYTES, label = Message.Label.REQUIRED)
    public final ByteString black_list_key;

    /**
     * start and num are optional, so either may be null after building; code that needs a number
     * must substitute DEFAULT_START or DEFAULT_NUM itself.
     */
    @ProtoField(tag = 3, type = Message.Datatype.UINT32)
    public final Integer start;

    @ProtoField(tag = 4, type = Message.Datatype.UINT32)
    public final Integer num;

    public static final Integer DEFAULT_TYPE = 0;
    public static final ByteString DEFAULT_BLACK_LIST_KEY = ByteString.EMPTY;
    public static final Integer DEFAULT_START = 0;
    public static final Integer DEFAULT_NUM = 0;

    public GetBlackListReq(Integer type, ByteString black_list_key, Integer start, Integer num) {
        this.type = type;
        this.black_list_key = black_list_key;
        this.start = start;
        this.num = num;
    }

    private GetBlackListReq(Builder builder) {
        this(builder.type, builder.black_list_key, builder.start, builder.num);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof GetBlackListReq)) return false;
        GetBlackListReq o = (GetBlackListReq) other;
        return equals(type, o.type)
                && equals(black_list_key, o.black_list_key)
                && equals(start, o.start)
                && equals(num, o.num);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        // Fields are folded in order with factor 37 and null as 0: type 1, key null, start 0 and
        // num 20 give 1, then 37, then 1369, then 1369*37+20 = 50673.
        if (result == 0) {
            result = type != null ? type.hashCode() : 0;
            result = result * 37 + (black_list_key != null ? black_list_key.hashCode() : 0);
            result = result * 37 + (start != null ? start.hashCode() : 0);
            result = result * 37 + (num != null ? num.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<GetBlackListReq> {

        public Integer type;
        public ByteString black_list_key;
        public Integer start;
        public Integer num;

        public Builder() {
            super();
        }

        /**
         * Starts a builder from an existing message so some fields can be changed before building
         * a new one; with a null message every field stays null.
         */
        public Builder(GetBlackListReq message) {
            super(message);
            if (message != null) {
                this.type = message.type;
                this.black_list_key = message.black_list_key;
                this.start = message.start;
                this.num = message.num;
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

        public Builder start(Integer start) {
            this.start = start;
            return this;
        }

        public Builder num(Integer num) {
            this.num = num;
            return this;
        }

        @Override
        public GetBlackListReq build() {
            checkRequiredFields();
            return new GetBlackListReq(this);
        }
    }
}
