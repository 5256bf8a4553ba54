/*
 * Wraps a single numeric hero id as an immutable Wire message, made through a Builder and compared
 * and hashed on that one field.
 */
package com.tencent.wegame.framework_comment_pb.commentsvr_protos;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class TopicDataExtHero extends Message {
    public static final Integer DEFAULT_HERO_ID = 0;

    /**
     * UINT32 on the wire held in a signed Integer; tag 6 is the field's wire identity whatever its
     * position.
     */
    @ProtoField(tag = 6, type = Message.Datatype.UINT32)
    public final Integer hero_id;

    public static final class Builder extends Message.Builder<TopicDataExtHero> {
        public Integer hero_id;

        public Builder() {
        }

        /**
         * A null message leaves hero_id null.
         */
        public Builder(TopicDataExtHero message) {
            super(message);
            if (message != null) {
                this.hero_id = message.hero_id;
            }
        }

        @Override // com.squareup.wire.Message.Builder
        public TopicDataExtHero build() {
            return new TopicDataExtHero(this);
        }

        public Builder hero_id(Integer value) {
            this.hero_id = value;
            return this;
        }
    }

    public TopicDataExtHero(Integer hero_id) {
        this.hero_id = hero_id;
    }

    private TopicDataExtHero(Builder builder) {
        this(builder.hero_id);
        setBuilder(builder);
    }

    @Override // com.squareup.wire.Message
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof TopicDataExtHero)) {
            return false;
        }
        TopicDataExtHero o = (TopicDataExtHero) obj;
        // Null-tolerant comparison: two messages with hero_id unset are equal.
        return equals(this.hero_id, o.hero_id);
    }

    @Override // com.squareup.wire.Message
    public int hashCode() {
        int result = this.hashCode;
        if (result != 0) {
            return result;
        }
        // The hash is just the Integer's own hash, so hero_id 7 gives 7 and 0 or null gives 0,
        // which leaves the cache empty and recomputes each call.
        int result2 = this.hero_id != null ? this.hero_id.hashCode() : 0;
        this.hashCode = result2;
        return result2;
    }
}
