/*
 * Defines the Wire response to a user report: a REQUIRED unsigned result code and an optional
 * byte-string error message. It is built directly, or through a Builder whose build checks that
 * result is set.
 */
package com.tencent.protocol.black_user_protos;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

public final class ReportUserRsp extends Message {
    public static final Integer DEFAULT_RESULT = Integer.valueOf(0);
    public static final ByteString DEFAULT_ERR_MSG = ByteString.EMPTY;

    /**
     * This UINT32 is held in a signed Integer, and build rejects a builder in which it is null.
     */
    @ProtoField(label = Label.REQUIRED, tag = 1, type = Datatype.UINT32)
    public final Integer result;

    @ProtoField(tag = 2, type = Datatype.BYTES)
    public final ByteString err_msg;

    public ReportUserRsp(Integer result, ByteString err_msg) {
        this.result = result;
        this.err_msg = err_msg;
    }

    private ReportUserRsp(Builder builder) {
        this(builder.result, builder.err_msg);
        setBuilder(builder);
    }

    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof ReportUserRsp)) {
            return false;
        }
        ReportUserRsp other = (ReportUserRsp) o;
        if (equals(this.result, other.result) && equals(this.err_msg, other.err_msg)) {
            return true;
        }
        return false;
    }

    public int hashCode() {
        // The local result is reused below. Once the cache check passes it is known to be 0, so a
        // null err_msg leaves it at 0 and adds nothing.
        int result = this.hashCode;
        if (result != 0) {
            return result;
        }
        int hashCode;
        if (this.result != null) {
            hashCode = this.result.hashCode();
        } else {
            hashCode = 0;
        }
        // The first field is weighted by 37 before the second is added. For example, a result code
        // of 3 with a null err_msg gives 3*37 + 0 = 111.
        hashCode *= 37;
        if (this.err_msg != null) {
            result = this.err_msg.hashCode();
        }
        result = hashCode + result;
        this.hashCode = result;
        return result;
    }

    public static final class Builder extends Message.Builder<ReportUserRsp> {
        public Integer result;
        public ByteString err_msg;

        public Builder() {
        }

        public Builder(ReportUserRsp message) {
            super(message);
            if (message != null) {
                this.result = message.result;
                this.err_msg = message.err_msg;
            }
        }

        public Builder result(Integer result) {
            this.result = result;
            return this;
        }

        public Builder err_msg(ByteString err_msg) {
            this.err_msg = err_msg;
            return this;
        }

        /**
         * checkRequiredFields fails when result is unset, but err_msg may stay null.
         */
        public ReportUserRsp build() {
            checkRequiredFields();
            return new ReportUserRsp(this);
        }
    }
}
