/*
 * Immutable Wire protobuf message describing one black-list entry through five optional fields: an
 * id and a reason as bytes, and add time, effect duration and source as unsigned 32-bit numbers.
 * Its Builder has no required-field check, so build() accepts any mix of set and null fields.
 * equals and hashCode cover all five fields in tag order, which differs from declaration order.
 */
package com.tencent.protocol.black_user_protos;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

public final class BlackListItem extends Message {
    /**
     * These defaults are not applied anywhere here; unset fields remain null.
     */
    public static final Integer DEFAULT_ADD_TIME = Integer.valueOf(0);
    public static final ByteString DEFAULT_BLACK_LIST_ITEM_ID = ByteString.EMPTY;
    public static final Integer DEFAULT_EFFECT_DURATION = Integer.valueOf(0);
    public static final ByteString DEFAULT_REASON = ByteString.EMPTY;
    public static final Integer DEFAULT_SOURCE = Integer.valueOf(0);
    /**
     * UINT32 held in a signed Integer, so wire values above 2147483647 read back as negative.
     */
    @ProtoField(tag = 2, type = Datatype.UINT32)
    public final Integer add_time;
    @ProtoField(tag = 1, type = Datatype.BYTES)
    public final ByteString black_list_item_id;
    @ProtoField(tag = 3, type = Datatype.UINT32)
    public final Integer effect_duration;
    /**
     * Tag 5, the last field in tag order even though it is declared earlier.
     */
    @ProtoField(tag = 5, type = Datatype.BYTES)
    public final ByteString reason;
    @ProtoField(tag = 4, type = Datatype.UINT32)
    public final Integer source;

    public static final class Builder extends com.squareup.wire.Message.Builder<BlackListItem> {
        public Integer add_time;
        public ByteString black_list_item_id;
        public Integer effect_duration;
        public ByteString reason;
        public Integer source;

        public Builder() {
        }

        /**
         * Copies all five references from an existing item in tag order; null leaves every field
         * unset.
         */
        public Builder(BlackListItem message) {
            super(message);
            if (message != null) {
                this.black_list_item_id = message.black_list_item_id;
                this.add_time = message.add_time;
                this.effect_duration = message.effect_duration;
                this.source = message.source;
                this.reason = message.reason;
            }
        }

        public Builder black_list_item_id(ByteString black_list_item_id) {
            this.black_list_item_id = black_list_item_id;
            return this;
        }

        public Builder add_time(Integer add_time) {
            this.add_time = add_time;
            return this;
        }

        public Builder effect_duration(Integer effect_duration) {
            this.effect_duration = effect_duration;
            return this;
        }

        public Builder source(Integer source) {
            this.source = source;
            return this;
        }

        public Builder reason(ByteString reason) {
            this.reason = reason;
            return this;
        }

        /**
         * No checkRequiredFields call, because none of the five fields is required; an empty
         * builder yields an item with all fields null.
         */
        public BlackListItem build() {
            return new BlackListItem(this);
        }
    }

    public BlackListItem(ByteString black_list_item_id, Integer add_time, Integer effect_duration, Integer source, ByteString reason) {
        this.black_list_item_id = black_list_item_id;
        this.add_time = add_time;
        this.effect_duration = effect_duration;
        this.source = source;
        this.reason = reason;
    }

    private BlackListItem(Builder builder) {
        this(builder.black_list_item_id, builder.add_time, builder.effect_duration, builder.source, builder.reason);
        setBuilder(builder);
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof BlackListItem)) {
            return false;
        }
        BlackListItem o = (BlackListItem) obj;
        // Equal only when all five fields match pairwise, two nulls counting as equal.
        return !equals(this.black_list_item_id, o.black_list_item_id) || !equals(this.add_time, o.add_time) || !equals(this.effect_duration, o.effect_duration) || !equals(this.source, o.source) || !equals(this.reason, o.reason) ? false : true;
    }

    public int hashCode() {
        int i = this.hashCode;
        // A cached 0 means not yet computed, so an all-null item hashes afresh on every call.
        if (i != 0) {
            return i;
        }
        // Five fields fold with multiplier 37 and int arithmetic wraps on overflow; example: only
        // add_time 1 set gives 1*37*37*37 = 50653.
        int hashCode = this.black_list_item_id != null ? this.black_list_item_id.hashCode() : 0;
        int i2 = hashCode * 37;
        hashCode = this.add_time != null ? this.add_time.hashCode() : 0;
        i2 += hashCode;
        i2 *= 37;
        hashCode = this.effect_duration != null ? this.effect_duration.hashCode() : 0;
        i2 += hashCode;
        i2 *= 37;
        hashCode = this.source != null ? this.source.hashCode() : 0;
        i2 += hashCode;
        i2 *= 37;
        hashCode = this.reason != null ? this.reason.hashCode() : 0;
        hashCode = i2 + hashCode;
        this.hashCode = hashCode;
        return hashCode;
    }
}
