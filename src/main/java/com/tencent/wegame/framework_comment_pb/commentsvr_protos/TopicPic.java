/*
 * Describes one picture by URL, height and width as an immutable Wire message. pic_url is marked
 * required, so a Builder must set it before build() succeeds, while the two size fields may stay
 * unset. Messages compare and hash over all three fields, with the hash cached after first use.
 */
package com.tencent.wegame.framework_comment_pb.commentsvr_protos;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class TopicPic extends Message {
    public static final String DEFAULT_PIC_URL = "";

    /**
     * Spelled hight throughout, including the builder setter and DEFAULT_HIGHT; renaming it means
     * changing every one of those together.
     */
    @ProtoField(tag = 2, type = Message.Datatype.UINT32)
    public final Integer hight;

    /**
     * The only required field in these messages; build() rejects a builder where it is still null.
     */
    @ProtoField(label = Message.Label.REQUIRED, tag = 1, type = Message.Datatype.STRING)
    public final String pic_url;

    @ProtoField(tag = 3, type = Message.Datatype.UINT32)
    public final Integer width;
    /**
     * Declared after the fields, which has no effect since each is a constant independent of the
     * instance fields.
     */
    public static final Integer DEFAULT_HIGHT = 0;
    public static final Integer DEFAULT_WIDTH = 0;

    public static final class Builder extends Message.Builder<TopicPic> {
        public Integer hight;
        public String pic_url;
        public Integer width;

        public Builder() {
        }

        /**
         * Copies all three fields; a null message leaves them null, so pic_url must then be set
         * before build().
         */
        public Builder(TopicPic message) {
            super(message);
            if (message != null) {
                this.pic_url = message.pic_url;
                this.hight = message.hight;
                this.width = message.width;
            }
        }

        @Override // com.squareup.wire.Message.Builder
        public TopicPic build() {
            // Must run before construction so that an unset required pic_url stops the build
            // instead of producing a message without it.
            checkRequiredFields();
            return new TopicPic(this);
        }

        public Builder pic_url(String value) {
            this.pic_url = value;
            return this;
        }

        public Builder hight(Integer value) {
            this.hight = value;
            return this;
        }

        public Builder width(Integer value) {
            this.width = value;
            return this;
        }
    }

    public TopicPic(String pic_url, Integer hight, Integer width) {
        this.pic_url = pic_url;
        this.hight = hight;
        this.width = width;
    }

    /**
     * Skips the required check, which only build() performs; the public constructor likewise
     * accepts a null pic_url.
     */
    private TopicPic(Builder builder) {
        this(builder.pic_url, builder.hight, builder.width);
        setBuilder(builder);
    }

    @Override // com.squareup.wire.Message
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof TopicPic)) {
            return false;
        }
        TopicPic o = (TopicPic) obj;
        return equals(this.pic_url, o.pic_url) && equals(this.hight, o.hight) && equals(this.width, o.width);
    }

    @Override // com.squareup.wire.Message
    public int hashCode() {
        int result = this.hashCode;
        if (result != 0) {
            return result;
        }
        // Combines the three hashes with the multiplier 37; a URL whose hash is 0 with both sizes
        // 0 or null yields 0 and is recomputed each call.
        int hashCode = this.pic_url != null ? this.pic_url.hashCode() : 0;
        Integer num = this.hight;
        int result2 = (hashCode * 37) + (num != null ? num.hashCode() : 0);
        Integer num2 = this.width;
        int result3 = (result2 * 37) + (num2 != null ? num2.hashCode() : 0);
        this.hashCode = result3;
        return result3;
    }
}
