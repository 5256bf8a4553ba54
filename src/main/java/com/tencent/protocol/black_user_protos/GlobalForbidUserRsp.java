/*
 * Represents a reply message with a required unsigned result code, a repeated list of unsigned
 * 64-bit values named failed_user_list and an optional err_msg byte string. The Builder collects
 * values, build checks only that result is present, and the private constructor freezes the list
 * with immutableCopyOf and carries over unknown fields. equals and hashCode use all three fields;
 * hashCode is computed once and then cached.
 */
package com.tencent.protocol.black_user_protos;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import okio.ByteString;

public final class GlobalForbidUserRsp extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.UINT32, label = Message.Label.REQUIRED)
    public final Integer result;

    /**
     * UINT64 values sit in signed Long objects, so a value above 9223372036854775807 appears
     * negative in Java.
     */
    @ProtoField(tag = 2, type = Message.Datatype.UINT64, label = Message.Label.REPEATED)
    public final List<Long> failed_user_list;

    @ProtoField(tag = 3, type = Message.Datatype.BYTES)
    public final ByteString err_msg;

    public static final Integer DEFAULT_RESULT = 0;
    public static final List<Long> DEFAULT_FAILED_USER_LIST = Collections.emptyList();
    public static final ByteString DEFAULT_ERR_MSG = ByteString.EMPTY;

    public GlobalForbidUserRsp(Integer result, List<Long> failed_user_list, ByteString err_msg) {
        this.result = result;
        this.failed_user_list = immutableCopyOf(failed_user_list);
        this.err_msg = err_msg;
    }

    private GlobalForbidUserRsp(Builder builder) {
        this(builder.result, builder.failed_user_list, builder.err_msg);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof GlobalForbidUserRsp)) return false;
        GlobalForbidUserRsp o = (GlobalForbidUserRsp) other;
        return equals(result, o.result)
                && equals(failed_user_list, o.failed_user_list)
                && equals(err_msg, o.err_msg);
    }

    @Override
    public int hashCode() {
        // result here is a local that hides the field, hence this.result; e.g. result 2, an empty
        // list (hash 1) and err_msg null give 2, then 75, then 2775.
        int result = hashCode;
        if (result == 0) {
            result = this.result != null ? this.result.hashCode() : 0;
            result = result * 37 + (failed_user_list != null ? failed_user_list.hashCode() : 1);
            result = result * 37 + (err_msg != null ? err_msg.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<GlobalForbidUserRsp> {

        public Integer result;
        public List<Long> failed_user_list;
        public ByteString err_msg;

        public Builder() {
            super();
        }

        public Builder(GlobalForbidUserRsp message) {
            super(message);
            if (message != null) {
                this.result = message.result;
                // copyOf gives the builder a mutable list of its own.
                this.failed_user_list = copyOf(message.failed_user_list);
                this.err_msg = message.err_msg;
            }
        }

        public Builder result(Integer result) {
            this.result = result;
            return this;
        }

        public Builder failed_user_list(List<Long> failed_user_list) {
            // checkForNulls throws on a null Long in the list, so every stored element can be
            // unboxed.
            this.failed_user_list = checkForNulls(failed_user_list);
            return this;
        }

        public Builder err_msg(ByteString err_msg) {
            this.err_msg = err_msg;
            return this;
        }

        @Override
        public GlobalForbidUserRsp build() {
            checkRequiredFields();
            return new GlobalForbidUserRsp(this);
        }
    }
}
