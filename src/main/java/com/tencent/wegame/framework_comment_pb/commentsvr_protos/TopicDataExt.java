/*
 * An immutable Wire message that pairs a numeric type with a byte-string quote content. It is
 * built through its Builder, or copied from an existing message into one, and then compared field
 * by field, with a hash cached after the first call.
 */
package com.tencent.wegame.framework_comment_pb.commentsvr_protos;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

public final class TopicDataExt extends Message {
    public static final ByteString DEFAULT_QUOTE_CONTENT = ByteString.EMPTY;
    public static final Integer DEFAULT_TYPE = 0;

    @ProtoField(tag = 2, type = Message.Datatype.BYTES)
    public final ByteString quote_content;

    /**
     * UINT32 held in a signed Integer, so values past Integer.MAX_VALUE appear negative.
     */
    @ProtoField(tag = 1, type = Message.Datatype.UINT32)
    public final Integer type;

    public static final class Builder extends Message.Builder<TopicDataExt> {
        public ByteString quote_content;
        public Integer type;

        public Builder() {
        }

        /**
         * A null message leaves both fields null.
         */
        public Builder(TopicDataExt message) {
            super(message);
            if (message != null) {
                this.type = message.type;
                this.quote_content = message.quote_content;
            }
        }

        @Override // com.squareup.wire.Message.Builder
        public TopicDataExt build() {
            // Neither field is required, so build() does no checking.
            return new TopicDataExt(this);
        }

        public Builder type(Integer value) {
            this.type = value;
            return this;
        }

        public Builder quote_content(ByteString value) {
            this.quote_content = value;
            return this;
        }
    }

    public TopicDataExt(Integer type, ByteString quote_content) {
        this.type = type;
        this.quote_content = quote_content;
    }

    private TopicDataExt(Builder builder) {
        this(builder.type, builder.quote_content);
        // Passes the builder to the base class so state beyond the two fields carries over.
        setBuilder(builder);
    }

    @Override // com.squareup.wire.Message
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof TopicDataExt)) {
            return false;
        }
        TopicDataExt o = (TopicDataExt) obj;
        return equals(this.type, o.type) && equals(this.quote_content, o.quote_content);
    }

    @Override // com.squareup.wire.Message
    public int hashCode() {
        // Cached after the first call; with type 0 and quote_content null the hash is 0*37+0 = 0,
        // which is recomputed each time.
        int result = this.hashCode;
        if (result != 0) {
            return result;
        }
        Integer num = this.type;
        int result2 = num != null ? num.hashCode() : 0;
        ByteString byteString = this.quote_content;
        int result3 = (result2 * 37) + (byteString != null ? byteString.hashCode() : 0);
        this.hashCode = result3;
        return result3;
    }
}
