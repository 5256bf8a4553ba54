/*
 * Represents a protobuf response for the Wire runtime. It carries a required unsigned result code,
 * an optional error message, a required comment id, a repeated list of ReplyItem messages, two
 * optional unsigned counters and an optional start_time string. Values are gathered in a Builder
 * whose build() requires result and comment_id. The private constructor hands the builder's list
 * to the public constructor, which stores it through immutableCopyOf. Equality and a cached hash
 * cover all seven fields in tag order.
 */
package com.tencent.wegame.framework_comment_pb.commentsvr_protos;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class GetReplyListHotRsp extends Message {

    public static final Integer DEFAULT_RESULT = 0;
    public static final String DEFAULT_ERROR_MSG = "";
    public static final String DEFAULT_COMMENT_ID = "";
    /**
     * Collections.emptyList is immutable, so callers that substitute this default for an absent
     * list cannot add to it.
     */
    public static final List<ReplyItem> DEFAULT_HOT_REPLY_LIST = Collections.emptyList();
    public static final Integer DEFAULT_NEXT_START = 0;
    public static final Integer DEFAULT_TOTAL_NUM = 0;
    public static final String DEFAULT_START_TIME = "";

    @ProtoField(tag = 1, type = Message.Datatype.UINT32, label = Message.Label.REQUIRED)
    public final Integer result;

    @ProtoField(tag = 2, type = Message.Datatype.STRING)
    public final String error_msg;

    @ProtoField(tag = 3, type = Message.Datatype.STRING, label = Message.Label.REQUIRED)
    public final String comment_id;

    /**
     * messageType makes Wire encode and decode each element as a nested ReplyItem message.
     */
    @ProtoField(tag = 4, label = Message.Label.REPEATED, messageType = ReplyItem.class)
    public final List<ReplyItem> hot_reply_list;

    @ProtoField(tag = 5, type = Message.Datatype.UINT32)
    public final Integer next_start;

    @ProtoField(tag = 6, type = Message.Datatype.UINT32)
    public final Integer total_num;

    /**
     * The response returns start_time as a plain string; nothing here parses or validates it.
     */
    @ProtoField(tag = 7, type = Message.Datatype.STRING)
    public final String start_time;

    /**
     * Arguments are positional, with three Integers and three Strings among them. The list is
     * passed through Wire's immutableCopyOf instead of being stored as given.
     */
    public GetReplyListHotRsp(Integer result, String error_msg, String comment_id, List<ReplyItem> hot_reply_list, Integer next_start, Integer total_num, String start_time) {
        this.result = result;
        this.error_msg = error_msg;
        this.comment_id = comment_id;
        this.hot_reply_list = immutableCopyOf(hot_reply_list);
        this.next_start = next_start;
        this.total_num = total_num;
        this.start_time = start_time;
    }

    private GetReplyListHotRsp(Builder builder) {
        this(builder.result, builder.error_msg, builder.comment_id, builder.hot_reply_list, builder.next_start, builder.total_num, builder.start_time);
        // Unknown fields collected by the builder are kept on the response so re-encoding writes
        // them back.
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof GetReplyListHotRsp)) return false;
        GetReplyListHotRsp o = (GetReplyListHotRsp) obj;
        // List.equals compares the replies element by element and in order.
        return equals(result, o.result)
                && equals(error_msg, o.error_msg)
                && equals(comment_id, o.comment_id)
                && equals(hot_reply_list, o.hot_reply_list)
                && equals(next_start, o.next_start)
                && equals(total_num, o.total_num)
                && equals(start_time, o.start_time);
    }

    @Override
    public int hashCode() {
        // A 0 in the cache means not yet computed, so a response that hashes to exactly 0 is
        // recomputed on every call.
        int result = hashCode;
        if (result == 0) {
            // this.result is needed because the local variable shadows the field.
            result = this.result != null ? this.result.hashCode() : 0;
            result = result * 37 + (error_msg != null ? error_msg.hashCode() : 0);
            result = result * 37 + (comment_id != null ? comment_id.hashCode() : 0);
            // Null and empty lists both contribute 1, since an empty List hashes to 1. For
            // example, result 0, other scalars null and an empty list give 0, 0, 0, 1, 37, 1369,
            // 50653.
            result = result * 37 + (hot_reply_list != null ? hot_reply_list.hashCode() : 1);
            result = result * 37 + (next_start != null ? next_start.hashCode() : 0);
            result = result * 37 + (total_num != null ? total_num.hashCode() : 0);
            result = result * 37 + (start_time != null ? start_time.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<GetReplyListHotRsp> {

        public Integer result;
        public String error_msg;
        public String comment_id;
        public List<ReplyItem> hot_reply_list;
        public Integer next_start;
        public Integer total_num;
        public String start_time;

        public Builder() {
        }

        /**
         * A null message leaves the builder empty; otherwise every field is copied for editing.
         */
        public Builder(GetReplyListHotRsp message) {
            super(message);
            if (message == null) return;
            this.result = message.result;
            this.error_msg = message.error_msg;
            this.comment_id = message.comment_id;
            // copyOf gives the builder a separate mutable list (or null), so changes here do not
            // reach the source response.
            this.hot_reply_list = copyOf(message.hot_reply_list);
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

        public Builder comment_id(String comment_id) {
            this.comment_id = comment_id;
            return this;
        }

        public Builder hot_reply_list(List<ReplyItem> hot_reply_list) {
            // checkForNulls throws NullPointerException if any element is null, and otherwise
            // keeps the caller's list. Edits the caller makes to that list before build() are
            // therefore seen.
            this.hot_reply_list = checkForNulls(hot_reply_list);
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
        public GetReplyListHotRsp build() {
            // checkRequiredFields throws IllegalStateException when result or comment_id is null;
            // the list, the counters and start_time may stay unset.
            checkRequiredFields();
            return new GetReplyListHotRsp(this);
        }
    }
}
