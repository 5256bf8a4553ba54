/*
 * Holds one immutable protocol-buffer response with a numeric result, an optional error message,
 * the topic id, a list of CommentItem entries and the paging values next_start, total_num and
 * start_time. Values reach the message through the public constructor or through Builder.build(),
 * which enforces the two REQUIRED fields first. The list is wrapped as an unmodifiable copy when
 * the message is built. A Builder seeded from a message gets its own list to edit. equals and
 * hashCode cover all seven fields.
 */
package com.tencent.wegame.framework_comment_pb.commentsvr_protos;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class GetMainCommentListHotRsp extends Message {

    /**
     * No constructor applies these defaults. An unset scalar stays null, and a reader substitutes
     * the constant itself, for example the empty list for the repeated field.
     */
    public static final Integer DEFAULT_RESULT = 0;
    public static final String DEFAULT_ERROR_MSG = "";
    public static final String DEFAULT_TOPIC_ID = "";
    public static final List<CommentItem> DEFAULT_HOT_COMMENT_LIST = Collections.emptyList();
    public static final Integer DEFAULT_NEXT_START = 0;
    public static final Integer DEFAULT_TOTAL_NUM = 0;
    public static final String DEFAULT_START_TIME = "";
    /**
     * Only result and topic_id are REQUIRED. The REPEATED field has no scalar type because its
     * element type comes from messageType. UINT32 values above Integer.MAX_VALUE show up as
     * negative Integers.
     */
    @ProtoField(tag = 1, type = Datatype.UINT32, label = Label.REQUIRED)
    public final Integer result;
    @ProtoField(tag = 2, type = Datatype.STRING)
    public final String error_msg;
    @ProtoField(tag = 3, type = Datatype.STRING, label = Label.REQUIRED)
    public final String topic_id;
    @ProtoField(tag = 4, label = Label.REPEATED, messageType = CommentItem.class)
    public final List<CommentItem> hot_comment_list;
    @ProtoField(tag = 5, type = Datatype.UINT32)
    public final Integer next_start;
    @ProtoField(tag = 6, type = Datatype.UINT32)
    public final Integer total_num;
    @ProtoField(tag = 7, type = Datatype.STRING)
    public final String start_time;

    public GetMainCommentListHotRsp(Integer result, String error_msg, String topic_id, List<CommentItem> hot_comment_list, Integer next_start, Integer total_num, String start_time) {
        this.result = result;
        this.error_msg = error_msg;
        this.topic_id = topic_id;
        // immutableCopyOf decouples the message's list from the caller's list, so later edits to
        // the list passed in, or to a builder's list, cannot change this message.
        this.hot_comment_list = immutableCopyOf(hot_comment_list);
        this.next_start = next_start;
        this.total_num = total_num;
        this.start_time = start_time;
    }

    private GetMainCommentListHotRsp(Builder builder) {
        // setBuilder runs after the field assignment and keeps any unknown fields the builder
        // collected.
        this(builder.result, builder.error_msg, builder.topic_id, builder.hot_comment_list, builder.next_start, builder.total_num, builder.start_time);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof GetMainCommentListHotRsp)) return false;
        GetMainCommentListHotRsp o = (GetMainCommentListHotRsp) other;
        // The list comparison uses List.equals, so element order matters: the same comments in a
        // different order are not equal.
        return equals(result, o.result)
                && equals(error_msg, o.error_msg)
                && equals(topic_id, o.topic_id)
                && equals(hot_comment_list, o.hot_comment_list)
                && equals(next_start, o.next_start)
                && equals(total_num, o.total_num)
                && equals(start_time, o.start_time);
    }

    @Override
    public int hashCode() {
        // Zero in the cached field means not yet computed. A null list contributes 1 rather than
        // 0, unlike a null scalar field. Example: result 3 with a null error_msg gives 3*37+0 =
        // 111 before topic_id is added.
        int result = hashCode;
        if (result == 0) {
            result = this.result != null ? this.result.hashCode() : 0;
            result = result * 37 + (error_msg != null ? error_msg.hashCode() : 0);
            result = result * 37 + (topic_id != null ? topic_id.hashCode() : 0);
            result = result * 37 + (hot_comment_list != null ? hot_comment_list.hashCode() : 1);
            result = result * 37 + (next_start != null ? next_start.hashCode() : 0);
            result = result * 37 + (total_num != null ? total_num.hashCode() : 0);
            result = result * 37 + (start_time != null ? start_time.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<GetMainCommentListHotRsp> {

        public Integer result;
        public String error_msg;
        public String topic_id;
        public List<CommentItem> hot_comment_list;
        public Integer next_start;
        public Integer total_num;
        public String start_time;

        public Builder() {
        }

        /**
         * The list goes through copyOf instead of plain assignment, so the builder edits a list of
         * its own rather than the message's unmodifiable one; the scalar fields are immutable and
         * can be shared.
         */
        public Builder(GetMainCommentListHotRsp message) {
            super(message);
            if (message == null) return;
            this.result = message.result;
            this.error_msg = message.error_msg;
            this.topic_id = message.topic_id;
            this.hot_comment_list = copyOf(message.hot_comment_list);
            this.next_start = message.next_start;
            this.total_num = message.total_num;
            this.start_time = message.start_time;
        }

        public Builder result(Integer result) {
            this.result = result;
            return this;
        }

        public Builder error_msg(String error_msg) {
            this.error_msg = error_msg;
            return this;
        }

        public Builder topic_id(String topic_id) {
            this.topic_id = topic_id;
            return this;
        }

        public Builder hot_comment_list(List<CommentItem> hot_comment_list) {
            // checkForNulls rejects a list that holds null elements here in the setter, which is
            // earlier than the other fields are checked.
            this.hot_comment_list = checkForNulls(hot_comment_list);
            return this;
        }

        public Builder next_start(Integer next_start) {
            this.next_start = next_start;
            return this;
        }

        public Builder total_num(Integer total_num) {
            this.total_num = total_num;
            return this;
        }

        public Builder start_time(String start_time) {
            this.start_time = start_time;
            return this;
        }

        @Override
        public GetMainCommentListHotRsp build() {
            // Throws when result or topic_id is null. The optional fields, including the list, may
            // stay unset.
            checkRequiredFields();
            return new GetMainCommentListHotRsp(this);
        }
    }

}
