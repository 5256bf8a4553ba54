/*
 * Immutable Wire protobuf message describing one black-list addition through three required
 * fields: a numeric type, an opaque byte key and a BlackListItem. Instances come from the public
 * constructor or from Builder.build(), which checks those fields first. equals and hashCode
 * compare and combine the same three fields in tag order.
 */
package com.tencent.protocol.black_user_protos;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

public final class AddBlackEvent extends Message {
    /**
     * Nothing in this class substitutes these defaults, so a field that was never set stays null.
     */
    public static final Integer DEFAULT_TYPE = Integer.valueOf(0);
    public static final ByteString DEFAULT_BLACK_LIST_KEY = ByteString.EMPTY;
    @ProtoField(label = Message.Label.REQUIRED, tag = 3)
    public final BlackListItem black_list_item;
    @ProtoField(label = Message.Label.REQUIRED, tag = 2, type = Datatype.BYTES)
    public final ByteString black_list_key;
    /**
     * Declared as UINT32 but held in a signed Integer, so wire values above 2147483647 read back
     * as negative numbers.
     */
    @ProtoField(label = Message.Label.REQUIRED, tag = 1, type = Datatype.UINT32)
    public final Integer type;

    public static final class Builder extends com.squareup.wire.Message.Builder<AddBlackEvent> {
        public BlackListItem black_list_item;
        public ByteString black_list_key;
        public Integer type;

        public Builder() {
        }

        /**
         * Takes the field references of an existing message so a few fields can be changed before
         * rebuilding; a null message leaves every field unset.
         */
        public Builder(AddBlackEvent message) {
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

        public AddBlackEvent build() {
            // Throws IllegalStateException while type, black_list_key or black_list_item is still
            // null, so a partly filled builder never yields a message.
            checkRequiredFields();
            return new AddBlackEvent(this);
        }
    }

    public AddBlackEvent(Integer type, ByteString black_list_key, BlackListItem black_list_item) {
        this.type = type;
        this.black_list_key = black_list_key;
        this.black_list_item = black_list_item;
    }

    private AddBlackEvent(Builder builder) {
        this(builder.type, builder.black_list_key, builder.black_list_item);
        setBuilder(builder);
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof AddBlackEvent)) {
            return false;
        }
        AddBlackEvent o = (AddBlackEvent) obj;
        return !equals(this.type, o.type) || !equals(this.black_list_key, o.black_list_key) || !equals(this.black_list_item, o.black_list_item) ? false : true;
    }

    public int hashCode() {
        // Zero doubles as the not-yet-computed marker, so a message whose hash works out to 0,
        // such as one with all fields null, recomputes it on every call.
        int i = this.hashCode;
        if (i != 0) {
            return i;
        }
        // Fields fold in with multiplier 37: type 1 with the other two null gives (1*37+0)*37+0 =
        // 1369.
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
