/*
 * Holds one topic's content as an immutable Wire protobuf message: byte-string title, digest, jump
 * info, video content and user id, two URL strings, a repeated list of TopicPic images, a nested
 * TopicDataExt and a numeric type. Callers fill a Builder field by field, or copy an existing
 * message into one, then call build(), which passes all ten builder fields to the public
 * constructor. That constructor stores the picture list as an immutable copy. equals compares all
 * ten fields, and hashCode derives a value from them once and caches it in the inherited hashCode
 * field.
 */
package com.tencent.wegame.framework_comment_pb.commentsvr_protos;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import okio.ByteString;

public final class TopicData extends Message {
    /**
     * Fields a sender left out stay null on the message; these constants are the values a reader
     * should fall back on, and topic_data_ext, being a nested message, has none.
     */
    public static final String DEFAULT_DETAIL_URL = "";
    public static final ByteString DEFAULT_DIGEST = ByteString.EMPTY;
    public static final String DEFAULT_PIC_URL = "";
    public static final List<TopicPic> DEFAULT_PIC_LIST = Collections.emptyList();
    public static final ByteString DEFAULT_VIDEOCONTENT = ByteString.EMPTY;
    public static final Integer DEFAULT_TOPIC_TYPE = 0;
    public static final ByteString DEFAULT_TOPIC_USER_ID = ByteString.EMPTY;
    public static final ByteString DEFAULT_TITLE = ByteString.EMPTY;
    public static final ByteString DEFAULT_JUMP_INFO = ByteString.EMPTY;

    /**
     * The tag number, not the order of declaration, fixes a field's identity on the wire, so the
     * tags here run out of order without effect.
     */
    @ProtoField(tag = 2, type = Message.Datatype.BYTES)
    public final ByteString digest;

    @ProtoField(tag = 4, type = Message.Datatype.STRING)
    public final String detail_url;

    @ProtoField(tag = 5, type = Message.Datatype.BYTES)
    public final ByteString jump_info;

    /**
     * A repeated field of nested TopicPic messages; each element must satisfy TopicPic's required
     * pic_url when it is built.
     */
    @ProtoField(label = Message.Label.REPEATED, tag = 6, messageType = TopicPic.class)
    public final List<TopicPic> pic_list;

    @ProtoField(tag = 3, type = Message.Datatype.STRING)
    public final String pic_url;

    @ProtoField(tag = 8, type = Message.Datatype.BYTES)
    public final ByteString topic_user_id;

    @ProtoField(tag = 9)
    public final TopicDataExt topic_data_ext;

    /**
     * Declared UINT32 but held in a signed Integer, so a wire value above Integer.MAX_VALUE reads
     * back negative, for example 4294967295 as -1.
     */
    @ProtoField(tag = 13, type = Message.Datatype.UINT32)
    public final Integer topic_type;

    @ProtoField(tag = 12, type = Message.Datatype.BYTES)
    public final ByteString videocontent;

    @ProtoField(tag = 1, type = Message.Datatype.BYTES)
    public final ByteString title;

    /**
     * Mutable counterpart of the message: public fields, setters that return this for chaining,
     * and build() to take an immutable snapshot.
     */
    public static final class Builder extends Message.Builder<TopicData> {
        public ByteString digest;
        public String detail_url;
        public ByteString jump_info;
        public List<TopicPic> pic_list;
        public String pic_url;
        public ByteString title;
        public ByteString topic_user_id;
        public TopicDataExt topic_data_ext;
        public Integer topic_type;
        public ByteString videocontent;

        public Builder() {
        }

        /**
         * Seeds the builder from an existing message so a caller can change a few fields and build
         * a new one; a null message leaves every field null.
         */
        public Builder(TopicData message) {
            super(message);
            if (message != null) {
                this.title = message.title;
                this.digest = message.digest;
                this.pic_url = message.pic_url;
                this.detail_url = message.detail_url;
                this.jump_info = message.jump_info;
                // Goes through copyOf so the builder holds its own list rather than the message's
                // immutable one.
                this.pic_list = TopicData.copyOf(message.pic_list);
                this.topic_user_id = message.topic_user_id;
                this.topic_data_ext = message.topic_data_ext;
                this.videocontent = message.videocontent;
                this.topic_type = message.topic_type;
            }
        }

        @Override // com.squareup.wire.Message.Builder
        public TopicData build() {
            // No required fields here, so build() runs no required-field check, unlike TopicPic.
            return new TopicData(this);
        }

        public Builder title(ByteString value) {
            this.title = value;
            return this;
        }

        public Builder digest(ByteString value) {
            this.digest = value;
            return this;
        }

        public Builder pic_url(String value) {
            this.pic_url = value;
            return this;
        }

        public Builder detail_url(String value) {
            this.detail_url = value;
            return this;
        }

        public Builder jump_info(ByteString value) {
            this.jump_info = value;
            return this;
        }

        public Builder pic_list(List<TopicPic> value) {
            // Runs the list through the library's null-element check before storing it.
            this.pic_list = checkForNulls(value);
            return this;
        }

        public Builder topic_user_id(ByteString value) {
            this.topic_user_id = value;
            return this;
        }

        public Builder topic_data_ext(TopicDataExt value) {
            this.topic_data_ext = value;
            return this;
        }

        public Builder videocontent(ByteString value) {
            this.videocontent = value;
            return this;
        }

        public Builder topic_type(Integer value) {
            this.topic_type = value;
            return this;
        }
    }

    /**
     * Field order in this signature differs from the tag order; callers must match it argument by
     * argument.
     */
    public TopicData(ByteString title, ByteString digest, String pic_url, String detail_url, ByteString jump_info, List<TopicPic> pic_list, ByteString topic_user_id, TopicDataExt topic_data_ext, ByteString videocontent, Integer topic_type) {
        this.title = title;
        this.digest = digest;
        this.pic_url = pic_url;
        this.detail_url = detail_url;
        this.jump_info = jump_info;
        this.pic_list = immutableCopyOf(pic_list);
        this.topic_user_id = topic_user_id;
        this.topic_data_ext = topic_data_ext;
        this.videocontent = videocontent;
        this.topic_type = topic_type;
    }

    private TopicData(Builder builder) {
        this(builder.title, builder.digest, builder.pic_url, builder.detail_url, builder.jump_info, builder.pic_list, builder.topic_user_id, builder.topic_data_ext, builder.videocontent, builder.topic_type);
        // Hands the builder to the base class so any state it keeps beyond these ten fields moves
        // onto the message.
        setBuilder(builder);
    }

    @Override // com.squareup.wire.Message
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof TopicData)) {
            return false;
        }
        TopicData o = (TopicData) obj;
        // The inherited equals(a, b) helper tolerates nulls, so two messages with the same field
        // left unset compare equal.
        return equals(this.title, o.title) && equals(this.digest, o.digest) && equals(this.pic_url, o.pic_url) && equals(this.detail_url, o.detail_url) && equals(this.jump_info, o.jump_info) && equals(this.pic_list, o.pic_list) && equals(this.topic_user_id, o.topic_user_id) && equals(this.topic_data_ext, o.topic_data_ext) && equals(this.videocontent, o.videocontent) && equals(this.topic_type, o.topic_type);
    }

    @Override // com.squareup.wire.Message
    public int hashCode() {
        // Zero marks the cache as empty; a message whose fields all hash to zero is recomputed on
        // every call but gives the same answer.
        int result = this.hashCode;
        if (result != 0) {
            return result;
        }
        ByteString byteString = this.title;
        int result2 = byteString != null ? byteString.hashCode() : 0;
        ByteString byteString2 = this.digest;
        int result3 = (((result2 * 37) + (byteString2 != null ? byteString2.hashCode() : 0)) * 37) + (this.pic_url != null ? this.pic_url.hashCode() : 0);
        String str = this.detail_url;
        int result4 = str != null ? str.hashCode() : 0;
        ByteString byteString3 = this.jump_info;
        int result5 = (((result3 * 37) + result4) * 37) + (byteString3 != null ? byteString3.hashCode() : 0);
        List<TopicPic> list = this.pic_list;
        // An unset picture list adds 1 rather than 0, so a null list and an empty one need not
        // hash alike.
        int result6 = (((result5 * 37) + (list != null ? list.hashCode() : 1)) * 37) + (this.topic_user_id != null ? this.topic_user_id.hashCode() : 0);
        TopicDataExt topicDataExt = this.topic_data_ext;
        int result7 = (((result6 * 37) + (topicDataExt != null ? topicDataExt.hashCode() : 0)) * 37) + (this.videocontent != null ? this.videocontent.hashCode() : 0);
        Integer num = this.topic_type;
        int result8 = (result7 * 37) + (num != null ? num.hashCode() : 0);
        this.hashCode = result8;
        return result8;
    }
}
