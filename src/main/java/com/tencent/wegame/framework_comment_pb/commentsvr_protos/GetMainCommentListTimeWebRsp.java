/*
 * Represents a protobuf response for the Wire runtime. It carries a required unsigned result code,
 * an optional error message, a required topic id, a repeated list of CommentItem messages, and
 * three optional unsigned counters: next_start, total_num and comment_total_num. A Builder
 * collects the values, and build() insists that result and topic_id are set. The private
 * constructor then passes the builder's list to the public constructor, which stores it through
 * immutableCopyOf. Equality and the cached hash cover all seven fields in tag order.
 */
package com.tencent.wegame.framework_comment_pb.commentsvr_protos;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class GetMainCommentListTimeWebRsp extends Message {

    public static final Integer DEFAULT_RESULT = 0;
    public static final String DEFAULT_ERROR_MSG = "";
    public static final String DEFAULT_TOPIC_ID = "";
    /**
     * Collections.emptyList returns an immutable list, so code that falls back to this constant
     * must not add items to it.
     */
    public static final List<CommentItem> DEFAULT_TIME_COMMENT_LIST = Collections.emptyList();
    public static final Integer DEFAULT_NEXT_START = 0;
    public static final Integer DEFAULT_TOTAL_NUM = 0;
    public static final Integer DEFAULT_COMMENT_TOTAL_NUM = 0;

    @ProtoField(tag = 1, type = Message.Datatype.UINT32, label = Message.Label.REQUIRED)
    public final Integer result;

    @ProtoField(tag = 2, type = Message.Datatype.STRING)
    public final String error_msg;

    @ProtoField(tag = 3, type = Message.Datatype.STRING, label = Message.Label.REQUIRED)
    public final String topic_id;

    /**
     * The repeated field has no scalar type; messageType tells Wire to encode each element as a
     * nested CommentItem message.
     */
    @ProtoField(tag = 4, label = Message.Label.REPEATED, messageType = CommentItem.class)
    public final List<CommentItem> time_comment_list;

    @ProtoField(tag = 5, type = Message.Datatype.UINT32)
    public final Integer next_start;

    @ProtoField(tag = 6, type = Message.Datatype.UINT32)
    public final Integer total_num;

    @ProtoField(tag = 7, type = Message.Datatype.UINT32)
    public final Integer comment_total_num;

    /**
     * Arguments are positional, and four of them are Integers. Unlike the scalars, the list is not
     * stored as given but passed through Wire's immutableCopyOf.
     */
    public GetMainCommentListTimeWebRsp(Integer result, String error_msg, String topic_id, List<CommentItem> time_comment_list, Integer next_start, Integer total_num,Integer comment_total_num) {
        this.result = result;
        this.error_msg = error_msg;
        this.topic_id = topic_id;
        this.time_comment_list = immutableCopyOf(time_comment_list);
        this.next_start = next_start;
        this.total_num = total_num;
        this.comment_total_num = comment_total_num;
    }

    private GetMainCommentListTimeWebRsp(Builder builder) {
        this(builder.result, builder.error_msg, builder.topic_id, builder.time_comment_list, builder.next_start, builder.total_num,builder.comment_total_num);
        // Carries the builder's unknown fields into the response so they are written out again on
        // re-encode.
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof GetMainCommentListTimeWebRsp)) return false;
        GetMainCommentListTimeWebRsp o = (GetMainCommentListTimeWebRsp) obj;
        // The list is compared with List.equals, so two responses need the same CommentItems in
        // the same order to be equal.
        return equals(result, o.result)
                && equals(error_msg, o.error_msg)
                && equals(topic_id, o.topic_id)
                && equals(time_comment_list, o.time_comment_list)
                && equals(next_start, o.next_start)
                && equals(total_num, o.total_num)
                && equals(comment_total_num, o.comment_total_num);
    }

    @Override
    public int hashCode() {
        // A 0 in the cache means not yet computed, so a response whose hash is 0 is recomputed on
        // every call.
        int result = hashCode;
        if (result == 0) {
            // The local variable result shadows the field, so the field must be read as
            // this.result.
            result = this.result != null ? this.result.hashCode() : 0;
            result = result * 37 + (error_msg != null ? error_msg.hashCode() : 0);
            result = result * 37 + (topic_id != null ? topic_id.hashCode() : 0);
            // A null list contributes 1 rather than 0, and an empty List also hashes to 1 under
            // the List contract. For example, with result 0, every other scalar null and an empty
            // list, the running value goes 0, 0, 0, 1, 37, 1369, 50653.
            result = result * 37 + (time_comment_list != null ? time_comment_list.hashCode() : 1);
            result = result * 37 + (next_start != null ? next_start.hashCode() : 0);
            result = result * 37 + (total_num != null ? total_num.hashCode() : 0);
            result = result * 37 + (comment_total_num != null ? comment_total_num.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<GetMainCommentListTimeWebRsp> {

        public Integer result;
        public String error_msg;
        public String topic_id;
        public List<CommentItem> time_comment_list;
        public Integer next_start;
        public Integer total_num;
        public Integer comment_total_num;

        public Builder() {
        }

        /**
         * Lets a received response be edited into a new one. A null message leaves the builder
         * empty.
         */
        public Builder(GetMainCommentListTimeWebRsp message) {
            super(message);
            if (message == null) return;
            this.result = message.result;
            this.error_msg = message.error_msg;
            this.topic_id = message.topic_id;
            // copyOf gives the builder its own mutable list (or null), so editing the builder's
            // list never touches the source message.
            this.time_comment_list = copyOf(message.time_comment_list);
            this.next_start = message.next_start;
            this.total_num = message.total_num;
            this.comment_total_num = message.comment_total_num;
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

        public Builder time_comment_list(List<CommentItem> time_comment_list) {
            // checkForNulls throws NullPointerException if any element is null, then keeps the
            // caller's own list. Changes the caller makes to that list before build() therefore
            // still appear in the response.
            this.time_comment_list = checkForNulls(time_comment_list);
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

        public Builder comment_total_num(Integer comment_total_num) {
            this.comment_total_num = comment_total_num;
            return this;
        }

        @Override
        public GetMainCommentListTimeWebRsp build() {
            // checkRequiredFields throws IllegalStateException if result or topic_id is null; an
            // unset list or counter is allowed.
            checkRequiredFields();
            return new GetMainCommentListTimeWebRsp(this);
        }
    }
}
