/*
 * Holds one immutable protocol-buffer response with a result code, an optional error message, the
 * topic id, a list of CommentItem entries, the paging value next_start, two counters total_num and
 * comment_total_num, and start_time. A message is created through the public constructor or
 * through Builder.build(), and build() requires result and topic_id to be set. The list is held as
 * an unmodifiable copy inside the message. A Builder created from a message starts with its own
 * editable copy of that list. All eight fields take part in equals and hashCode.
 */
package com.tencent.wegame.framework_comment_pb.commentsvr_protos;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class GetMainCommentListTimeRsp extends Message {

    /**
     * The constructors never apply these defaults. An absent field reads as null, and the reader
     * substitutes the constant, for example the empty list for time_comment_list.
     */
    public static final Integer DEFAULT_RESULT = 0;
    public static final String DEFAULT_ERROR_MSG = "";
    public static final String DEFAULT_TOPIC_ID = "";
    public static final List<CommentItem> DEFAULT_TIME_COMMENT_LIST = Collections.emptyList();
    public static final Integer DEFAULT_NEXT_START = 0;
    public static final Integer DEFAULT_TOTAL_NUM = 0;
    public static final Integer DEFAULT_COMMENT_TOTAL_NUM = 0;
    public static final String DEFAULT_START_TIME = "";
    /**
     * result and topic_id are REQUIRED. total_num and comment_total_num are two separate optional
     * UINT32 fields on tags 6 and 7, each held in an Integer, so a value over Integer.MAX_VALUE
     * appears negative.
     */
    @ProtoField(tag = 1, type = Datatype.UINT32, label = Label.REQUIRED)
    public final Integer result;
    @ProtoField(tag = 2, type = Datatype.STRING)
    public final String error_msg;
    @ProtoField(tag = 3, type = Datatype.STRING, label = Label.REQUIRED)
    public final String topic_id;
    @ProtoField(tag = 4, label = Label.REPEATED, messageType = CommentItem.class)
    public final List<CommentItem> time_comment_list;
    @ProtoField(tag = 5, type = Datatype.UINT32)
    public final Integer next_start;
    @ProtoField(tag = 6, type = Datatype.UINT32)
    public final Integer total_num;
    @ProtoField(tag = 7, type = Datatype.UINT32)
    public final Integer comment_total_num;
    @ProtoField(tag = 8, type = Datatype.STRING)
    public final String start_time;

    public GetMainCommentListTimeRsp(Integer result, String error_msg, String topic_id, List<CommentItem> time_comment_list, Integer next_start, Integer total_num, Integer comment_total_num, String start_time) {
        this.result = result;
        this.error_msg = error_msg;
        this.topic_id = topic_id;
        // immutableCopyOf keeps this message's list separate from the list passed in, so mutating
        // that list afterwards cannot alter the message.
        this.time_comment_list = immutableCopyOf(time_comment_list);
        this.next_start = next_start;
        this.total_num = total_num;
        this.comment_total_num = comment_total_num;
        this.start_time = start_time;
    }

    private GetMainCommentListTimeRsp(Builder builder) {
        // Delegates to the all-arguments constructor, then setBuilder preserves the unknown fields
        // the builder gathered.
        this(builder.result, builder.error_msg, builder.topic_id, builder.time_comment_list, builder.next_start, builder.total_num, builder.comment_total_num, builder.start_time);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof GetMainCommentListTimeRsp)) return false;
        GetMainCommentListTimeRsp o = (GetMainCommentListTimeRsp) other;
        // Comparison is field by field with null-safe equality. The list compares element by
        // element in order, so reordered comments make two messages unequal.
        return equals(result, o.result)
                && equals(error_msg, o.error_msg)
                && equals(topic_id, o.topic_id)
                && equals(time_comment_list, o.time_comment_list)
                && equals(next_start, o.next_start)
                && equals(total_num, o.total_num)
                && equals(comment_total_num, o.comment_total_num)
                && equals(start_time, o.start_time);
    }

    @Override
    public int hashCode() {
        // The cached value is reused unless it is 0. A null list adds 1 where a null scalar adds
        // 0. Example: result 0 and error_msg "" both contribute 0, so the running value is still 0
        // when topic_id is folded in.
        int result = hashCode;
        if (result == 0) {
            result = this.result != null ? this.result.hashCode() : 0;
            result = result * 37 + (error_msg != null ? error_msg.hashCode() : 0);
            result = result * 37 + (topic_id != null ? topic_id.hashCode() : 0);
            result = result * 37 + (time_comment_list != null ? time_comment_list.hashCode() : 1);
            result = result * 37 + (next_start != null ? next_start.hashCode() : 0);
            result = result * 37 + (total_num != null ? total_num.hashCode() : 0);
            result = result * 37 + (comment_total_num != null ? comment_total_num.hashCode() : 0);
            result = result * 37 + (start_time != null ? start_time.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<GetMainCommentListTimeRsp> {

        public Integer result;
        public String error_msg;
        public String topic_id;
        public List<CommentItem> time_comment_list;
        public Integer next_start;
        public Integer total_num;
        public Integer comment_total_num;
        public String start_time;

        public Builder() {
        }

        /**
         * time_comment_list is taken through copyOf, so edits made through this builder do not
         * touch the source message's unmodifiable list; the scalar fields are shared directly.
         */
        public Builder(GetMainCommentListTimeRsp message) {
            super(message);
            if (message == null) return;
            this.result = message.result;
            this.error_msg = message.error_msg;
            this.topic_id = message.topic_id;
            this.time_comment_list = copyOf(message.time_comment_list);
            this.next_start = message.next_start;
            this.total_num = message.total_num;
            this.comment_total_num = message.comment_total_num;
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

        public Builder time_comment_list(List<CommentItem> time_comment_list) {
            // checkForNulls rejects a list that holds null elements here in the setter, before
            // build() is ever called.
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

        /**
         * This sets comment_total_num, which is a separate field from total_num; each counter has
         * its own setter.
         */
        public Builder comment_total_num(Integer comment_total_num) {
            this.comment_total_num = comment_total_num;
            return this;
        }

        public Builder start_time(String start_time) {
            this.start_time = start_time;
            return this;
        }

        @Override
        public GetMainCommentListTimeRsp build() {
            // Throws if result or topic_id is null. Every other field, the list included, may be
            // left unset.
            checkRequiredFields();
            return new GetMainCommentListTimeRsp(this);
        }
    }

}
