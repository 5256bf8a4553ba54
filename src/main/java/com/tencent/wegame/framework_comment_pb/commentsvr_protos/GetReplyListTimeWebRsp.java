/*
 * Wire protobuf message with six fields, where result and comment_id are required and
 * time_reply_list is a repeated list of ReplyItem; it has the same tags as GetReplyListTimeRsp
 * minus start_time. Values flow from the Builder's setters through build(), which checks the
 * required fields, into the private constructor and then the public one, where the list passes
 * through immutableCopyOf. equals compares all six fields, and hashCode caches its combined value
 * in the inherited hashCode field.
 */
package com.tencent.wegame.framework_comment_pb.commentsvr_protos;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class GetReplyListTimeWebRsp extends Message {

    public static final Integer DEFAULT_RESULT = 0;
    public static final String DEFAULT_ERROR_MSG = "";
    public static final String DEFAULT_COMMENT_ID = "";
    public static final Integer DEFAULT_NEXT_START = 0;
    public static final Integer DEFAULT_TOTAL_NUM = 0;
    /**
     * This class assigns none of these defaults; each field holds what the constructor received,
     * null included for scalars.
     */
    public static final List<ReplyItem> DEFAULT_TIME_REPLY_LIST = Collections.emptyList();


    /**
     * result is a UINT32 held in a signed Integer, so values above 2147483647 read back as
     * negative.
     */
    @ProtoField(tag = 1, type = Message.Datatype.UINT32, label = Message.Label.REQUIRED)
    public final Integer result;

    @ProtoField(tag = 2, type = Message.Datatype.STRING)
    public final String error_msg;

    @ProtoField(tag = 3, type = Message.Datatype.STRING, label = Message.Label.REQUIRED)
    public final String comment_id;

    @ProtoField(tag = 4, label = Message.Label.REPEATED, messageType = ReplyItem.class)
    public final List<ReplyItem> time_reply_list;

    @ProtoField(tag = 5, type = Message.Datatype.UINT32)
    public final Integer next_start;

    @ProtoField(tag = 6, type = Message.Datatype.UINT32)
    public final Integer total_num;

    public GetReplyListTimeWebRsp(Integer result, String error_msg, String comment_id, List<ReplyItem> time_reply_list, Integer next_start, Integer total_num) {

        this.result = result;
        this.error_msg = error_msg;
        this.comment_id = comment_id;
        // Only the list passes through immutableCopyOf; the other five values are stored as given.
        this.time_reply_list = immutableCopyOf(time_reply_list);
        this.next_start = next_start;
        this.total_num = total_num;
    }

    private GetReplyListTimeWebRsp(Builder builder) {
        this(builder.result, builder.error_msg, builder.comment_id, builder.time_reply_list, builder.next_start, builder.total_num);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof GetReplyListTimeWebRsp)) return false;
        GetReplyListTimeWebRsp o = (GetReplyListTimeWebRsp) other;
        return equals(result, o.result)
                && equals(error_msg, o.error_msg)
                && equals(comment_id, o.comment_id)
                && equals(time_reply_list, o.time_reply_list)
                && equals(next_start, o.next_start)
                && equals(total_num, o.total_num);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            // this.result is needed because the local result hides the field. With every field
            // null the running value goes 0, 0, 0, 1, 37, 1369, because a null list adds 1, so the
            // value is nonzero and is cached.
            result = this.result != null ? this.result.hashCode() : 0;
            result = result * 37 + (error_msg != null ? error_msg.hashCode() : 0);
            result = result * 37 + (comment_id != null ? comment_id.hashCode() : 0);
            result = result * 37 + (time_reply_list != null ? time_reply_list.hashCode() : 1);
            result = result * 37 + (next_start != null ? next_start.hashCode() : 0);
            result = result * 37 + (total_num != null ? total_num.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<GetReplyListTimeWebRsp> {

        public Integer result;
        public String error_msg;
        public String comment_id;
        public List<ReplyItem> time_reply_list;
        public Integer next_start;
        public Integer total_num;

        public Builder() {
        }

        public Builder(GetReplyListTimeWebRsp message) {
            super(message);
            if (message == null) return;
            this.result = message.result;
            this.error_msg = message.error_msg;
            this.comment_id = message.comment_id;
            // The list is taken through copyOf, while the scalar fields are assigned directly; a
            // null source has already returned and left everything null.
            this.time_reply_list = copyOf(message.time_reply_list);
            this.next_start = message.next_start;
            this.total_num = message.total_num;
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
            // Unlike the scalar setters, this one passes its list through checkForNulls before
            // storing it.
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

        @Override
        public GetReplyListTimeWebRsp build() {
            // Fails when result or comment_id is missing; a builder with no list, error_msg,
            // next_start or total_num set still builds.
            checkRequiredFields();
            return new GetReplyListTimeWebRsp(this);
        }
    }
}
