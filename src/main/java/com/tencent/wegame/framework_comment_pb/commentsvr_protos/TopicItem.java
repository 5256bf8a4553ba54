/*
 * Pairs a string topic id with its comment count as an immutable Wire message. A Builder collects
 * the two fields and build() hands them to the constructor; equals and the cached hashCode both
 * use exactly these two fields.
 */
package com.tencent.wegame.framework_comment_pb.commentsvr_protos;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class TopicItem extends Message {
    public static final Integer DEFAULT_COMMENT_NUM = 0;
    public static final String DEFAULT_TOPIC_ID = "";

    /**
     * UINT32 kept in a signed Integer, so very large counts read back negative.
     */
    @ProtoField(tag = 2, type = Message.Datatype.UINT32)
    public final Integer comment_num;

    /**
     * Tag 1 even though declared second; the wire order follows tags.
     */
    @ProtoField(tag = 1, type = Message.Datatype.STRING)
    public final String topic_id;

    public static final class Builder extends Message.Builder<TopicItem> {
        public Integer comment_num;
        public String topic_id;

        public Builder() {
        }

        /**
         * A null message leaves both fields null.
         */
        public Builder(TopicItem message) {
            super(message);
            if (message != null) {
                this.topic_id = message.topic_id;
                this.comment_num = message.comment_num;
            }
        }

        @Override // com.squareup.wire.Message.Builder
        public TopicItem build() {
            return new TopicItem(this);
        }

        public Builder topic_id(String value) {
            this.topic_id = value;
            return this;
        }

        public Builder comment_num(Integer value) {
            this.comment_num = value;
            return this;
        }
    }

    public TopicItem(String topic_id, Integer comment_num) {
        this.topic_id = topic_id;
        this.comment_num = comment_num;
    }

    private TopicItem(Builder builder) {
        this(builder.topic_id, builder.comment_num);
        setBuilder(builder);
    }

    @Override // com.squareup.wire.Message
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof TopicItem)) {
            return false;
        }
        TopicItem o = (TopicItem) obj;
        // Both fields compare through the inherited null-tolerant helper.
        return equals(this.topic_id, o.topic_id) && equals(this.comment_num, o.comment_num);
    }

    @Override // com.squareup.wire.Message
    public int hashCode() {
        int result = this.hashCode;
        if (result != 0) {
            return result;
        }
        // Example: topic_id null and comment_num 5 give 0*37+5 = 5; topic_id null and comment_num
        // 0 give 0, which is never cached and so is recomputed each call.
        int hashCode = this.topic_id != null ? this.topic_id.hashCode() : 0;
        Integer num = this.comment_num;
        int result2 = (hashCode * 37) + (num != null ? num.hashCode() : 0);
        this.hashCode = result2;
        return result2;
    }
}
