/*
 * Wire protobuf message with seven fields, where result and comment_id are required and
 * time_reply_list is a repeated field of ReplyItem messages. The nested Builder gathers values,
 * build() verifies the required fields, and the private constructor passes them to the public one,
 * which stores the list through immutableCopyOf and the other values as given. Equality covers all
 * seven fields, and hashCode is computed once and cached in the inherited hashCode field.
 */
package com.tencent.wegame.framework_comment_pb.commentsvr_protos;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class GetReplyListTimeRsp extends Message {

    public static final Integer DEFAULT_RESULT = 0;
    public static final String DEFAULT_ERROR_MSG = "";
    public static final String DEFAULT_COMMENT_ID = "";
    public static final Integer DEFAULT_NEXT_START = 0;
    public static final Integer DEFAULT_TOTAL_NUM = 0;
    public static final String DEFAULT_START_TIME = "";
    /**
     * Like the other defaults, this empty list is not assigned anywhere in this class;
     * time_reply_list is set only from what the constructor receives.
     */
    public static final List<ReplyItem> DEFAULT_TIME_REPLY_LIST = Collections.emptyList();


    @ProtoField(tag = 1, type = Message.Datatype.UINT32, label = Message.Label.REQUIRED)
    public final Integer result;
    @ProtoField(tag = 2, type = Message.Datatype.STRING)
    public final String error_msg;
    @ProtoField(tag = 3, type = Message.Datatype.STRING, label = Message.Label.REQUIRED)
    public final String comment_id;
    /**
     * Repeated field: the encoding may carry any number of ReplyItem entries, including none, and
     * the list keeps them in order.
     */
    @ProtoField(tag = 4, label = Message.Label.REPEATED, messageType = ReplyItem.class)
    public final List<ReplyItem> time_reply_list;
    @ProtoField(tag = 5, type = Message.Datatype.UINT32)
    public final Integer next_start;
    @ProtoField(tag = 6, type = Message.Datatype.UINT32)
    public final Integer total_num;
    @ProtoField(tag = 7, type = Message.Datatype.STRING)
    public final String start_time;

    public GetReplyListTimeRsp(Integer result, String error_msg, String comment_id, List<ReplyItem> time_reply_list, Integer next_start, Integer total_num, String start_time) {

        this.result = result;
        this.error_msg = error_msg;
        this.comment_id = comment_id;
        // The list is the only field not stored exactly as given; it passes through
        // immutableCopyOf, while the scalar fields are assigned directly.
        this.time_reply_list = immutableCopyOf(time_reply_list);
        this.next_start = next_start;
        this.total_num = total_num;
        this.start_time = start_time;
    }

    private GetReplyListTimeRsp(Builder builder) {
        this(builder.result, builder.error_msg, builder.comment_id, builder.time_reply_list, builder.next_start, builder.total_num, builder.start_time);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof GetReplyListTimeRsp)) return false;
        GetReplyListTimeRsp o = (GetReplyListTimeRsp) other;
        return equals(result, o.result)
                && equals(error_msg, o.error_msg)
                && equals(comment_id, o.comment_id)
                && equals(time_reply_list, o.time_reply_list)
                && equals(next_start, o.next_start)
                && equals(total_num, o.total_num)
                && equals(start_time, o.start_time);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            // The local variable result hides the result field, so the field has to be read as
            // this.result here.
            result = this.result != null ? this.result.hashCode() : 0;
            result = result * 37 + (error_msg != null ? error_msg.hashCode() : 0);
            result = result * 37 + (comment_id != null ? comment_id.hashCode() : 0);
            // A null list adds 1 rather than 0. With every field null the running value goes 0, 0,
            // 0, 1, 37, 1369, 50653, so unlike an all-null request it is nonzero and is cached
            // after the first call.
            result = result * 37 + (time_reply_list != null ? time_reply_list.hashCode() : 1);
            result = result * 37 + (next_start != null ? next_start.hashCode() : 0);
            result = result * 37 + (total_num != null ? total_num.hashCode() : 0);
            result = result * 37 + (start_time != null ? start_time.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<GetReplyListTimeRsp> {

        public Integer result;

        public String error_msg;

        public String comment_id;

        public List<ReplyItem> time_reply_list;

        public Integer next_start;

        public Integer total_num;

        public String start_time;

        public Builder() {
        }

        public Builder(GetReplyListTimeRsp message) {
            super(message);
            if (message == null) return;
            this.result = message.result;
            this.error_msg = message.error_msg;
            this.comment_id = message.comment_id;
            // Only the list goes through copyOf; the other fields are assigned directly. A null
            // source returns early above and leaves every field null.
            this.time_reply_list = copyOf(message.time_reply_list);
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

        public Builder time_reply_list(List<ReplyItem> time_reply_list) {
            // This is the only setter that passes its argument through a check, checkForNulls,
            // before storing it; the others store their value unchanged.
            this.time_reply_list = checkForNulls(time_reply_list);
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
        public GetReplyListTimeRsp build() {
            // Fails when result or comment_id is still null; error_msg, time_reply_list,
            // next_start, total_num and start_time may be left unset.
            checkRequiredFields();
            return new GetReplyListTimeRsp(this);
        }
    }
}
