/*
 * Wire protobuf message with three required fields, uint32 type (tag 1), bytes black_list_key (tag
 * 2) and bytes black_list_item_id (tag 3). These are the same fields and tags as
 * DeleteBlackListReq and CheckBlackListReq. Values go either straight into the public constructor,
 * which checks nothing, or through the Builder, whose build() calls checkRequiredFields and then
 * hands itself to the private constructor. The message is immutable once made, and its hash is
 * worked out lazily and cached in the inherited hashCode field.
 */
package com.tencent.protocol.black_user_protos;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

public final class DelBlackEvent extends Message {

    public static final Integer DEFAULT_TYPE = 0;
    public static final ByteString DEFAULT_BLACK_LIST_KEY = ByteString.EMPTY;
    /**
     * These are fallback values for readers. A field that was never set stays null rather than
     * taking these.
     */
    public static final ByteString DEFAULT_BLACK_LIST_ITEM_ID = ByteString.EMPTY;

    /**
     * All three fields are REQUIRED, so the Builder path refuses a message that lacks any of them.
     */
    @ProtoField(label = Label.REQUIRED, type = Datatype.UINT32, tag = 1)
    public final Integer type;

    @ProtoField(label = Label.REQUIRED, type = Datatype.BYTES, tag = 2)
    public final ByteString black_list_key;

    @ProtoField(label = Label.REQUIRED, type = Datatype.BYTES, tag = 3)
    public final ByteString black_list_item_id;

    public DelBlackEvent(Integer type, ByteString black_list_key,
            ByteString black_list_item_id) {
        this.type = type;
        this.black_list_key = black_list_key;
        this.black_list_item_id = black_list_item_id;
    }

    private DelBlackEvent(Builder builder) {
        this(builder.type, builder.black_list_key, builder.black_list_item_id);
        // Calling setBuilder after the this(...) delegation gives the base Message a builder whose
        // values are already stored.
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof DelBlackEvent)) {
            return false;
        }
        DelBlackEvent other = (DelBlackEvent) obj;
        // The class is final and the test uses instanceof, so only another DelBlackEvent with
        // equal fields matches.
        return equals(type, other.type)
                && equals(black_list_key, other.black_list_key)
                && equals(black_list_item_id, other.black_list_item_id);
    }

    @Override
    public int hashCode() {
        // A cached 0 means not yet computed, so a real hash of 0 is worked out again on each call.
        int hashCode = this.hashCode;
        if (hashCode == 0) {
            // Each field's hash is added after multiplying by 37, with null as 0. For example,
            // type 3 and null key and id gives 3, 111, 4107.
            hashCode = type != null ? type.hashCode() : 0;
            hashCode = hashCode
                    * 37
                    + ((black_list_key != null) ? black_list_key.hashCode() : 0);
            hashCode = hashCode
                    * 37
                    + ((black_list_item_id != null) ? black_list_item_id
                            .hashCode() : 0);
            this.hashCode = hashCode;
        }
        return hashCode;
    }

    public static final class Builder extends Message.Builder<DelBlackEvent> {

        public Integer type;
        public ByteString black_list_key;
        public ByteString black_list_item_id;

        public Builder() {
        }

        /**
         * Null input is allowed and yields an empty builder.
         */
        public Builder(DelBlackEvent message) {
            super(message);
            if (message == null) {
                return;
            }
            this.type = message.type;
            this.black_list_key = message.black_list_key;
            this.black_list_item_id = message.black_list_item_id;
        }

        /**
         * Each setter returns the builder, so calls can be chained before build().
         */
        public Builder type(Integer type) {
            this.type = type;
            return this;
        }

        public Builder black_list_key(ByteString black_list_key) {
            this.black_list_key = black_list_key;
            return this;
        }

        public Builder black_list_item_id(ByteString black_list_item_id) {
            this.black_list_item_id = black_list_item_id;
            return this;
        }

        @Override
        public DelBlackEvent build() {
            // Building fails while type, black_list_key or black_list_item_id is null.
            checkRequiredFields();
            return new DelBlackEvent(this);
        }
    }

}
