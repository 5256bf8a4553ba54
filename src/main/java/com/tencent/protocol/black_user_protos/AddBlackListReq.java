/*
 * Immutable Wire protobuf request to add a black-list entry, with the same three required fields
 * as AddBlackEvent: a numeric type, a byte key and a BlackListItem. Build it through Builder,
 * whose build() rejects missing required fields, or through the public constructor, which stores
 * its arguments without any check.
 */
package com.tencent.protocol.black_user_protos;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

public final class AddBlackListReq extends Message {
    public static final Integer DEFAULT_TYPE = Integer.valueOf(0);
    public static final ByteString DEFAULT_BLACK_LIST_KEY = ByteString.EMPTY;
    /**
     * Fields are declared in reverse tag order; the tags 1 to 3 fix the wire layout, and hashCode
     * folds the fields in that tag order too.
     */
    @ProtoField(label = Message.Label.REQUIRED, tag = 3)
    public final BlackListItem black_list_item;
    @ProtoField(label = Message.Label.REQUIRED, tag = 2, type = Datatype.BYTES)
    public final ByteString black_list_key;
    @ProtoField(label = Message.Label.REQUIRED, tag = 1, type = Datatype.UINT32)
    public final Integer type;

    public static final class Builder extends com.squareup.wire.Message.Builder<AddBlackListReq> {
        public BlackListItem black_list_item;
        public ByteString black_list_key;
        public Integer type;

        public Builder() {
        }

        /**
         * Starts the builder from an existing request's values; passing null gives an empty
         * builder.
         */
        public Builder(AddBlackListReq message) {
            super(message);
            if (message != null) {
                this.type = message.type;
                this.black_list_key = message.black_list_key;
                this.black_list_item = message.black_list_item;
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

        public Builder black_list_item(BlackListItem black_list_item) {
            this.black_list_item = black_list_item;
            return this;
        }

        public AddBlackListReq build() {
            // Throws IllegalStateException if any of the three required fields is still null.
            checkRequiredFields();
            return new AddBlackListReq(this);
        }
    }

    public AddBlackListReq(Integer type, ByteString black_list_key, BlackListItem black_list_item) {
        this.type = type;
        this.black_list_key = black_list_key;
        this.black_list_item = black_list_item;
    }

    private AddBlackListReq(Builder builder) {
        this(builder.type, builder.black_list_key, builder.black_list_item);
        setBuilder(builder);
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof AddBlackListReq)) {
            return false;
        }
        AddBlackListReq o = (AddBlackListReq) obj;
        // True only when all three pairs are equal, where two nulls count as equal through the
        // Message.equals helper.
        return !equals(this.type, o.type) || !equals(this.black_list_key, o.black_list_key) || !equals(this.black_list_item, o.black_list_item) ? false : true;
    }

    public int hashCode() {
        int i = this.hashCode;
        if (i != 0) {
            return i;
        }
        // Example: type 2 with key and item null gives (2*37+0)*37+0 = 2738, which is then cached
        // in the inherited hashCode field.
        int hashCode = this.type != null ? this.type.hashCode() : 0;
        int i2 = hashCode * 37;
        hashCode = this.black_list_key != null ? this.black_list_key.hashCode() : 0;
        i2 += hashCode;
        i2 *= 37;
        hashCode = this.black_list_item != null ? this.black_list_item.hashCode() : 0;
        hashCode = i2 + hashCode;
        this.hashCode = hashCode;
        return hashCode;
    }
}
