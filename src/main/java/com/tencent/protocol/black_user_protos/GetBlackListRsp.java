/*
 * Represents a reply message holding a required unsigned result code, an optional error string, a
 * repeated list of BlackListItem messages and an optional unsigned total_num. The Builder's
 * black_list setter rejects null elements, build checks that result is set, and the constructor
 * freezes the list with immutableCopyOf so later changes to the caller's list do not reach the
 * message. Going the other way, Builder(message) takes a mutable copy of the list, so it can be
 * edited without touching the original.
 */
package com.tencent.protocol.black_user_protos;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import okio.ByteString;

public final class GetBlackListRsp extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.UINT32, label = Message.Label.REQUIRED)
    public final Integer result;

    @ProtoField(tag = 2, type = Message.Datatype.BYTES)
    public final ByteString errormsg;

    /**
     * Repeated field: each BlackListItem is a nested message, and the list keeps its order.
     */
    @ProtoField(tag = 3, label = Message.Label.REPEATED, messageType = BlackListItem.class)
    public final List<BlackListItem> black_list;

    @ProtoField(tag = 4, type = Message.Datatype.UINT32)
    public final Integer total_num;

    public static final Integer DEFAULT_RESULT = 0;
    public static final ByteString DEFAULT_ERRORMSG = ByteString.EMPTY;
    public static final List<BlackListItem> DEFAULT_BLACK_LIST = Collections.emptyList();
    public static final Integer DEFAULT_TOTAL_NUM = 0;

    public GetBlackListRsp(Integer result, ByteString errormsg, List<BlackListItem> black_list, Integer total_num) {
        this.result = result;
        this.errormsg = errormsg;
        this.black_list = immutableCopyOf(black_list);
        this.total_num = total_num;
    }

    private GetBlackListRsp(Builder builder) {
        this(builder.result, builder.errormsg, builder.black_list, builder.total_num);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof GetBlackListRsp)) return false;
        GetBlackListRsp o = (GetBlackListRsp) other;
        return equals(result, o.result)
                && equals(errormsg, o.errormsg)
                && equals(black_list, o.black_list)
                && equals(total_num, o.total_num);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = this.result != null ? this.result.hashCode() : 0;
            result = result * 37 + (errormsg != null ? errormsg.hashCode() : 0);
            // A null list counts as 1 rather than 0; e.g. result 0, errormsg null, an empty list
            // (hash 1) and total_num 2 give 0, 0, 1, then 1*37+2 = 39.
            result = result * 37 + (black_list != null ? black_list.hashCode() : 1);
            result = result * 37 + (total_num != null ? total_num.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<GetBlackListRsp> {

        public Integer result;
        public ByteString errormsg;
        public List<BlackListItem> black_list;
        public Integer total_num;

        public Builder() {
            super();
        }

        public Builder(GetBlackListRsp message) {
            super(message);
            if (message != null) {
                this.result = message.result;
                this.errormsg = message.errormsg;
                // copyOf gives the builder its own mutable list, since the message's list was
                // frozen by immutableCopyOf.
                this.black_list = copyOf(message.black_list);
                this.total_num = message.total_num;
            }
        }

        public Builder result(Integer result) {
            this.result = result;
            return this;
        }

        public Builder errormsg(ByteString errormsg) {
            this.errormsg = errormsg;
            return this;
        }

        public Builder black_list(List<BlackListItem> black_list) {
            // checkForNulls rejects a list containing a null element, so the failure surfaces at
            // this call.
            this.black_list = checkForNulls(black_list);
            return this;
        }

        public Builder total_num(Integer total_num) {
            this.total_num = total_num;
            return this;
        }

        @Override
        public GetBlackListRsp build() {
            checkRequiredFields();
            return new GetBlackListRsp(this);
        }
    }
}
